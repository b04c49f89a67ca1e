/*
 * Plays one video in an ExoPlayer view, shows interstitial and pre-roll ads around it, and
 * requires a logged-in session before playback. onCreate asks the SSP manager for an interstitial
 * and falls back to AdvertisementManager when none comes back. It then creates the player and
 * reads the intent extras. A direct URL is played at once, while a video ID is resolved through
 * the view model, which answers through the VideoCallback methods. Content start is gated by
 * mIsAdCompleted, which the IMA ad events toggle, and each start and pause sends an analytics
 * event with a Handler-driven count of seconds watched.
 */
package com.sysabex.gollercepte.view.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Size

import androidx.lifecycle.ViewModelProvider

import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.sbrukhanda.fragmentviewpager.utils.Logger
import com.weltato.sysabexGollerCepte.AccountAccessManager
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.MainActivity
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.component.BaseActivity
import com.weltato.sysabexGollerCepte.network.AuthenticationManager
import com.weltato.sysabexGollerCepte.network.services.video.MatchVideo
import com.weltato.sysabexGollerCepte.utils.Validate
import com.sysabex.audioplayermedia.android_uamp_helpers.AudioHelper
import com.sysabex.gollercepte.ViewModelFactory
import com.sysabex.gollercepte.data.VideoDataSource
import com.sysabex.gollercepte.view.fragments.StoryFragment
import com.sysabex.gollercepte.viewmodel.VideoViewModel
import com.sysabex.resourcemodule.R
import com.sysabex.utils.FirebaseEventHelper
import com.sysabex.utils.SspManager
import com.sysabex.utils.sendEventWithExtraBundle
import com.sysabex.utils.showAlert
import com.sysabex.utils.showToast

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VideoDetailActivity : BaseActivity(), AdEvent.AdEventListener,
    VideoDataSource.VideoCallback {

    /**
     * AVC selects the progressive extractor source in buildMediaSource; any other value, including
     * null, builds an HLS source.
     */
    enum class VideoType {
        AVC,
        HLS
    }

    private lateinit var viewModel: VideoViewModel
    private val TAG = "VideoDetailActivity"
    private var mAdsManager: AdsManager? = null
    /**
     * Starts true so content can start when no pre-roll arrives; CONTENT_PAUSE_REQUESTED sets it
     * false, and COMPLETED, SKIPPED or ALL_ADS_COMPLETED set it back to true.
     */
    private var mIsAdCompleted = true
    private var mIsAdShowing = false

    /**
     * Drives the one-second watch timer; stopTimer removes its pending runnable.
     */
    private val mLocalHandler = Handler()
    private var exoPlayer: SimpleExoPlayer? = null
    /**
     * Set only when the view model delivers data, and onResume resumes playback only when it is
     * non-null, so a screen launched with a direct URL is not resumed from onResume.
     */
    private var video: MatchVideo? = null

    private var videoID: String? = null
    private var videoURL: String? = null
    private var videoTitle: String? = null
    private var videoType: VideoType? = null
    /**
     * Compared with "push" in onBackPressed and sent as sourceType in watch events.
     */
    internal var from: String? = null
    private var matchId: String? = null

    private val handler = Handler()

    private lateinit var mOnAudioFocusChangeListener: AudioManager.OnAudioFocusChangeListener
    /**
     * Read only behind an isInitialized check, because reading an unset lateinit would throw.
     */
    private lateinit var mFocusRequest: AudioFocusRequest

    /**
     * Seconds counted since the last start event; null means the timer is not running, and a pause
     * reports the count and resets it to null.
     */
    private var readTime: Int? = null
    private var isTimerCanceled = false

    override fun onFindViews() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.sysabex.gollercepte1903.R.layout.videos_detail)

        // The callback receives null when SSP has no ad; in that case the AdvertisementManager
        // interstitial is shown, its close resumes playback, and a failure caused by another ad
        // already on screen pauses the player.
        SspManager.getInstance().requestInterstitial(
            "ad.interstitialVideo",
            Size(320, 480),
            this
        ) { sspInterstitialAd ->
            if (sspInterstitialAd == null) {
                // Launched on Dispatchers.Main so the interstitial is shown on the main thread
                // whatever thread the SSP callback runs on.
                CoroutineScope(Dispatchers.Main).launch {
                    AdvertisementManager.getInstance()
                        .showInterstitialAd(
                            "ad.interstitialVideo",
                            this@VideoDetailActivity,
                            this@VideoDetailActivity.lifecycle,
                            object :
                                AdvertisementManager.InterstitialAdListener {
                                override fun onAdClosed() {
                                    resumeFlow()
                                }

                                override fun onAdFailed(otherAdOnScreen: Boolean) {
                                    if (otherAdOnScreen) {
                                        pausePlayer()
                                    }
                                }
                            })
                }

            }
        }


        // Must run before handleExtras so exoPlayer exists when playVideoURL prepares it.
        initializePlayer()
        // get view model instance
        viewModel = ViewModelProvider(
            this,
            ViewModelFactory.getInstance()
        ).get(VideoViewModel::class.java)
        // Runs after viewModel is assigned, because processVideoData may call the view model
        // straight away.
        handleExtras()
    }

    /**
     * Also called again from onActivityResult with request code 88 after the login flow, so the
     * extras are re-read and the session re-checked; if the user is still logged out, the alert
     * appears again.
     */
    private fun handleExtras() {
        intent ?: run { onBackPressed() }
        intent?.extras ?: run { onBackPressed() }

        // Returns without further action when there are no extras.
        val extra = intent?.extras ?: return
        videoID = extra.getString(VIDEO_ID)
        videoURL = extra.getString(VIDEO_URL)
        videoTitle = extra.getString(VIDEO_TITLE)
        // The cast yields null when the extra is absent, which buildMediaSource treats as HLS.
        videoType = extra.getSerializable(VIDEO_TYPE) as VideoType?
        from = extra.getString(FROM)
        matchId = extra.getString(MATCH_ID, null)
        // ask for login first when there is no active session
        if (!AuthenticationManager.getInstance().session.isLoggedIn) {
            // The positive button starts login for result with code 88; the negative button leaves
            // through onBackPressed.
            showAlert(
                title = resources.getString(R.string.info),
                message = resources.getString(R.string.login_required),
                positiveButtonListener = { dialog, _ ->
                    dialog.dismiss()
                    AccountAccessManager.startLoginForResult(
                        this,
                        88
                    )
                },
                positiveButtonText = "Giriş Yap",
                negativeButtonText = "Hayır",
                negativeButtonListener = { dialog, _ ->
                    dialog.dismiss()
                    onBackPressed()
                },
            )
        } else {
            processVideoData()
        }
    }

    /**
     * A URL takes precedence over an ID; when both are given, the URL is played and the ID is used
     * only for watch-data reporting.
     */
    private fun processVideoData() {
        if (!Validate.isNullOrEmpty(videoURL)) {
            playVideoURL(videoURL)
        } else if (!Validate.isNullOrEmpty(videoID)) {
            // The result arrives later through onVideoDataLoaded, onFail or onPermissionDenied.
            viewModel.getVideoPlayUrl(videoID!!, this)
        } else {
            onBackPressed()
        }
    }

    /**
     * Initialize ExoPlayer.
     */
    private fun initializePlayer() {
        // Reuses an existing instance, and playWhenReady is set false so preparing a source does
        // not start playback; startPlayer decides when content plays.
        if (exoPlayer == null) {
            exoPlayer = ExoPlayerFactory.newSimpleInstance(this)
        }
        exoPlayer?.playWhenReady = false
        exoPlayer?.addListener(eventListener)
        findViewById<PlayerView>(com.weltato.sysabexGollerCepte.R.id.playerView).player = exoPlayer
        findViewById<PlayerView>(com.weltato.sysabexGollerCepte.R.id.playerView).useController = true
        findViewById<PlayerView>(com.weltato.sysabexGollerCepte.R.id.playerView).resizeMode =
            AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
    }

    /**
     * On API 26 and above, focus is abandoned through the request object; older versions pass the
     * listener instead.
     */
    private fun abandonAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (this::mFocusRequest.isInitialized) {
                AudioHelper.abandonAudioFocus(this, mFocusRequest)
            }
        } else {
            AudioHelper.abandonAudioFocus(this, afChangeListener)
        }
    }

    /**
     * Release ExoPlayer.
     */
    private fun releasePlayer() {
        abandonAudioFocus()
        // Audio focus is abandoned before the player instance is released.
        exoPlayer?.release()
        // Cleared so the safe calls in startPlayer, pausePlayer and playVideoURL do nothing after
        // release.
        exoPlayer = null
    }

    /**
     * Errors are only logged. The ENDED state calls finish() directly, so the push-specific
     * routing in onBackPressed is not applied when a video plays to the end.
     */
    private val eventListener = object : Player.EventListener {
        override fun onPlayerError(error: ExoPlaybackException) {
            super.onPlayerError(error)
            Logger.e(TAG, error?.message ?: "")
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            Logger.d(
                StoryFragment::class.java.name,
                "onPlayerStateChanged: $playbackState"
            )
            when (playbackState) {
                Player.STATE_ENDED -> finish()
            }
        }
    }

    override fun onPause() {
        pausePlayer()
        super.onPause()
    }

    override fun onResume() {
        if (video != null) {
            resumeFlow()
        }
        super.onResume()
    }

    override fun onDestroy() {
        releasePlayer()
        destroyAdManager()
        super.onDestroy()
    }

    /**
     * Does nothing while an ad is pending or the player is already playing, so repeated calls
     * neither send a second start event nor post a second timer runnable; if exoPlayer is null,
     * nothing happens.
     */
    private fun startPlayer() {
        if (!mIsAdCompleted) {
            return
        }
        if (exoPlayer?.playWhenReady == true) {
            return
        }
        exoPlayer?.let {
            if (!it.playWhenReady) {
                it.playWhenReady = true
            }
            sendVideoWatchEvent(false)
        }
    }

    private fun pauseFlow() {
        pausePlayer()
    }

    /**
     * The completion event is attempted even if the player is already paused, but
     * sendVideoWatchEvent returns early once readTime is null, so a second pause in a row sends
     * nothing.
     */
    internal fun pausePlayer() {
        sendVideoWatchEvent(true)
        exoPlayer?.let { player ->
            if (player.playWhenReady) {
                player.playWhenReady = false
            }
        }
    }

    /**
     * Resumes the IMA ads manager when one exists, then starts content only if no ad is pending.
     */
    internal fun resumeFlow() {
        mAdsManager?.resume()
        if (mIsAdCompleted) {
            startPlayer()
        }
    }

    /**
     * Push launches with a match ID reopen match detail, push launches with no live activity
     * reopen the main screen on top of a cleared stack, and every other case just finishes.
     */
    override fun onBackPressed() {
        if (Validate.stringsEqualOrEmpty(from, "push")
            && matchId != null
        ) {
            finish()

            val i = Intent(this, MatchDetailActivity::class.java)
            i.putExtra("MatchId", matchId)
            i.putExtra("from", from)
            i.putExtra("active", "1")
            startActivity(i)
        } else if (Validate.stringsEqualOrEmpty(from, "push") &&
            !GollerCepteBaseApp.getInstance().isActivityAlive()
        ) {
            finish()
            val main = Intent(this, MainActivity::class.java)
            main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
            startActivity(main)
        } else {
            finish()
        }
    }

    /**
     * Typical sequence: LOADED starts the manager, CONTENT_PAUSE_REQUESTED sets the flag false and
     * pauses, COMPLETED sets it true, CONTENT_RESUME_REQUESTED calls resumeFlow, which now starts
     * content, and ALL_ADS_COMPLETED destroys the manager without starting playback itself.
     */
    override fun onAdEvent(adEvent: AdEvent?) {
        Logger.d(StoryFragment::class.java.name, "onAdEvent: ${adEvent?.type}")
        when (adEvent?.type) {
            AdEvent.AdEventType.LOADED -> {
                mAdsManager?.start()
            }
            AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> {
                mIsAdShowing = true
                mIsAdCompleted = false
                pauseFlow()
            }
            AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> {
                mIsAdShowing = false
                resumeFlow()
            }
            AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
                mIsAdCompleted = true
                destroyAdManager()
            }
            AdEvent.AdEventType.COMPLETED -> {
                mIsAdCompleted = true
                mIsAdShowing = false
            }
            AdEvent.AdEventType.SKIPPED -> {
                mIsAdCompleted = true
                mIsAdShowing = false
                resumeFlow()
            }
            else -> {}
        }
    }

    /**
     * Nulling the field lets resumeFlow and later destroy calls skip the manager.
     */
    private fun destroyAdManager() {
        mAdsManager?.destroy()
        mAdsManager = null
    }

    private val afChangeListener = AudioManager.OnAudioFocusChangeListener { }

    /**
     * AVC uses an extractor source that allows non-IDR keyframes in TS streams and ignores MP4
     * edit lists; every other type uses an HLS source. Both read over HTTP.
     */
    private fun buildMediaSource(uri: Uri): MediaSource {
        return when (videoType) {
            VideoType.AVC -> ExtractorMediaSource
                .Factory(
                    DefaultHttpDataSourceFactory(
                        Util.getUserAgent(
                            this,
                            "exoplayer-codelab"
                        )
                    )
                ).setExtractorsFactory(
                    DefaultExtractorsFactory()
                        .setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES)
                        .setMp4ExtractorFlags(Mp4Extractor.FLAG_WORKAROUND_IGNORE_EDIT_LISTS)
                )
                .createMediaSource(uri)
            else -> HlsMediaSource.Factory(DefaultHttpDataSourceFactory("exoplayer-codelab"))
                .createMediaSource(uri)
        }
    }

    /**
     * Stores the loaded video and takes its title for analytics, then plays its full URL. When SSP
     * returns no interstitial, playback waits until the fallback interstitial closes or fails;
     * when SSP returns an ad, the URL is played directly.
     */
    override fun onVideoDataLoaded(matchVideo: MatchVideo) {
        this.video = matchVideo
        this.video?.let {
            videoTitle = it.videoTitle
            SspManager.getInstance().requestInterstitial(
                "ad.interstitialVideo",
                Size(320, 480),
                applicationContext
            ) { sspInterstitialAd ->
                if (sspInterstitialAd == null) {
                    CoroutineScope(Dispatchers.Main).launch {
                        AdvertisementManager.getInstance()
                            .showInterstitialAd(
                                "ad.interstitialVideo",
                                this@VideoDetailActivity,
                                this@VideoDetailActivity.lifecycle,
                                object :
                                    AdvertisementManager.InterstitialAdListener {
                                    override fun onAdClosed() {
                                        playVideoURL(url = it.videoFullUrl)
                                    }

                                    override fun onAdFailed(otherAdOnScreen: Boolean) {
                                        // The source is prepared first and then held paused when
                                        // another ad is on screen, so resumeFlow can later start
                                        // it.
                                        playVideoURL(url = it.videoFullUrl)
                                        if (otherAdOnScreen) {
                                            pausePlayer()
                                        }
                                    }
                                })
                    }

                } else {
                    CoroutineScope(Dispatchers.Main).launch {
                        playVideoURL(url = it.videoFullUrl)
                    }
                }
            }
        } ?: showToast(this, resources.getString(R.string.error))
    }

    /**
     * Prepares the source with the position reset and the state kept, tries to start content, and
     * then replaces any earlier ad request with a new pre-roll. Content can therefore begin before
     * the ad, and CONTENT_PAUSE_REQUESTED pauses it.
     */
    internal fun playVideoURL(url: String?) {
        if (url != null) {
            val uri = Uri.parse(url) ?: return
            val mediaSource = buildMediaSource(uri)
            exoPlayer?.prepare(mediaSource, true, false)
            startPlayer()
            // Runs before requestAds so a listener or manager from an earlier request cannot
            // attach to this video.
            cancelAds()
            requestAds()
        } else {
            showToast(this, resources.getString(R.string.error))
        }
    }

    override fun onFailCreate(isOK: Boolean) {
    }

    override fun onFail() {
        showToast(this, resources.getString(R.string.error))
    }

    /**
     * Offers the premium packages screen with request code 13; a RESULT_OK return recreates the
     * activity, so extras, the login check and loading run again.
     */
    override fun onPermissionDenied() {
        showAlert(
            resources.getString(R.string.membership),
            resources.getString(R.string.no_sub_string2),
            positiveButtonText = resources.getString(R.string.yes),
            negativeButtonText = resources.getString(R.string.no),
            positiveButtonListener = { dialog, _ ->
                startActivityForResult(
                    Intent(this, PremiumPackagesActivity::class.java), 13
                )
            },
            negativeButtonListener = { dialog, _ ->
                dialog.dismiss()
                onBackPressed()
            },
        )
    }

    /**
     * A failed pre-roll calls resumeFlow so content continues. A loaded one is stored, this
     * activity is registered for its events, and init() leads to the LOADED event, where start()
     * is called.
     */
    private fun requestAds() {
        AdvertisementManager.getInstance().showPreRollAd(
            "ad.interactiveMediaAdVideos",
            this,
            findViewById<PlayerView>(com.weltato.sysabexGollerCepte.R.id.playerView),
            object : AdvertisementManager.PreRollAdListener {
                override fun onAdFailed(adErrorEvent: AdErrorEvent) {
                    Logger.d(
                        VideoDetailActivity::class.java.name,
                        "onAdError: ${adErrorEvent.error?.message}"
                    )
                    resumeFlow()
                }

                override fun onAdLoaded(adsManagerLoadedEvent: AdsManagerLoadedEvent?) {
                    mAdsManager = adsManagerLoadedEvent?.adsManager
                    mAdsManager?.apply {
                        addAdEventListener(this@VideoDetailActivity)
                        init()
                    }
                }
            }
        )
    }

    private fun cancelAds() {
        AdvertisementManager.getInstance().removePreLoadListener()
        destroyAdManager()
    }

    /**
     * A start event, when isReadEnd is false, starts the timer. An end event needs a running
     * timer, otherwise nothing is sent; it adds the duration, reports the watch data to the view
     * model and stops the timer. For example, 42 ticks followed by a pause send duration 42, and
     * the next start counts from 0.
     */
    private fun sendVideoWatchEvent(isReadEnd: Boolean) {
        val bundle = Bundle()
        bundle.putString("contentName", videoTitle)
        bundle.putString("sourceType", from)
        var type = FirebaseEventHelper.EventType.VIDEO_START
        if (isReadEnd) {
            val duration = readTime ?: return
            bundle.putInt("duration", duration)
            type = FirebaseEventHelper.EventType.VIDEO_COMPLETED
            if (isReadEnd) {
                viewModel.sendVideoWatchDataRETA(this.videoID, this.readTime)
            }
            stopTimer()
        } else {
            startUpdateTimer()
        }

        // The event label is set to the video title just before sending.
        type.label = videoTitle
        sendEventWithExtraBundle(type, bundle, "GAEvent")
    }

    /**
     * Resets the count to 0 only when it is null, so the calls made from the runnable keep
     * counting; each call posts one tick after 1000 ms.
     */
    private fun startUpdateTimer() {
        if (readTime == null) {
            isTimerCanceled = false
            readTime = 0
        }
        mLocalHandler.postDelayed(updateRemainingTimeRunnable, 1000)
    }

    // counts watched seconds while the timer is running
    private val updateRemainingTimeRunnable = Runnable {
        // Stops ticking once stopTimer has cleared the count.
        val duration = readTime ?: return@Runnable
        if (!isTimerCanceled) {
            readTime = duration + 1
            startUpdateTimer()
        }
    }

    /**
     * Does nothing if the timer is not running; the flag stops a tick that is already executing
     * from re-posting itself.
     */
    private fun stopTimer() {
        if (readTime == null)
            return
        isTimerCanceled = true
        readTime = null
        mLocalHandler.removeCallbacks(updateRemainingTimeRunnable)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Code 88 is the login request started in handleExtras, and code 13 is the premium
            // request started in onPermissionDenied.
            88 -> handleExtras()
            13 -> {
                if (resultCode == Activity.RESULT_OK) {
                    recreate()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        const val VIDEO_ID = "videoID"
        const val VIDEO_URL = "videoURL"
        const val VIDEO_TITLE = "videoTitle"
        const val VIDEO_TYPE = "videoType"
        const val FROM = "from"
        const val MATCH_ID = "matchID"

        /**
         * The keys must match those read in handleExtras; VideoType travels as a Serializable
         * extra, which enums support.
         */
        fun newIntent(
            context: Context?,
            videoURL: String? = null,
            videoID: String? = null,
            matchId: String? = null,
            videoTitle: String? = null,
            videoType: VideoType? = null,
            from: String?
        ): Intent {
            val intent = Intent(context, VideoDetailActivity::class.java)
            intent.putExtra(VIDEO_URL, videoURL)
            intent.putExtra(VIDEO_ID, videoID)
            intent.putExtra(MATCH_ID, matchId)
            intent.putExtra(VIDEO_TITLE, videoTitle)
            intent.putExtra(VIDEO_TYPE, videoType)
            intent.putExtra(FROM, from)
            return intent
        }
    }
}
