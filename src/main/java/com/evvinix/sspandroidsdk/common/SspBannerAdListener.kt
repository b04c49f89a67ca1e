/*
 * Callback for banner load results: a failure with a reason, or a received ad.
 */
package com.evvinix.sspandroidsdk.common

import com.evvinix.sspandroidsdk.adunit.banner.SspBannerAd
import com.evvinix.sspandroidsdk.utilities.SspResult

interface SspBannerAdListener {
    fun adFailedToLoad(identifer: Int?, reason: SspResult)
    fun adReceived(identifer: Int?, bannerAd: SspBannerAd)
    /**
     * The empty default body lets implementers skip this.
     */
    fun adWillAppear(identifer: Int?) {}
}
