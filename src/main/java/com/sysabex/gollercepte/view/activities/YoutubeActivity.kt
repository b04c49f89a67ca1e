/*
 * Plays one YouTube video with the YouTube Android Player API. createWithId puts the video id in
 * the intent and also writes the title and source into companion fields that sendVideoWatchEvent
 * reads later, so it must run before the screen starts. On creation the layout is set, an
 * interstitial ad is requested and the player is initialized. If the player starts, the video is
 * cued and a watch event is logged; if not, the video goes to another app and the screen closes.
 * Back presses leave fullscreen before leaving the screen.
 */
package com.sysabex.gollercepte.view.activities

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Size
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import com.evvinix.sspandroidsdk.adunit.interstitial.SspInterstitialAd
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.network.services.video.YoutubeVideoItem
import com.sysabex.gollercepte1903.R
import com.sysabex.utils.FirebaseEventHelper
import com.sysabex.utils.SspManager
import com.sysabex.utils.sendEventWithExtraBundle
import com.sysabex.utils.showToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class YoutubeActivity : YouTubeBaseActivity() {
    /**
     * Follows the player's fullscreen state so that onBackPressed can exit fullscreen instead of
     * closing.
     */
    var isFullScreen: Boolean = false
    // ! Do not turn this into a local variable.
    var currentPlayer: YouTubePlayer? = null

    companion object {
        const val VIDEO_KEY = "videoID"
        /**
         * Companion fields are shared by all instances, and each createWithId call replaces them,
         * so any screen logs the most recently set values.
         */
        var videoTitle = ""
        var from = ""
        fun createWithId(context: Context, video: YoutubeVideoItem, mFrom: String): Intent {
            val intent = Intent(context, YoutubeActivity::class.java)
            intent.putExtra(VIDEO_KEY, video.videoId)
            videoTitle = "Youtube-${video.videoTitle}"
            from = mFrom
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initializeGameIfOk()
    }

    private fun initializeGameIfOk() {
        setContentView(R.layout.activity_youtube)
        // The SSP network is asked first, and only when its callback gets no ad does the
        // AdvertisementManager interstitial run, launched on the main dispatcher.
        SspManager.getInstance().requestInterstitial(
            "ad.interstitialYoutubeVideo",
            Size(320, 480),
            this
        ) { ad: SspInterstitialAd? ->
            if (ad == null) {
                CoroutineScope(Dispatchers.Main).launch {
                    AdvertisementManager.getInstance()
                        .showInterstitialAd("ad.interstitialYoutubeVideo", this@YoutubeActivity, null)
                }
            }
        }
        intent?.extras?.let {
            val videoId = it.getString(VIDEO_KEY)
            videoId?.let {
                findViewById<YouTubePlayerView>(com.weltato.sysabexGollerCepte.R.id.player).initialize(
                    getString(com.sysabex.resourcemodule.R.string.youtube_api_key),
                    object : YouTubePlayer.OnInitializedListener {
                        override fun onInitializationSuccess(
                            provider: YouTubePlayer.Provider?,
                            player: YouTubePlayer?, restored: Boolean
                        ) {
                            // Stored on the activity so onBackPressed can later call setFullscreen
                            // on it.
                            currentPlayer = player
                            sendVideoWatchEvent(true)
                            player?.let {
                                // cueVideo loads the video without starting playback.
                                it.cueVideo(videoId)
                                it.setOnFullscreenListener { isFullScreen ->
                                    if (!restored) {
                                        this@YoutubeActivity.isFullScreen = isFullScreen
                                    }
                                }
                            }
                        }

                        override fun onInitializationFailure(
                            provider: YouTubePlayer.Provider?,
                            initResult: YouTubeInitializationResult?
                        ) {
                            // When the player cannot start, the video is offered as a youtu.be
                            // link to any app that handles it. finish runs in every case,
                            // including when no app is found and a toast is shown.
                            try {
                                val intent = Intent(Intent.ACTION_VIEW)
                                intent.data = Uri.parse("https://youtu.be/$videoId")
                                startActivity(intent)
                            } catch (e: ActivityNotFoundException) {
                                showToast(
                                    this@YoutubeActivity,
                                    "Cihazınızda video bağlantısını işleyecek uygulama bulunamadı!"
                                )
                            } finally {
                                finish()
                            }
                        }
                    })
            }
        }
    }

    private fun sendVideoWatchEvent(isReadEnd: Boolean) {
        val eventBundle = Bundle()
        eventBundle.putString("contentName", videoTitle)
        eventBundle.putString("sourceType", from)
        FirebaseEventHelper.EventType.VIDEO_START.label = videoTitle
        sendEventWithExtraBundle(
            FirebaseEventHelper.EventType.VIDEO_START,
            eventBundle,
            "GAEvent"
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 88 is handled. A success repeats the whole setup, including a new ad
        // request and player initialization, and any other result leaves through onBackPressed.
        if (requestCode == 88) {
            if (resultCode == RESULT_OK) {
                initializeGameIfOk()
            } else {
                onBackPressed()
            }
        }
    }

    override fun onBackPressed() {
        if (isFullScreen) currentPlayer?.setFullscreen(false) else super.onBackPressed()
    }
}
