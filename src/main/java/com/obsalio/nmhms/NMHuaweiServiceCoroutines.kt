package com.obsalio.nmhms

import com.huawei.hms.push.RemoteMessage
import com.obsalio.Obsalio

/**
 * Forward received HMS pushes and new tokens to Obsalio unchanged.
 */
internal fun deliverPushMessage(messageInfo: RemoteMessage) {
    Obsalio.onObsalioPushMessageReceived(messageInfo)
}

internal fun deliverNewToken(token: String) {
    Obsalio.onObsalioNewToken(token)
}
