/*
 * Callback contract for interstitial ads, each call carrying the caller's identifier. Implementers
 * must handle a received ad and a load failure, while the appear, click and close callbacks have
 * empty defaults and can be left out.
 */
package com.evvinix.sspandroidsdk.common

import com.evvinix.sspandroidsdk.adunit.interstitial.SspInterstitialAd
import com.evvinix.sspandroidsdk.utilities.SspResult

interface SspInterstitialAdListener {
    fun interstitialAdReceived(identifier: Int?, sspInterstitialAd: SspInterstitialAd)
    fun interstitialAdFailedToLoad(identifier: Int?, reason: SspResult)
    fun interstitialAdWillAppear(identifier: Int?) {

    }
    fun interstitialAdClicked(identifier: Int?) {

    }
    fun interstitialAdClosed(identifier: Int?) {

    }
}
