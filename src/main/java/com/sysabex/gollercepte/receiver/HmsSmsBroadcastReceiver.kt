package com.sysabex.gollercepte.receiver

import android.content.Context
import android.content.Intent
import com.huawei.hms.support.sms.common.ReadSmsConstant

/**
 * The SMS broadcast of Huawei's ReadSmsManager: the message text is in it only when an SMS came
 * before the timeout.
 */
class HmsSmsBroadcastReceiver : SmsBroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val message = intent?.getStringExtra(ReadSmsConstant.EXTRA_SMS_MESSAGE)
        if (message != null) listener?.onHmsSuccess(message) else listener?.onFailure()
    }
}
