/*
 * Shows an ad response's HTML in a new WebView placed inside a container the caller supplies, and
 * reports each outcome through the listener and the logger. Every show call clears the container
 * and destroys any earlier WebView. It then sizes the new one from the container or from the
 * configured size, and loads the ad markup. The two show overloads match except that the second
 * also sets an initial scale from getScale for the chosen AD_TYPE. A null container or a missing
 * ad calls adFailedToLoad instead of adWillAppear.
 */
package com.evvinix.sspandroidsdk.adunit.banner

import android.content.Context
import android.util.Size
import android.view.ViewGroup

import com.evvinix.sspandroidsdk.adunit.common.BaseHtmlWebView
import com.evvinix.sspandroidsdk.common.SspBannerAdListener
import com.evvinix.sspandroidsdk.rest.AdResponse
import com.evvinix.sspandroidsdk.utilities.Dips
import com.evvinix.sspandroidsdk.utilities.SspLogger
import com.evvinix.sspandroidsdk.utilities.SspResult
import com.evvinix.sspandroidsdk.utilities.getDetails

class SspBannerAd(
    _adResponse: AdResponse,
    _sspBannerAdListener: SspBannerAdListener,
    _identifier: Int? = null,
    _sspLogger: SspLogger,
    _size: Size
) {

    var adResponse: AdResponse = _adResponse
    private var sspBannerAdListener: SspBannerAdListener = _sspBannerAdListener
    /**
     * Replaced on each show call, after the previous instance is destroyed, so this class keeps at
     * most one WebView.
     */
    private var adWebView: BaseHtmlWebView? = null
    /**
     * Passed to every listener callback so the caller can tell which banner an event belongs to;
     * it may be null.
     */
    var bannerId: Int? = _identifier
    private val sspLogger: SspLogger = _sspLogger
    private var size: Size = _size

    // Initial WebView scale: screen width divided by the ad's reference width, times a factor
    private fun getScale(c: Context?, adType: AD_TYPE): Int {
        val context: Context? = c
        if (context != null) {

            // The first value is the ad's reference width. The second is 100 for both types, which
            // turns the ratio into a percentage.
            val width = when (adType) {
                AD_TYPE.BANNER -> 320.0 to 100.0
                AD_TYPE.SQUARE -> 300.0 to 100.0
            }

            // Gives a percentage. A 1080-pixel-wide screen gives 1080 / 320 * 100 = 337 for
            // BANNER and 1080 / 300 * 100 = 360 for SQUARE. Throws if the display metrics are null.
            val scale = (context.resources?.displayMetrics?.widthPixels!! / width.first * width.second).toInt()

            return scale
        }
        // Returned when no context is given.
        return 0

    }

    fun show(container: ViewGroup?) {

        container?.let {

            it.removeAllViews()

            val containerWidth = it.width
            val containerHeight = it.height

            // Width and height are chosen separately. A container measured in only one dimension
            // therefore mixes a measured pixel value with a configured value converted from dips.
            val width: Int = if (containerWidth == 0) size.width else containerWidth
            val height: Int = if (containerHeight == 0) size.height else containerHeight

            val wPx = if (containerWidth == 0) Dips.dipsToIntPixels(width, it.context) else width
            val hPx = if (containerHeight == 0) Dips.dipsToIntPixels(height, it.context) else height

            adWebView?.destroy()
            adWebView = BaseHtmlWebView(it.context)

            // If the response carries no ad markup, the new WebView is never attached to the
            // container, and the failure is reported instead.
            adResponse.ad?.let { ad ->

                sspBannerAdListener.adWillAppear(bannerId)

                adWebView?.let { awv ->
                    awv.settings?.apply {
                        // Used together with the wide viewport below, this lays the page out at
                        // its own width and zooms out to fit the view.
                        loadWithOverviewMode = true
                    }
                }

                adWebView?.settings?.apply {
                    useWideViewPort = true
                }

                adWebView.apply {
                    // The width and height passed here are in pixels.
                    it.addView(this, wPx?: 0, hPx?: 0)
                    this?.loadHtmlResponse(ad)
                }

                sspLogger.d(SspResult.SUCCESS.getDetails())

            }?: kotlin.run {
                sspBannerAdListener.adFailedToLoad(bannerId, SspResult.DIDNTRECEIVEANYADDS)
                sspLogger.w(SspResult.DIDNTRECEIVEANYADDS.getDetails())
            }

        }?: kotlin.run {
            // A null container reports a different result code than a missing ad, so the listener
            // can tell the two failures apart.
            sspBannerAdListener.adFailedToLoad(bannerId, SspResult.ADDVIEWCONSTRUCTORERROR)
            sspLogger.w(SspResult.ADDVIEWCONSTRUCTORERROR.getDetails())
        }

    }

    fun show(adType: AD_TYPE, container: ViewGroup?) {

        container?.let {

            it.removeAllViews()

            val containerWidth = it.width
            val containerHeight = it.height

            // A container that has not been laid out reports 0, so the configured size is used
            // instead and converted from dips. A laid-out container's size is already in pixels.
            val width: Int = if (containerWidth == 0) size.width else containerWidth
            val height: Int = if (containerHeight == 0) size.height else containerHeight

            val wPx = if (containerWidth == 0) Dips.dipsToIntPixels(width, it.context) else width
            val hPx = if (containerHeight == 0) Dips.dipsToIntPixels(height, it.context) else height

            adWebView?.destroy()
            adWebView = BaseHtmlWebView(it.context)

            adResponse.ad?.let { ad ->

                sspBannerAdListener.adWillAppear(bannerId)

                adWebView?.let { awv ->
                    awv.settings?.apply {
                        loadWithOverviewMode = true
                    }
                }

                adWebView?.settings?.apply {
                    useWideViewPort = true
                }

                adWebView.apply {
                    it.addView(this, wPx?: 0, hPx?: 0)
                    this?.loadHtmlResponse(ad)
                }

                adWebView.apply {
                    // This runs after the WebView is attached and loading has begun. getScale
                    // returns 0 when there is no context.
                    this?.setInitialScale(getScale(it.context, adType))
                }

                sspLogger.d(SspResult.SUCCESS.getDetails())

            }?: kotlin.run {
                sspBannerAdListener.adFailedToLoad(bannerId, SspResult.DIDNTRECEIVEANYADDS)
                sspLogger.w(SspResult.DIDNTRECEIVEANYADDS.getDetails())
            }

        }?: kotlin.run {
            sspBannerAdListener.adFailedToLoad(bannerId, SspResult.ADDVIEWCONSTRUCTORERROR)
            sspLogger.w(SspResult.ADDVIEWCONSTRUCTORERROR.getDetails())
        }

    }

    /**
     * Selects the reference width that getScale uses: 320 for BANNER and 300 for SQUARE.
     */
    enum class AD_TYPE {
        BANNER,
        SQUARE
    }

}
