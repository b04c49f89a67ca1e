/*
 * Listener-side end of the interstitial broadcasts. It subscribes to the show, fail and dismiss
 * actions, drops any intent whose identifier is not its own, and calls the matching listener
 * method. A failure is always reported as DIDNTRECEIVEANYADDS, and with a null listener every
 * broadcast is ignored.
 */
package com.evvinix.sspandroidsdk.adunit.util

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.evvinix.sspandroidsdk.common.SspInterstitialAdListener
import com.evvinix.sspandroidsdk.utilities.SspResult

/**
 * Turns the interstitial activity's show, fail and dismiss broadcasts into listener calls. The
 * broadcasts carry no ad identifier, so the listener gets null.
 */
class EventForwardingBroadcastReceiver(
    private val listener: SspInterstitialAdListener?,
    broadcastIdentifier: Long
) : BaseBroadcastReceiver(broadcastIdentifier) {

    override val intentFilter = IntentFilter().apply { listOf(SHOW, FAIL, DISMISS).forEach(::addAction) }

    override fun onReceive(context: Context, intent: Intent) {
        if (listener == null || !shouldConsumeBroadcast(intent)) return
        // Only the three subscribed actions are handled; any other action matches no branch and is
        // dropped.
        when (intent.action) {
            SHOW -> listener.interstitialAdWillAppear(null)
            FAIL -> listener.interstitialAdFailedToLoad(null, SspResult.DIDNTRECEIVEANYADDS)
            DISMISS -> listener.interstitialAdClosed(null)
        }
    }

    companion object {
        const val SHOW = "com.evvinix.sspandroidsdk.interstitial.show"
        const val FAIL = "com.evvinix.sspandroidsdk.interstitial.fail"
        const val DISMISS = "com.evvinix.sspandroidsdk.interstitial.dismiss"
    }
}
