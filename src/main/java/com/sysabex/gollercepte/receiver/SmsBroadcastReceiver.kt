package com.sysabex.gollercepte.receiver

import android.content.BroadcastReceiver
import android.content.Intent

/**
 * Receives the one-time SMS broadcast and hands what it brings to the listener. The Google and
 * Huawei forms read their own extras; without a listener the broadcast is dropped.
 */
abstract class SmsBroadcastReceiver : BroadcastReceiver() {

    protected var listener: SmsBroadcastReceiverListener? = null

    fun setSmsBroadcastReceiverListener(listener: SmsBroadcastReceiverListener?) {
        this.listener = listener
    }

    interface SmsBroadcastReceiverListener {
        /** Google: the consent screen to start; the SMS text comes back in its result. */
        fun onGmsSuccess(intent: Intent?)

        /** Huawei: the SMS text itself. */
        fun onHmsSuccess(message: String?)

        /** No SMS came in time, or it could not be read. */
        fun onFailure()
    }
}
