/*
 * Shows an RSS article in a WebView and reports how many seconds it was read. onCreate reads the
 * title, link and source from the hosting activity's intent and requests an interstitial ad.
 * onViewCreated logs a read-start event, starts a once-per-second counter and loads the link.
 * onDestroyView logs a read-completed event with the counted seconds. readTime, isTimerCanceled
 * and the queued task are shared by the timer methods and the event method, so the start must run
 * before the completed event can carry a duration.
 */
package com.sysabex.gollercepte.view.fragments

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.evvinix.sspandroidsdk.adunit.interstitial.SspInterstitialAd
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.sysabex.gollercepte1903.R
import com.sysabex.utils.FirebaseEventHelper
import com.sysabex.utils.SspManager
import com.sysabex.utils.sendEventWithExtraBundle
import com.sysabex.utils.sendScreenViewEvent
import com.sysabex.utils.showToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RssDetailFragment : Fragment() {

    private var newsTitle: String? = null
    private var url: String? = null
    private var source: String? = null

    /**
     * Elapsed reading seconds; null means no count is running, and the completed event is only
     * sent while it is non-null.
     */
    private var readTime: Int? = null
    private var isTimerCanceled = false
    /**
     * Built with no Looper argument, so it posts to the looper of the thread that constructed the
     * fragment.
     */
    private var mLocalHandler: Handler? = Handler()

    // Counts reading time in seconds and reschedules itself until cancelled
    private val updateRemainingTimeRunnable: () -> Unit = {
        if (readTime != null && !isTimerCanceled) {
            readTime = readTime!! + 1
            startUpdateTimer()
        }
    }

    /**
     * A single Runnable instance is kept so that removeCallbacks cancels the same object
     * postDelayed queued.
     */
    private val updateRemainingTimeTask = Runnable { updateRemainingTimeRunnable() }

    companion object {

        @JvmStatic
        fun newInstance() = RssDetailFragment()
    }

    /**
     * With isReadEnd false it starts the counter and logs the start event. With true it copies
     * readTime into the bundle before stopTimer clears it, then logs completion. If readTime is
     * already null, it returns and logs nothing.
     */
    private fun sendNewsReadEvent(isReadEnd: Boolean) {
        val bundle = Bundle().apply {
            putString("contentName", newsTitle)
            putString("rssSource", source)
        }
        if (isReadEnd) {
            readTime?.let {
                bundle.putInt("durationRead", it)
                bundle.putInt("read", 1)
                stopTimer()
            } ?: return
        } else {
            startUpdateTimer()
        }

        requireContext().sendEventWithExtraBundle(
            if (isReadEnd) FirebaseEventHelper.EventType.YAANI_READ_COMPLETED
            else FirebaseEventHelper.EventType.YAANI_READ_START,
            bundle
        )
    }

    /**
     * Only a fresh start, with readTime null, resets the cancel flag and zeroes the count; calls
     * from the runnable just queue the next tick. Example: ticks at 1 s, 2 s and 3 s leave
     * readTime at 3.
     */
    private fun startUpdateTimer() {
        if (readTime == null) {
            isTimerCanceled = false
            readTime = 0
        }
        mLocalHandler?.postDelayed(updateRemainingTimeTask, 1_000)
    }

    /**
     * isCancel true clears the count and sets the flag, so a tick already running does not
     * reschedule; false only removes the queued tick and keeps the count. With readTime null it
     * does nothing, not even removeCallbacks.
     */
    private fun stopTimer(isCancel: Boolean = true) {
        readTime?.let {

            if (isCancel) {
                isTimerCanceled = true
                readTime = null
            }

            mLocalHandler?.removeCallbacks(updateRemainingTimeTask)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.intent?.let {
            newsTitle = it.getStringExtra("title")
            url = it.getStringExtra("urlRss")
            source = it.getStringExtra("sourceRss")
        }

        context?.let {
            SspManager.getInstance()
                .requestInterstitial(
                    "ad.interstitialRSSDetail",
                    Size(320, 480),
                    it
                ) { ad: SspInterstitialAd? ->
                    // Fall back to the default interstitial when no SSP ad is delivered
                    if (ad == null) {
                        // The fallback is launched on the Main dispatcher so the ad is shown from
                        // the UI thread, whatever thread runs this callback.
                        CoroutineScope(Dispatchers.Main).launch {
                            AdvertisementManager.getInstance().showInterstitialAd(
                                "ad.interstitialRSSDetail",
                                activity,
                                null
                            )
                        }
                    }
                }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_rss_detail, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        sendNewsReadEvent(true)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.sendScreenViewEvent("G\u00fcncel/T\u00fcm Haberler/RSS")
        sendNewsReadEvent(false)
        val webView: WebView = requireView().findViewById(com.weltato.sysabexGollerCepte.R.id.wvRssDetail)

        webView.settings.allowContentAccess = true
        webView.isClickable = true
        webView.settings.loadsImagesAutomatically = true
        webView.settings.javaScriptEnabled = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.builtInZoomControls = true
        webView.settings.displayZoomControls = false
        webView.settings.domStorageEnabled = true

        url?.let {
            webView.loadUrl(it)
        }

        webView.webViewClient = object : WebViewClient() {

            // Always returns true, so the WebView never follows a link by itself. http and https
            // links are reloaded into the same view, and every other scheme goes to ACTION_VIEW.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                // Non-web schemes are handed to an external application
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW).apply {
                            data = Uri.parse(url)
                        }
                        activity?.startActivity(intent)
                    } catch (exception: ActivityNotFoundException) {
                        // Reached when no installed app resolves the intent; the user sees a toast
                        // instead of the exception propagating.
                        webView.showToast("Cihaz\u0131n\u0131zda bu ba\u011flant\u0131y\u0131 i\u015fleyecek uygulama bulunamad\u0131!")
                    }
                } else {
                    view?.loadUrl(url)
                }
                return true
            }
        }
    }
}
