/*
 * Holds one interstitial ad response and its listener. It shows the ad by registering a broadcast
 * receiver keyed to broadcastIdentifier and then launching SspInterstitialAdActivity. The activity
 * sends show, dismiss and fail broadcasts with that id, and the receiver is built with the
 * listener. invalidate drops the listener and unregisters the receiver; the activity calls it on
 * close, on back and on failure.
 */
package com.evvinix.sspandroidsdk.adunit.interstitial

import android.content.Context
import com.evvinix.sspandroidsdk.adunit.util.EventForwardingBroadcastReceiver
import com.evvinix.sspandroidsdk.adunit.util.Utils
import com.evvinix.sspandroidsdk.common.SspInterstitialAdListener
import com.evvinix.sspandroidsdk.rest.AdResponse
import com.evvinix.sspandroidsdk.utilities.Dips
import com.evvinix.sspandroidsdk.utilities.SspLogger
import com.evvinix.sspandroidsdk.utilities.SspResult
import com.evvinix.sspandroidsdk.utilities.getDetails

class SspInterstitialAd(
    _adResponse: AdResponse,
    _sspInterstitialAdListener: SspInterstitialAdListener,
    _identifier: Int? = null,
    _sspLogger: SspLogger
) {
    val broadcastIdentifier = Utils.generateUniqueId()

    var popUpId: Int? = _identifier
    var adResponse: AdResponse = _adResponse
    private val sspLogger: SspLogger = _sspLogger
    private var sspPopUpAdListener: SspInterstitialAdListener? = _sspInterstitialAdListener

    private var mBroadcastReceiver: EventForwardingBroadcastReceiver? = null

    /**
     * The container size is only logged. A null from Dips becomes 0, so an unknown screen logs 0 x
     * 0.
     */
    fun show(context: Context){
        val containerWidth = Dips.dipsToIntPixels(
            Dips.screenWidthAsIntDips(context) ?: 0,
            context
        ) ?: 0
        val containerHeight = Dips.dipsToIntPixels(
            Dips.screenHeightAsIntDips(context) ?: 0,
            context
        ) ?: 0
        sspLogger.d("Container size--> w:$containerWidth / h:$containerHeight")

        if(adResponse.ad == null){
            sspLogger.w(SspResult.DIDNTRECEIVEANYADDS.getDetails())
            sspPopUpAdListener?.interstitialAdFailedToLoad(popUpId, SspResult.DIDNTRECEIVEANYADDS)
        } else {
            sspLogger.d(SspResult.SUCCESS.getDetails())
            sspLogger.d("Interstitial Activity started.")

            sspLogger.d("Setup Broadcast Receiver to handle events from popup!")
            EventForwardingBroadcastReceiver(sspPopUpAdListener, broadcastIdentifier)
                .also {
                    // Any receiver left from an earlier show is unregistered first, so repeated
                    // show calls keep only one registered.
                    mBroadcastReceiver?.unregister(mBroadcastReceiver)
                    mBroadcastReceiver = it
                    it.register(mBroadcastReceiver!!, context)
                }

            SspInterstitialAdActivity.start(context, adResponse, sspLogger, this)
        }

    }

    fun invalidate(){
        sspLogger.d("Clean up Interstitial Ad!")
        sspPopUpAdListener = null

        // Repeated invalidate calls do nothing more, because the receiver is set to null after it
        // is unregistered.
        if(mBroadcastReceiver != null){
            sspLogger.d("Unregister broadcast receiver!")
            mBroadcastReceiver!!.unregister(mBroadcastReceiver)
            mBroadcastReceiver = null
        }
    }
}
