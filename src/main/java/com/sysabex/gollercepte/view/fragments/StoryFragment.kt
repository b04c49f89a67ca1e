/*
 * Plays a story: a list of match videos shown as one page of a story pager. Each video's play URL
 * is fetched through StoryViewModel, and the LiveData observer prepares it as an HLS stream in
 * ExoPlayer and requests a pre-roll ad. Shared state ties the pieces together: videoCounter
 * indexes both videoList and barList (one progress bar per video), and mIsAdCompleted gates
 * playback and indicator display. readTime counts seconds for the start and completed analytics
 * events. A 403 reply swaps playback for a premium layout with a 3-second countdown that fills the
 * current bar and then advances. The call order is onCreate reading the argument, onViewCreated
 * building the player and observer, and onVisibleUser (called from outside) building the bars and
 * loading video 0.
 */
package com.sysabex.gollercepte.view.fragments

import android.animation.Animator
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.gms.analytics.HitBuilders
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.component.BaseFragment
import com.weltato.sysabexGollerCepte.network.services.video.MatchVideo
import com.weltato.sysabexGollerCepte.network.services.video.StoryVideoRow
import com.weltato.sysabexGollerCepte.network.services.video.VideoItem
import com.weltato.sysabexGollerCepte.utils.Logger
import com.weltato.sysabexGollerCepte.utils.OnSwipeTouchListener
import com.weltato.sysabexGollerCepte.utils.StoryManager
import com.weltato.sysabexGollerCepte.utils.Utils
import com.weltato.sysabexGollerCepte.utils.Validate
import com.sysabex.gollercepte.ViewModelFactory
import com.sysabex.gollercepte.view.activities.PremiumPackagesActivity
import com.sysabex.gollercepte.view.activities.StoryDetailActivity
import com.sysabex.gollercepte.viewmodel.StoryViewModel
import com.sysabex.utils.FirebaseEventHelper
import com.sysabex.utils.animateAcceleratedFadeIn
import com.sysabex.utils.animateAcceleratedFadeOut
import com.sysabex.utils.sendEventWithExtraBundle
import com.sysabex.utils.showToast
import com.sysabex.widget.SwipeBlockableViewPager

import kotlinx.android.synthetic.main.story_fragment.*

class StoryFragment : BaseFragment(), AdEvent.AdEventListener {

    companion object {
        /**
         * Stores the row under "StoryMatch", the key handleExtras reads in onCreate, so
         * StoryVideoRow must be Serializable.
         */
        fun newInstance(match: StoryVideoRow): StoryFragment {
            val fragment = StoryFragment()
            val bundle = Bundle()
            bundle.putSerializable("StoryMatch", match)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Length of the premium countdown in milliseconds; it is also used as the bar max, so the
         * countdown bar's progress is counted in milliseconds too.
         */
        private const val WAITING_TIME_FOR_PREMIUM = 3000L
    }

    // Replaced in onViewCreated by a copy of match.matchVideoList; its index positions match those
    // of barList.
    private var videoList = ArrayList<MatchVideo>()

    private var uri: Uri? = null
    private var viewModel: StoryViewModel? = null
    private var exoPlayer: SimpleExoPlayer? = null
    // Index of the current video; playNextVideo and playPreviousVideo move it, and the bar helpers
    // and startWaitingTimer read it.
    private var videoCounter: Int = 0

    // Null until setStoryProgressBars runs, which is why every bar access goes through a null-safe
    // call.
    private var barList: Array<ProgressBar?>? = null

    private var runnable: Runnable? = null

    private var videoTitle: String? = null
    // Set when the read timer is cancelled so that a pending tick of updateRemainingTimeRunnable
    // does not re-post itself.
    private var isTimerCanceled: Boolean = false
    // Seconds counted since the current video started; null means no timing is in progress, and
    // sendVideoWatchEvent then skips the completed event.
    private var readTime: Int? = null
    private var match: StoryVideoRow? = null
    private var video: MatchVideo? = null
    // False only between CONTENT_PAUSE_REQUESTED and an ad completion, skip or cancel; while
    // false, startPlayer and showStoryIndicators return at once.
    private var mIsAdCompleted = true
    private var timerPremium: CountDownTimer? = null
    // True while the premium countdown runs; startWaitingTimer returns early on it so that two
    // countdowns cannot overlap.
    private var isProgressLoading = false
    private var videoProgress = 0
    private var mIsAdShowing: Boolean = false

    private var mAdsManager: AdsManager? = null
    private var isVideoPrepared = false

    // Created without a looper argument, so it posts to the thread that builds the fragment, here
    // the main thread.
    private val mLocalHandler = Handler()


    private val eventListener = object : Player.EventListener {

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            logInfo("onPlayerStateChanged: $playbackState")
            // Reaching playback state 4 while playWhenReady is set advances the story
            // automatically.
            if (playbackState == 4 && playWhenReady) {
                playNextVideo()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the argument before any view exists, so match is ready when onViewCreated copies
        // its video list.
        handleExtras()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(com.sysabex.gollercepte1903.R.layout.story_fragment, container, false)
    }


    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
        destroyAdManager()
    }

    override fun onPause() {
        super.onPause()
        pausePlayer()
    }

    override fun onStart() {
        super.onStart()
        // Only the page the pager marks visible resumes; if the premium layout is up, the
        // countdown restarts instead of the player.
        if (userVisibleHint) {
            if (isUnauthorizedLayoutVisible()) {
                startWaitingTimer()
            } else {
                startPlayer()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!userVisibleHint) return

        // Restores full opacity only when no ad owns the screen, then fades the indicators out for
        // landscape or in for portrait.
        if (mIsAdCompleted) {
            consStoryIndicator.alpha = 1f
        }

        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideStoryIndicators()
        } else {
            showStoryIndicators()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The player needs playerView, so it is built here after inflation rather than in
        // onCreate.
        initializePlayer()
        exoPlayer?.addListener(eventListener)

        setWindowFocusChangeListener()
        setOnTouchListener()

        story_close.setOnClickListener {
            activity?.finish()
        }


        if (match != null) {
            videoList = ArrayList(match?.matchVideoList)
        }
        viewModel = ViewModelProvider(this, ViewModelFactory.getInstance())[StoryViewModel::class.java]
        // The observer is bound to the view lifecycle; each emission answers one fetchVideoPlayURL
        // call.
        viewModel?.storyDetailLiveData?.observe(viewLifecycleOwner, Observer { response ->
            if (response == null) {
                return@Observer
            }
            // An HTTP 403 reply shows the premium layout, and no media is prepared for that video.
            if (response.code() == 403) {
                showUnauthorizedView()
            } else {
                hideUnauthorizedView()
                video = response.body()
                if (video != null && video?.videoFullUrl != null) {
                    isVideoPrepared = false
                    uri = Uri.parse(video?.videoFullUrl)

                    if (uri != null) {
                        // Loads the new stream from its start in place of the previous video's
                        // source; the player begins only once startPlayer sets playWhenReady.
                        exoPlayer?.prepare(buildMediaSource(uri!!), true, false)
                        videoTitle = (response.body() as VideoItem?)?.videoTitle
                        startPlayer()

                        // Clears any ad state from the previous video before asking for a fresh
                        // pre-roll, so each fetched video gets its own ad request.
                        cancelAds()
                        requestAds()
                    }
                } else {
                    // A body without a URL leaves videoCounter and the player untouched and only
                    // shows the error toast.
                    activity?.let {
                        it.showToast(it.resources.getString(com.sysabex.resourcemodule.R.string.error))
                    }
                }
            }
        })

    }

    // Hands the screen metrics to OnSwipeTouchListener. Left and right page taps step backward and
    // forward, a long press pauses playback, and releasing it resumes.
    private fun setOnTouchListener() {
        val displayMetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)

        playerView.setOnTouchListener(object : OnSwipeTouchListener(activity, displayMetrics) {
            override fun onClickLeftPage() {
                super.onClickLeftPage()

                playPreviousVideo()
            }

            override fun onClickRightPage() {
                super.onClickRightPage()

                playNextVideo()
            }

            override fun onLongClick() {
                super.onLongClick()
                pausePlayer()
            }

            override fun onLongClickEnds() {
                super.onLongClickEnds()
                startPlayer()
            }
        })
    }

    private fun handleExtras() {
        match = arguments?.getSerializable("StoryMatch") as StoryVideoRow?

    }


    // Reuses a player that already exists. playWhenReady is set to false so nothing plays before
    // startPlayer, and the controller is hidden because navigation is by touch.
    private fun initializePlayer() {
        if (exoPlayer == null) {
            exoPlayer = ExoPlayerFactory.newSimpleInstance(context)
        }

        exoPlayer?.playWhenReady = false
        playerView.player = exoPlayer
        playerView.useController = false
        playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH

    }

    // Every URL is treated as an HLS stream fetched over HTTP with that user-agent string.
    private fun buildMediaSource(uri: Uri): MediaSource {
        return HlsMediaSource.Factory(
                DefaultHttpDataSourceFactory("exoplayer-codelab")
        ).createMediaSource(uri)
    }

    // Rebuilds the bar row from scratch. Every bar has weight 1, so the width is shared equally;
    // for example, 3 videos give three equal bars with right margins of 8, 8 and 14 dp.
    private fun setStoryProgressBars(videoCount: Int) {

        barList = arrayOfNulls(videoCount)

        story_container.removeAllViews()
        if (videoCount > 0) {
            for (i in 0 until videoCount) {
                val p = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)

                p.progressDrawable = context?.let {
                    ContextCompat.getDrawable(it, com.sysabex.resourcemodule.R.drawable.storybar_drawable)
                }

                val params = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPixel(
                        context, 2
                )
                )

                params.weight = 1f

                if (i < videoCount - 1) {
                    params.rightMargin = Utils.dpToPixel(context, 8)
                } else {
                    params.rightMargin = Utils.dpToPixel(context, 14)

                }

                p.layoutParams = params

                // The tag holds the video index, the same index used in barList.
                p.tag = i
                barList?.set(i, p)
                story_container.addView(p)
            }
        }
    }


    // When the window regains focus during an ad, the ad manager is resumed; otherwise nothing
    // happens.
    private val windowFocusChangeListener = ViewTreeObserver.OnWindowFocusChangeListener { hasFocus ->
        if (hasFocus) {
            if (!mIsAdCompleted) {
                mAdsManager?.resume()
                return@OnWindowFocusChangeListener
            }
        }
    }

    private fun setWindowFocusChangeListener() {
        view?.viewTreeObserver?.addOnWindowFocusChangeListener(windowFocusChangeListener)
    }

    override fun onDestroyView() {
        // The view has already left the window here, so the listener is removed from the
        // window's observer.
        activity?.window?.decorView?.viewTreeObserver?.removeOnWindowFocusChangeListener(windowFocusChangeListener)
        super.onDestroyView()
    }


    // A per-second tick. It stops when readTime is null, because let then skips, or when the timer
    // was cancelled; otherwise it adds 1 and schedules the next tick.
    private val updateRemainingTimeRunnable = Runnable {
        readTime?.let {
            if (isTimerCanceled) {
                return@let
            }
            readTime = readTime?.plus(1)
            startUpdateTimer()
        }
    }

    // The first call starts counting at 0, and later calls only schedule the next tick. Starting
    // from null, three ticks leave readTime at 3.
    private fun startUpdateTimer() {
        if (readTime == null) {
            isTimerCanceled = false
            readTime = 0
        }
        mLocalHandler.postDelayed(updateRemainingTimeRunnable, 1000L)
    }

    // Every call in this class passes true, which drops the count and blocks re-posting before the
    // pending tick is removed.
    private fun stopTimer(isCancel: Boolean) {
        if (readTime == null) {
            return
        }
        if (isCancel) {
            isTimerCanceled = true
            readTime = null
        }

        mLocalHandler.removeCallbacks(updateRemainingTimeRunnable)
    }

    // Pager visibility drives playback: becoming visible resumes the countdown or the player, and
    // becoming hidden pauses and cancels the countdown.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (isUnauthorizedLayoutVisible()) {
                startWaitingTimer()
            } else {
                startPlayer()
            }
        } else {
            pausePlayer()
            stopWaitingTimer()
        }
    }

    // Starts the bar animation only when a bar exists at videoCounter and the premium layout is
    // hidden.
    private fun syncStoryBar(player: ExoPlayer?) {
        if (isUnauthorizedLayoutVisible()) return

        player?.let {
            if (barList != null && videoCounter <= barList!!.size - 1 && barList!![videoCounter] != null) {
                moveBar(player, barList!![videoCounter]!!)
            }
        }
    }

    // A loop that re-posts itself every 30 ms while playWhenReady is set, copying position and
    // duration in milliseconds. The first tick after a pause ends the loop.
    private fun moveBar(player: ExoPlayer, bar: ProgressBar) {
        if (player.playWhenReady) {
            bar.progress = player.currentPosition.toInt()
            bar.max = player.duration.toInt()

            runnable = Runnable {
                moveBar(player, bar)
            }
            handler.postDelayed(runnable!!, 30)
        }
    }

    // Empties the bars from watchedBarNo onward, except the current index. With 4 bars and index
    // 1, bars 2 and 3 become empty; for the last index the condition skips the loop.
    private fun clearUnWatchedBars(watchedBarNo: Int) {
        barList?.let {
            if (watchedBarNo >= 0 && watchedBarNo < it.size - 1) {
                for (i in watchedBarNo until it.size) {
                    if (videoCounter != i) it[i]?.progress = 0
                }
            }
        }
    }

    // Fills every bar before the index to its max; for index 2, bars 0 and 1 become full.
    private fun fillPreviousBars(watchedBarNo: Int) {
        if (watchedBarNo > 0) {
            for (i in 0 until watchedBarNo) {
                barList?.get(i)?.progress = barList?.get(i)?.max ?: 0
            }
        }
    }

    private fun emptyAllBars() {
        barList?.forEach {
            it?.progress = 0
        }
    }

    // Trace with 3 videos. From counter 1 the counter becomes 2 and video 2 plays. From 2 it
    // becomes 3, which is not above the size, so it stays 3. That is past the list, so on a middle
    // page it drops back to 2 and the activity advances the pager; on the last page back is
    // pressed.
    internal fun playNextVideo() {
        cancelAds()
        pausePlayer()

        videoCounter++

        if (videoCounter > videoList.size) videoCounter--

        if (videoCounter <= videoList.size - 1) {
            showProfileIcon(videoList[videoCounter])
            updateProgressBars(videoCounter)
            val videoId: String = videoList[videoCounter].videoId!!
            fetchVideoPlayURL(videoId)
        } else if (!isStoryPagerAtEnd()) {
            // Leaving the last video does nothing when the fragment is detached.
            if (activity == null) return

            videoCounter--

            val activity = activity
            // The hand-off happens only when the host is StoryDetailActivity and this page is
            // visible.
            if (activity is StoryDetailActivity && isVisible) {
                activity.playNext()
            }
        } else {
            activity?.onBackPressed()
        }
    }


    // At index 0 the counter goes to -1 and back to 0. If this is not the first pager page, the
    // pager moves back one page and returns; on the first page video 0 is fetched and replayed.
    internal fun playPreviousVideo() {
        pausePlayer()
        videoProgress = 0
        videoCounter--
        if (videoCounter < 0) {
            videoCounter++
            if (!isStoryPagerAtBeginning()) {
                (activity as StoryDetailActivity).findViewById<SwipeBlockableViewPager>(R.id.pagerStory)!!.currentItem =
                    (activity as StoryDetailActivity).findViewById<SwipeBlockableViewPager>(R.id.pagerStory)!!.currentItem - 1
                return
            }
        }

        if (videoCounter <= videoList.size - 1) {
            showProfileIcon(videoList[videoCounter])
            updateProgressBars(videoCounter)
            val videoId: String = videoList[videoCounter].videoId!!
            fetchVideoPlayURL(videoId)

        } else {
            activity?.onBackPressed()
        }
    }


    // Clears using videoCounter but fills using the argument; every caller passes videoCounter, so
    // both refer to the same bar.
    private fun updateProgressBars(currentVideoIndex: Int) {
        if (barList?.isNotEmpty() == true) {
            clearUnWatchedBars(videoCounter)
            fillPreviousBars(currentVideoIndex)
        }
    }

    // The image loads only when a URL is present.
    private fun showProfileIcon(matchVideo: MatchVideo) {
        if (!Validate.isNullOrEmpty(matchVideo.imageUrl))
            activity?.applicationContext?.let { context ->
                Glide.with(context)
                    .load(matchVideo.imageUrl)
                    .into(story_profile_image)
            }

        // The label falls back in order: title, then home short name, then "-" plus the away short
        // name. With no title or home name and an away name "ABC", it shows "-ABC"; with all three
        // empty it shows "-".
        val text = if (!Validate.isNullOrEmpty(matchVideo.videoTitle)) {
            matchVideo.videoTitle
        } else if (!Validate.isNullOrEmpty(matchVideo.homeTeamShortName)) {
            matchVideo.homeTeamShortName
        } else "-${if (!Validate.isNullOrEmpty(matchVideo.awayTeamShortName)) matchVideo.awayTeamShortName else ""}"

        video_info_text?.text = text

    }


    // The result arrives asynchronously through the storyDetailLiveData observer set up in
    // onViewCreated.
    private fun fetchVideoPlayURL(videoId: String) {
        viewModel?.getStoryDetail(videoId)
    }

    // Sets the field to null after release so that later null-safe player calls do nothing.
    private fun releasePlayer() {
        exoPlayer?.release()
        exoPlayer = null
    }


    fun pauseAds() {
        mAdsManager?.pause()
    }


    fun resumeAds() {
        mAdsManager?.resume()
    }

    // Called when an ad takes over: the content pauses and the indicators are shown.
    fun pauseFlow() {
        pausePlayer()
        showStoryIndicators()
    }

    // Resumes the ad manager first. The content then restarts only if no ad is pending, or the
    // countdown restarts if the premium layout is up.
    fun resumeFlow() {
        mAdsManager?.resume()

        if (isUnauthorizedLayoutVisible()) {
            startWaitingTimer()
        } else {
            if (mIsAdCompleted) {
                startPlayer()
            }
        }

    }


    // Stops the player even when the page is hidden, but starts the countdown only for the visible
    // page and only when none is running.
    private fun startWaitingTimer() {

        exoPlayer?.playWhenReady = false

        if (!userVisibleHint) return

        if (isProgressLoading) return

        // The bar is reset to a 3000-step scale so the countdown ticks can fill it in
        // milliseconds.
        val bar: ProgressBar? = barList?.get(videoCounter)
        if (bar != null) {
            bar.max = WAITING_TIME_FOR_PREMIUM.toInt()
            bar.progress = 0
        }
        // Stopping clears isProgressLoading, so the flag must be set again after this call.
        stopWaitingTimer()
        isProgressLoading = true

        // fills the current bar while the premium alert is shown, then moves on
        timerPremium = object : CountDownTimer(WAITING_TIME_FOR_PREMIUM, 30L) {
            // At 30 ms ticks, with 1500 ms left, progress is 1500 of 3000, so the bar is half
            // full.
            override fun onTick(millisUntilFinished: Long) {
                bar?.progress = (WAITING_TIME_FOR_PREMIUM - millisUntilFinished).toInt()
            }

            // On finishing, the bar is filled completely and the story advances, just as a tap on
            // the right page would.
            override fun onFinish() {
                bar?.progress = WAITING_TIME_FOR_PREMIUM.toInt()
                playNextVideo()
            }
        }.start()
    }

    // Besides cancelling the countdown, this redraws the bars around videoCounter, undoing any
    // partial countdown fill.
    private fun stopWaitingTimer() {
        isProgressLoading = false
        timerPremium?.cancel()
        timerPremium = null
        updateProgressBars(videoCounter)
    }

    // Sends the completed event, if timing is running, before pausing; it also cancels any premium
    // countdown.
    fun pausePlayer() {
        sendVideoWatchEvent(true)

        exoPlayer?.let {
            if (it.playWhenReady) {
                it.playWhenReady = false
            }
        }
        stopWaitingTimer()
    }

    // The guards run in order: no ad pending, page visible, attached to an activity, not already
    // playing. The last guard keeps repeated calls from sending duplicate start events.
    fun startPlayer() {
        if (!mIsAdCompleted) return
        if (!userVisibleHint) return

        if (activity == null) return

        if (exoPlayer?.playWhenReady == true) return

        stopWaitingTimer()

        exoPlayer?.let { player ->
            player.playWhenReady = true
            updateProgressBars(videoCounter)

            syncStoryBar(player)

            // Sends the start event and starts the read timer, records a tracker hit, and checks
            // whether the match is now fully watched.
            video?.let {
                sendVideoWatchEvent(false)

                videoWatchTrack(video)
                it.videoId?.let { videoId -> onVideoWatched(videoId) }
            }
        }

        showStoryIndicators()

        // In landscape, the indicators just shown are faded out again.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideStoryIndicators()
        }
    }

    // Finds the position of the video by comparing the third component of each entry with the id,
    // ignoring case; an id not in the list stops here.
    private fun onVideoWatched(videoID: String) {
        var watchedIndex = -1
        match?.matchVideoList?.let { list ->
            for (i in 0 until list.size) {
                if (list[i].component3().equals(videoID, true)) {
                    watchedIndex = i
                    break
                }
            }
        }
        if (watchedIndex == -1) return

        // the match counts as watched once its last video is watched
        if (match?.matchVideoList?.size?.minus(1) == watchedIndex) {
            match?.matchId?.let { StoryManager.saveWatchedMatchId(it) }
        }
    }

    private fun videoWatchTrack(video: MatchVideo?) {
        if (video != null) {
            (activity?.application as GollerCepteBaseApp).defaultTracker.send(
                HitBuilders.EventBuilder()
                    .setCategory("Video")
                    .setAction("video_click")
                    .setLabel(video.videoTitle)
                    .setValue(1L)
                    .build()
            )
        } else {
            Logger.d("Video GaDescripton is null!")
        }
    }

    // Returns while an ad is pending; the final alpha is set again when the animation ends.
    private fun showStoryIndicators() {
        if (!mIsAdCompleted) return

        consStoryIndicator?.animateAcceleratedFadeIn(0L, 250L, object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                consStoryIndicator?.alpha = 1f
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {}
        })
    }

    // Returns while the premium layout is up, so the indicators stay over it.
    private fun hideStoryIndicators() {
        if (isUnauthorizedLayoutVisible()) return

        consStoryIndicator?.animateAcceleratedFadeOut(3000L, 250L, object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                consStoryIndicator?.alpha = 0f
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {}
        })
    }

    // Shows the layout, starts the countdown and stops the player. The button opens
    // PremiumPackagesActivity for a result with request code 13.
    private fun showUnauthorizedView() {

        showStoryIndicators()

        layoutUnauthorized.visibility = View.VISIBLE

        btnPremiumPackages.setOnClickListener {
            startActivityForResult(Intent(activity, PremiumPackagesActivity::class.java), 13)
        }

        startWaitingTimer()

        exoPlayer?.stop()
    }

    override fun onFailCreate(isOK: Boolean) {
    }


    private fun hideUnauthorizedView() {
        layoutUnauthorized.visibility = View.GONE
    }


    // The synthetic view is null once the view is gone, and this then counts as hidden.
    private fun isUnauthorizedLayoutVisible(): Boolean {
        return layoutUnauthorized != null && layoutUnauthorized.visibility == View.VISIBLE
    }


    // The end is the pager's last page, where currentItem is at least count minus 1. Any other
    // host returns false.
    private fun isStoryPagerAtEnd(): Boolean {
        if (activity is StoryDetailActivity) {
            val currentPage = (activity as StoryDetailActivity).findViewById<SwipeBlockableViewPager>(R.id.pagerStory)!!.currentItem
            if (currentPage >= (activity as StoryDetailActivity).findViewById<SwipeBlockableViewPager>(R.id.pagerStory)!!.adapter!!.count - 1)
                return true
        }

        return false
    }

    // Any host other than StoryDetailActivity returns false, so playPreviousVideo tries the pager
    // in that case.
    private fun isStoryPagerAtBeginning(): Boolean {
        if (activity is StoryDetailActivity) {
            val currentPage = (activity as StoryDetailActivity).findViewById<SwipeBlockableViewPager>(R.id.pagerStory)!!.currentItem
            if (currentPage == 0)
                return true
        }

        return false
    }

    /* Advertisement issues */


    private fun requestAds() {
        // A failed request lets content resume. On load, the fragment registers itself for ad
        // events and calls init; the LOADED event then starts the ad.
        AdvertisementManager.getInstance().showPreRollAd(
                "ad.interactiveMediaAdStory",
                activity,
                playerView,
                object : AdvertisementManager.PreRollAdListener {
                    override fun onAdFailed(adErrorEvent: AdErrorEvent) {
                        logError("onAdError: ${adErrorEvent.error?.message}")
                        resumeFlow()
                        showStoryIndicators()
                    }

                    override fun onAdLoaded(adsManagerLoadedEvent: AdsManagerLoadedEvent?) {
                        mAdsManager = adsManagerLoadedEvent?.adsManager

                        if (mAdsManager != null) {
                            mAdsManager?.addAdEventListener(this@StoryFragment)
                            mAdsManager?.init()
                        }
                    }
                })

    }


    // Each event updates the ad flags. After the switch, swiping is blocked only while
    // mIsAdShowing is true.
    override fun onAdEvent(adEvent: AdEvent?) {
        logInfo("onAdEvent: ${adEvent?.type}")

        when (adEvent?.type) {
            AdEvent.AdEventType.LOADED -> {
                mAdsManager?.start()
            }
            AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> {
                mIsAdShowing = true
                mIsAdCompleted = false
                pauseFlow()
                hideStoryIndicators()
            }
            AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> {
                mIsAdShowing = false
                resumeFlow()
            }
            AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
                mIsAdCompleted = true
                destroyAdManager()
            }

            // A single completed ad keeps the manager, which is destroyed only on
            // ALL_ADS_COMPLETED.
            AdEvent.AdEventType.COMPLETED -> {
                mIsAdCompleted = true
                mIsAdShowing = false
                showStoryIndicators()
            }
            AdEvent.AdEventType.SKIPPED -> {
                mIsAdCompleted = true
                mIsAdShowing = false
                resumeFlow()
            }
            else -> {}
        }

        blockStorySwipe(mIsAdShowing)
    }

    // Destroys the manager but leaves the flags and the swipe state unchanged.
    private fun destroyAdManager() {
        mAdsManager?.destroy()
        mAdsManager = null
    }

    // A full reset: the pre-load listener and the manager are dropped, the flags return to "no
    // ad", and swiping is re-enabled.
    private fun cancelAds() {
        AdvertisementManager.getInstance().removePreLoadListener()
        mAdsManager?.destroy()
        mAdsManager = null
        mIsAdCompleted = true
        mIsAdShowing = false
        blockStorySwipe(false)
    }


    // Called by the host when the page becomes visible. The countdown started here fills bar 0
    // until the observer's startPlayer stops it; if no playable reply arrives within 3 seconds,
    // the story advances.
    fun onVisibleUser() {
        /* Load first video in the story */
        if (videoList.size == 0) return

        videoList[0].videoId?.let { fetchVideoPlayURL(it) }
        setStoryProgressBars(videoList.size)
        showProfileIcon(videoList[0])
        videoCounter = 0

        startWaitingTimer()
    }

    // Toggles swiping only when the host is StoryDetailActivity.
    private fun blockStorySwipe(status: Boolean) {
        (activity as? StoryDetailActivity)?.viewPagerStory?.isSwipeable(!status)
    }


    // The completed path needs a running read timer, or it returns without sending; it then sends
    // the seconds counted and resets the timer. A pause after 12 ticks sends duration 12. The
    // start path starts the timer.
    private fun sendVideoWatchEvent(isReadEnd: Boolean) {
        val bundle = Bundle()

        bundle.putString("contentName", videoTitle)
        bundle.putString("sourceType", "Güncel")

        var eventType = FirebaseEventHelper.EventType.VIDEO_START
        if (isReadEnd) {

            val totalTime = readTime ?: return
            bundle.putInt("duration", totalTime)

            eventType = FirebaseEventHelper.EventType.VIDEO_COMPLETED

            stopTimer(true)

        } else {
            startUpdateTimer()
        }

        eventType.label = videoTitle

        context?.sendEventWithExtraBundle(eventType, bundle, "GAEvent")
    }


}
