package com.obsalio.nmhms

import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage

/**
 * Receives HMS pushes and tokens and passes them to Obsalio.
 */
class NMHuaweiMessageService : HmsMessageService() {
    override fun onMessageReceived(message: RemoteMessage?) {
        message?.let { deliverPushMessage(it) }
    }

    override fun onNewToken(token: String?) {
        token?.let { deliverNewToken(it) }
    }
}
