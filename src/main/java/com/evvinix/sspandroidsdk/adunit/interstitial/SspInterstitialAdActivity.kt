/*
 * A full-screen activity that renders the interstitial HTML in a BaseHtmlWebView inside a
 * CloseableLayout. start stores the SspInterstitialAd and its broadcast id in companion fields,
 * because the intent carries only the ad string; onCreate reads both back. The activity broadcasts
 * show once the view is set up and fail when no ad string arrived. It broadcasts dismiss on close
 * or back. In the fail and dismiss cases it also invalidates the SspInterstitialAd.
 */
package com.evvinix.sspandroidsdk.adunit.interstitial

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.evvinix.sspandroidsdk.adunit.common.BaseHtmlWebView
import com.evvinix.sspandroidsdk.adunit.util.BaseBroadcastReceiver
import com.evvinix.sspandroidsdk.adunit.util.CloseableLayout
import com.evvinix.sspandroidsdk.adunit.util.ViewUtils
import com.evvinix.sspandroidsdk.rest.AdResponse
import com.evvinix.sspandroidsdk.utilities.SspLogger

class SspInterstitialAdActivity : AppCompatActivity() {
    companion object {
        /**
         * These fields are shared by every instance, and each start overwrites them, so only the
         * most recent interstitial is reachable from here.
         */
        var broadcastIdentifier: Long? = null
        var sspInterstitialAd: SspInterstitialAd? = null

        const val AD_DATA_KEY = "ad_data_key"
        const val AD_SCALED_WIDTH_KEY = "scaled_w"
        const val AD_SCALED_HEIGHT_KEY = "scaled_h"



        fun createIntent(context:Context, adData: AdResponse, sspLogger: SspLogger): Intent {
            val intent = Intent(context, SspInterstitialAdActivity::class.java)
            intent.putExtra(AD_DATA_KEY, adData.ad)

            // FLAG_ACTIVITY_NEW_TASK lets the activity be started from a context that is not an
            // activity.
            return intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        fun start(context: Context, adData: AdResponse, sspLogger: SspLogger, sspInterstitialAd: SspInterstitialAd) {
            val intent = createIntent(context, adData, sspLogger)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            try {
                // The fields are set before startActivity so that onCreate finds them. If the
                // activity is not declared, invalidate unregisters the receiver that show
                // registered.
                Companion.sspInterstitialAd = sspInterstitialAd
                broadcastIdentifier = sspInterstitialAd.broadcastIdentifier
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                sspLogger.e("SspInterstitialAdActivity.class not found. Did you declare SspInterstitialAdActivity in your manifest?")
                sspInterstitialAd.invalidate()
            }
        }
    }

    private var ad = ""

    private var adWebView: BaseHtmlWebView? = null
    private var mCloseableLayout: CloseableLayout? = null
    private var scaledAdWidth  = 0
    private var scaledAdHeight  = 0

    /*
     * Initial web view scale in percent, relative to a 320 px wide layout.
     */
    private fun getScale(context: Context?): Int {
        return context?.let {
            val metrics: DisplayMetrics? = it.resources?.displayMetrics
            val width: Int = metrics?.widthPixels!!
            // The scale is the width divided by 320, times 100. A 1080 px wide screen gives 1080 /
            // 320 = 3.375, so 337 percent. A null context yields 0.
            return ((width / 320.0) * 100.0).toInt()
        } ?: 0

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ad = intent.getStringExtra(AD_DATA_KEY) ?: ""

        // An empty or missing extra ends the activity at once, reporting fail instead of show.
        if (ad.isEmpty()){
            finish()
            broadcastIdentifier?.let {
                BaseBroadcastReceiver.broadcastAction(this, it, "com.evvinix.sspandroidsdk.interstitial.fail")
            }

            sspInterstitialAd?.invalidate()

            return
        }

        mCloseableLayout = CloseableLayout(this)
        // Closing finishes the activity, reports dismiss and invalidates, the same as the
        // back-button path.
        mCloseableLayout!!.setOnCloseListener {
            finish()
            broadcastIdentifier?.let {
                BaseBroadcastReceiver.broadcastAction(this, it, "com.evvinix.sspandroidsdk.interstitial.dismiss")
            }
            sspInterstitialAd?.invalidate()
        }

        mCloseableLayout!!.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        mCloseableLayout!!.setCloseVisible(true)

        adWebView = BaseHtmlWebView(this)
        mCloseableLayout!!.addView(
            adWebView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // The initial scale, overview mode and wide viewport are set before loadHtmlResponse, so
        // the first render uses them.
        adWebView!!.setInitialScale(getScale(this));
        adWebView!!.settings.loadWithOverviewMode = true
        adWebView!!.settings.useWideViewPort = true
        adWebView!!.loadHtmlResponse(ad)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )

        val background:Int = resources.getColor(android.R.color.black)
        adWebView!!.setBackgroundColor(background)

        setContentView(mCloseableLayout)

        // show is broadcast only after the content view is set, and only when start supplied an
        // id.
        broadcastIdentifier?.let {
            BaseBroadcastReceiver.broadcastAction(this, it, "com.evvinix.sspandroidsdk.interstitial.show")
        }
    }

    override fun onStart() {
        super.onStart()
        // The navigation bar is hidden on every start, so it is hidden again when the user comes
        // back to the activity.
        ViewUtils.hideNavigationBar(this)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Leaving with the back button reports dismiss and unregisters the receiver, as closing does.
        broadcastIdentifier?.let {
            BaseBroadcastReceiver.broadcastAction(this, it, "com.evvinix.sspandroidsdk.interstitial.dismiss")
        }
        sspInterstitialAd?.invalidate()
        super.onBackPressed()
    }

}
