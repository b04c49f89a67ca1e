/*
 * Picks one size from an optional pop-up or banner size and exposes its width, height and whether
 * it came from the banner.
 */
package com.evvinix.sspandroidsdk.common

import android.util.Size

class SspContainerSize(popUpSize: Size? = null, bannerSize: Size? = null) {

    /**
     * Width, height and isForBanner stay 0, 0 and false when both sizes are null.
     */
    var adUnitWidth: Int = 0
    var adUnitHeight: Int = 0
    var isForBanner: Boolean = false

    var popUpSize: Size?
    var bannerSize: Size?


    init {
        this.popUpSize = popUpSize
        this.bannerSize = bannerSize

        // The pop-up size takes precedence over the banner size
        if (this.popUpSize != null) {
            isForBanner = false
            adUnitWidth = this.popUpSize!!.width
            adUnitHeight = this.popUpSize!!.height
        } else if (this.bannerSize != null) {
            isForBanner = true
            adUnitWidth = this.bannerSize!!.width
            adUnitHeight = this.bannerSize!!.height
        }

    }
}
