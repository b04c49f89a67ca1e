/*
 * Ties an in-process broadcast receiver to one ad's identifier. register saves the context and
 * subscribes the receiver to intentFilter through LocalBroadcastManager. unregister uses that
 * saved context to unsubscribe and then clears it, so it does nothing until register has run.
 * shouldConsumeBroadcast accepts only intents whose identifier extra matches, and broadcastAction
 * is the sending side that stamps that extra.
 */
package com.evvinix.sspandroidsdk.adunit.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * In-app receiver for the broadcasts of one ad, told apart by its broadcast identifier.
 */
abstract class BaseBroadcastReceiver(private val broadcastIdentifier: Long) : BroadcastReceiver() {
    private var context: Context? = null

    abstract val intentFilter: IntentFilter

    fun register(receiver: BroadcastReceiver, context: Context) {
        this.context = context
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter)
    }

    fun unregister(receiver: BroadcastReceiver?) {
        val c = context ?: return
        if (receiver != null) LocalBroadcastManager.getInstance(c).unregisterReceiver(receiver)
        context = null
    }

    /**
     * An intent without the extra reads as -1, so it matches only a receiver built with identifier
     * -1.
     */
    fun shouldConsumeBroadcast(intent: Intent) =
        intent.getLongExtra(BROADCAST_IDENTIFIER_KEY, -1) == broadcastIdentifier

    companion object {
        const val BROADCAST_IDENTIFIER_KEY = "broadcastIdentifier"

        /**
         * Delivered synchronously, so a receiver unregistered right after the call still gets it.
         */
        fun broadcastAction(context: Context, broadcastIdentifier: Long, action: String) {
            LocalBroadcastManager.getInstance(context)
                .sendBroadcastSync(Intent(action).putExtra(BROADCAST_IDENTIFIER_KEY, broadcastIdentifier))
        }
    }
}
