/*
 * Shows a browser game in a WebView. newIntent packs the game URL and a content name into extras.
 * onCreate enables scripts and DOM storage, turns caching off, logs a game analytics event with
 * the content name and then loads the URL with no-cache headers. Back presses walk the page
 * history before closing the screen.
 */
package com.sysabex.gollercepte.view.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebViewClient
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.component.BaseActivity
import com.sysabex.gollercepte.view.widgets.LollipopFixedWebView
import com.sysabex.utils.FirebaseEventHelper
import com.sysabex.utils.sendEventWithExtraBundle

class WebGameActivity : BaseActivity() {


    /**
     * Before sending, this overwrites the label of the shared GAME event type, so every later GAME
     * event carries that label until something changes it again.
     */
    private fun sendAnalyticsEvent(contentName: String?) {

        val eventBundle = Bundle()
        eventBundle.putString("eventValue", "0")
        eventBundle.putString("contentName", contentName)

        FirebaseEventHelper.EventType.GAME.label = "Yeni Oyun"

        sendEventWithExtraBundle(
            FirebaseEventHelper.EventType.GAME,
            eventBundle,
            "GAEvent"
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.sysabex.gollercepte1903.R.layout.activity_web_game)

        findViewById<LollipopFixedWebView>(R.id.wvGame)?.let {
            it.webViewClient = WebViewClient()
            it.settings.javaScriptEnabled = true
            it.settings.domStorageEnabled = true
            it.settings.setSupportZoom(false)
            it.settings.mediaPlaybackRequiresUserGesture = false
            // LOAD_NO_CACHE keeps the WebView from serving its own cached copy, and the request
            // headers below ask caches on the way to revalidate too.
            it.settings.cacheMode = WebSettings.LOAD_NO_CACHE
            it.settings.loadsImagesAutomatically = true

            val extraHeaders: MutableMap<String, String> = HashMap(2)
            // Calling with no-cache for disabling cache.
            extraHeaders["Pragma"] = "no-cache"
            extraHeaders["Cache-Control"] = "no-cache"

            // The analytics event is sent whenever extras exist, even with no URL, while the page
            // loads only when KEY_URL holds a string.
            intent?.extras?.let { bundle ->
                sendAnalyticsEvent(bundle.getString(KEY_CONTENT_NAME))
                bundle.getString(KEY_URL)?.let { it1 -> it.loadUrl(it1, extraHeaders) }
            }
        }
    }

    override fun onBackPressed() {
        if (findViewById<LollipopFixedWebView>(R.id.wvGame).canGoBack()) {
            findViewById<LollipopFixedWebView>(R.id.wvGame).goBack()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        const val KEY_URL = "keyURL"
        const val KEY_CONTENT_NAME = "keyContent"

        fun newIntent(context: Context, url: String, contentName: String): Intent {
            val intent = Intent(context, WebGameActivity::class.java).apply {
                putExtra(KEY_URL, url)
                putExtra(KEY_CONTENT_NAME, contentName)
            }
            return intent
        }
    }

}
