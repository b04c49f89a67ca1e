/*
 * Shows one match's summary screen: a header with score, team names and kits (or an embedded web
 * widget), a time or half-time line, highlight videos, live statistics and an events timeline. The
 * data comes from a `DailyMatch` object. `onViewCreated` reads the fragment arguments and may
 * reuse the host `MatchDetailActivity`'s detail to draw at once. `onResume`, pull-to-refresh and
 * the base-class hooks call `updateData`, which fetches the detail through Retrofit. The response
 * fills `matchDetail` and the latest-first `events`, and then `initViews` and `initMatchHeader`
 * run; both return early until the detail and the layout exist. Video taps need a session, and a
 * 403 from the play-URL call opens a membership prompt.
 */
package com.sysabex.gollercepte.view.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.weltato.sysabexGollerCepte.AccountAccessManager
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.TeamDetailActivity
import com.weltato.sysabexGollerCepte.adapter.AllVideosAdapter
import com.weltato.sysabexGollerCepte.adapter.AppBaseAdapter
import com.weltato.sysabexGollerCepte.component.TtsActivity
import com.weltato.sysabexGollerCepte.component.exception.NullContextException
import com.weltato.sysabexGollerCepte.fragment.helper.FragmentVisibilityListener
import com.weltato.sysabexGollerCepte.network.AuthenticationManager
import com.weltato.sysabexGollerCepte.network.api.ServiceGenerator
import com.weltato.sysabexGollerCepte.network.services.fixture.FixtureService
import com.weltato.sysabexGollerCepte.network.services.fixture.matchdetailresponse.DailyMatch
import com.weltato.sysabexGollerCepte.network.services.fixture.matchdetailresponse.LiveStatistic
import com.weltato.sysabexGollerCepte.network.services.fixture.matchdetailresponse.MatchEvent
import com.weltato.sysabexGollerCepte.network.services.fixture.matchesresponse.Team
import com.weltato.sysabexGollerCepte.network.services.video.MatchVideo
import com.weltato.sysabexGollerCepte.network.services.video.VideoService
import com.weltato.sysabexGollerCepte.service.task.APITaskManager
import com.weltato.sysabexGollerCepte.utils.ActivityUtils
import com.weltato.sysabexGollerCepte.utils.Logger
import com.weltato.sysabexGollerCepte.utils.Validate
import com.weltato.sysabexGollerCepte.utils.reformatDateString
import com.sysabex.gollercepte.interfaces.RecyclerViewItemData
import com.sysabex.gollercepte.view.activities.MatchDetailActivity
import com.sysabex.gollercepte.view.activities.PremiumPackagesActivity
import com.sysabex.gollercepte.view.activities.VideoDetailActivity
import com.sysabex.gollercepte.view.activities.startPlayerActivity
import com.sysabex.utils.SspManager
import com.sysabex.utils.containsInstance
import com.sysabex.utils.showAlert
import com.sysabex.widget.CustomSwipeToRefresh

import java.io.InputStream
import java.util.Collections

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements `FragmentVisibilityListener`, but its `onFragmentVisible` does nothing; refreshes
 * come from `onResume`, the swipe listener, `onRefreshFragment` and `onFailCreate`.
 */
class MatchEventsFragment : BaseDetailFragment(), FragmentVisibilityListener {
    /**
     * Set from the arguments in `onViewCreated` and passed to every `updateData` call; it stays
     * null if no arguments were given.
     */
    internal var matchId: String? = null
    /**
     * Horizontal manager for the video strip. It is created in `onViewCreated` and replaced in
     * `onResume` when the strip already has an adapter. Both `setVideoList` and the scroll
     * listener read it.
     */
    internal var layoutManager: LinearLayoutManager? = null
    internal var videoAdapter: AllVideosAdapter? = null
    private var matchDetail: DailyMatch? = null
    /**
     * Replaced on each successful fetch and sorted in place by `sortList`, so the list that
     * `getMatchEvents` returns is itself reordered.
     */
    internal var events: List<MatchEvent>? = null
    private var statistics: List<LiveStatistic>? = null
    var showProgress = true
    /**
     * Created only the first time the events `RecyclerView` has no adapter; later renders only
     * call its `updateData`.
     */
    private var matchEventsRvAdapter: MatchEventsRvAdapter? = null
    /**
     * Kept so that `setVideoList` can remove the previous listener before adding a new one;
     * otherwise every refresh would stack another listener.
     */
    private var videoScrollListener: RecyclerView.OnScrollListener? = null

    private val fixtureService = ServiceGenerator.createService(FixtureService::class.java)
    /**
     * Built in `onViewCreated` from the first four underscore-separated parts of the round key and
     * passed to `TeamDetailActivity`.
     */
    private var seasonHasKey: String? = null
    private val colors = ArrayList<Int>()
    /**
     * With a logged-in session, a video tap goes straight to `fetchVideoPlayURL`. Otherwise a
     * cancelable alert is shown, and its positive button closes the dialog and starts the login
     * flow from the host activity.
     */
    private val videoClickListener = AllVideosAdapter.OnVideoClickListener { videoID ->
                if (AuthenticationManager.getInstance().session.isLoggedIn) {
                    fetchVideoPlayURL(videoID)
                } else {
                    activity?.let { activity ->
                        activity.showAlert(
                            title = getString(com.sysabex.resourcemodule.R.string.info),
                            message = getString(com.sysabex.resourcemodule.R.string.login_required),
                            positiveButtonText = "Giriş Yap",
                            negativeButtonText = "Hayır",
                            positiveButtonListener = { dialog, _ ->
                                dialog.dismiss()
                                AccountAccessManager.startLogin(requireActivity())
                            },
                            isCancelable = true,
                        )
                    }
                }
            }

    /**
     * Closes one fetch's progress. If the pull-to-refresh spinner is running, the only progress is
     * the spinner, because `showProgresses` registered nothing, so it just stops the spinner.
     * Otherwise it removes one progress under `mergerName`, and only when `removeProgress` reports
     * 0 left does it render the views and header. `initViews(false)` here does not request a
     * banner.
     */
    private fun dismissProgresses(mergerName: String) {
        val swipeContainer = view?.findViewById<CustomSwipeToRefresh>(R.id.swipe_container)
        if (swipeContainer != null && swipeContainer.isRefreshing) {
            swipeContainer.isRefreshing = false
        } else {
            if (APITaskManager.getInstance().removeProgress(mergerName) == 0) {
                initViews(false)
                initMatchHeader()
            }
        }
    }

    /**
     * Registers progress before the request so that each exit of the callback can balance it
     * through `dismissProgresses`. Retrofit's Android callbacks run on the main thread, so the
     * callbacks touch views directly.
     */
    private fun fetchMatchDetails(registeredAsFavoriteMatchId: String?) {
        showProgresses(fetchMatchDetailsMerger)
        fixtureService.getMatchDetail(registeredAsFavoriteMatchId)
            .enqueue(object : Callback<DailyMatch> {
                // On a network failure the previous `matchDetail` is kept, so the render that
                // `dismissProgresses` may trigger redraws the old data.
                override fun onFailure(call: Call<DailyMatch>, throwable: Throwable) {
                    dismissProgresses(fetchMatchDetailsMerger)
                }

                override fun onResponse(call: Call<DailyMatch>, response: Response<DailyMatch>) {
                    // The fragment's view is gone, so there is nothing to draw; only the progress
                    // counter is balanced.
                    if (view?.findViewById<CustomSwipeToRefresh>(R.id.swipe_container) == null) {
                        dismissProgresses(fetchMatchDetailsMerger)
                        return
                    }
                    // An empty or unsuccessful body leaves `matchDetail` and `events` unchanged
                    // and falls through to `dismissProgresses`.
                    if (response.isSuccessful && response.body() != null) {
                        matchDetail = response.body()
                        events = matchDetail!!.getMatchEvents()
                        sortList()
                        val swipeContainer =
                            view?.findViewById<CustomSwipeToRefresh>(R.id.swipe_container)
                        // On a pull-to-refresh no progress was added (`showProgresses` returned
                        // early), so this path renders, stops the spinner and returns without
                        // touching the counter. `initViews` runs first so that `statistics` is
                        // current when `initMatchHeader` checks it.
                        if (swipeContainer != null && swipeContainer.isRefreshing) {
                            initViews(false)
                            initMatchHeader()
                            swipeContainer.isRefreshing = false
                            return
                        }
                    }
                    // The normal path, and also a refresh whose response failed; in that case
                    // `dismissProgresses` just stops the spinner.
                    dismissProgresses(fetchMatchDetailsMerger)
                }
            })
    }

    /**
     * Shows the base-class progress, asks the video service for a playable URL, and dismisses the
     * progress in both callbacks before acting on the result.
     */
    private fun fetchVideoPlayURL(videoID: String) {
        showProgress()
        val videoService = ServiceGenerator.createService(VideoService::class.java)
        val call = videoService.getVideoPlayURL(videoID)
        call.enqueue(object : Callback<MatchVideo> {
            override fun onResponse(call: Call<MatchVideo>, response: Response<MatchVideo>) {
                dismissProgress()
                // A 403 means the account may not watch the clip. A non-cancelable prompt opens
                // `PremiumPackagesActivity` for a result with request code 13.
                if (response.code() == 403) {
                    activity?.let {
                        it.showAlert(
                            title = it.resources.getString(com.sysabex.resourcemodule.R.string.membership),
                            message = it.resources.getString(com.sysabex.resourcemodule.R.string.no_sub_string2),
                            positiveButtonText = it.resources.getString(com.sysabex.resourcemodule.R.string.yes),
                            negativeButtonText = it.resources.getString(com.sysabex.resourcemodule.R.string.no),
                            positiveButtonListener = { _, _ ->
                                startActivityForResult(
                                    Intent(
                                        activity,
                                        PremiumPackagesActivity::class.java
                                    ), 13
                                )
                            },
                            isCancelable = false
                        )
                    }

                } else if (response.isSuccessful && response.body() != null) {
                    // Uses the ids, title and full URL from the response body, not the tapped
                    // item, to open the player screen.
                    val intent = VideoDetailActivity.newIntent(
                        context = context,
                        videoURL = response.body()!!.videoFullUrl,
                        videoID = response.body()!!.videoId,
                        matchId = response.body()!!.matchId,
                        videoTitle = response.body()!!.videoTitle,
                        from = "Özet"
                    )
                    startActivity(intent)
                }
            }

            override fun onFailure(call: Call<MatchVideo>, t: Throwable) {
                dismissProgress()
            }
        })
    }

    /**
     * Chooses which of `txt_minute` and `txt_half_score` to show from the status string. The
     * branches are tested in order, so `NOT_STARTED`, `FIRST_HALF` and `STOPPED` win over
     * `isCompleted`, and `isCompleted` wins over `HALF_TIME`. A null or empty status leaves both
     * views untouched.
     */
    private fun initMatchTimeHeader() {
        if (Validate.isNullOrEmpty(matchDetail!!.getStatus())) {
            return
        }
        val matchStatus = matchDetail!!.getStatus()!!
        when {
            matchStatus.equals("NOT_STARTED", ignoreCase = true) -> {
                val tvMatchTime = view?.findViewById<TextView>(R.id.txt_half_score)
                tvMatchTime?.visibility = View.VISIBLE
                // Before kickoff the half-score view holds the start date instead. It is
                // reformatted from `yyyy-MM-dd hh:mm` to `dd.MM.yyyy`, so the time of day is
                // dropped; with no start date the view shows an empty string.
                val matchTime = if (Validate.isNullOrEmpty(matchDetail!!.startDate)) "" else reformatDateString(
                    matchDetail!!.startDate,
                    "yyyy-MM-dd hh:mm",
                    "dd.MM.yyyy"
                )
                tvMatchTime?.text = matchTime
            }

            matchStatus.equals("FIRST_HALF", ignoreCase = true) -> {
                val txtMinute = view?.findViewById<TextView>(R.id.txt_minute)
                txtMinute?.visibility = View.VISIBLE
                txtMinute?.text = matchDetail!!.getMatchTime()
            }

            matchStatus.equals("STOPPED", ignoreCase = true) -> {
                val txtMinute = view?.findViewById<TextView>(R.id.txt_minute)
                txtMinute?.visibility = View.VISIBLE
                txtMinute?.text = matchDetail!!.getMatchTime()
                val scoreAtHalftime =
                    matchDetail!!.score(DailyMatch.SCORE.HALFTIME).takeIf { it.isNotEmpty() }
                if (scoreAtHalftime != null) {
                    val txtHalfScore = view?.findViewById<TextView>(R.id.txt_half_score)
                    txtHalfScore?.visibility = View.VISIBLE
                    txtHalfScore?.text = "İLK YARI: $scoreAtHalftime"
                }
            }

            matchDetail!!.isCompleted -> {
                val scoreAtHalftime =
                    matchDetail!!.score(DailyMatch.SCORE.HALFTIME).takeIf { it.isNotEmpty() }
                if (scoreAtHalftime != null) {
                    val txtHalfScore = view?.findViewById<TextView>(R.id.txt_half_score)
                    txtHalfScore?.visibility = View.VISIBLE
                    txtHalfScore?.text = "İLK YARI: $scoreAtHalftime"
                }
            }

            matchStatus.equals("HALF_TIME", ignoreCase = true) -> {
                val txtMinute = view?.findViewById<TextView>(R.id.txt_minute)
                txtMinute?.visibility = View.VISIBLE
                txtMinute?.text = "İY"
            }

            else -> {
                val txtMinute = view?.findViewById<TextView>(R.id.txt_minute)
                // Any other status shows the minute view only when `getMatchTime` is non-empty;
                // for example, "" hides it and "67" shows it.
                txtMinute?.visibility =
                    if (matchDetail!!.getMatchTime().length > 0) View.VISIBLE else View.GONE
                txtMinute?.text = matchDetail!!.getMatchTime()
                val scoreAtHalftime =
                    matchDetail!!.score(DailyMatch.SCORE.HALFTIME).takeIf { it.isNotEmpty() }
                if (scoreAtHalftime != null) {
                    val txtHalfScore = view?.findViewById<TextView>(R.id.txt_half_score)
                    txtHalfScore?.visibility = View.VISIBLE
                    txtHalfScore?.text = "İLK YARI: $scoreAtHalftime"
                }
            }
        }
    }

    /**
     * Draws the highlight strip. The outer container is looked up in the activity, not the
     * fragment view, and `requireActivity` throws if the fragment is detached. A new adapter is
     * built on every call.
     */
    private fun setVideoList(matchVideos: List<MatchVideo>) {
        requireActivity().findViewById<View>(com.sysabex.gollercepte1903.R.id.video_glob_layout).visibility = View.VISIBLE
        val videoList = view?.findViewById<RecyclerView>(R.id.video_list)
        videoList?.setHasFixedSize(true)
        videoList?.layoutManager = layoutManager

        videoAdapter =
            AllVideosAdapter(
                context,
                activity,
                matchVideos,
                view?.findViewById(R.id.video_list),
                videoClickListener,
            )

        view?.findViewById<RecyclerView>(R.id.video_list)?.adapter = videoAdapter
        // Drops the listener from an earlier call so that only one listener updates the edge
        // shadows.
        videoScrollListener?.let { videoList?.removeOnScrollListener(it) }
        videoScrollListener = object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // `findFirstVisibleItemPosition` returns an `Int`, so the elvis `return` only
                    // happens when `layoutManager` is null.
                    val firstVisibleItemIndex =
                        layoutManager?.findFirstVisibleItemPosition() ?: return
                    val lastVisibleItemIndex =
                        layoutManager?.findLastVisibleItemPosition() ?: return

                    // The left shadow shows once the first item has scrolled partly or fully out
                    // on the left, that is, when the first visible index is above 0.
                    if (firstVisibleItemIndex > 0) {
                        view?.findViewById<RelativeLayout>(R.id.allvideos_leftshadow)?.visibility =
                            View.VISIBLE
                    } else {
                        view?.findViewById<RelativeLayout>(R.id.allvideos_leftshadow)?.visibility =
                            View.GONE
                    }

                    val adapter = videoAdapter
                    // The right shadow shows while items remain beyond the last visible one. With
                    // 5 videos and index 2 last visible, 2 < 4 shows it; with index 4 visible, 4 <
                    // 4 is false and it hides.
                    if (adapter != null && lastVisibleItemIndex < adapter.itemCount - 1) {
                        view?.findViewById<RelativeLayout>(R.id.allvideos_rightshadow)?.visibility =
                            View.VISIBLE
                    } else {
                        view?.findViewById<RelativeLayout>(R.id.allvideos_rightshadow)?.visibility =
                            View.GONE
                    }
                }
            }
        videoScrollListener?.let { videoList?.addOnScrollListener(it) }
    }

    /**
     * Used when the match has no events, statistics or videos. It hides the highlights header and
     * fills the message with the match name through `String.format` and HTML parsing. It reads
     * `matchDetail!!`, so callers must have a detail loaded.
     */
    private fun showNoDataPlaceHolder() {
        view?.findViewById<ConstraintLayout>(R.id.clEmptyData)?.visibility = View.VISIBLE
        view?.findViewById<View>(R.id.match_detail_highlights_header)?.visibility = View.GONE
        val noDataText = String.format(
            getString(com.sysabex.resourcemodule.R.string.no_data_match_events),
            matchDetail!!.name
        )
        view?.findViewById<AppCompatTextView>(R.id.tv_no_data)?.text =
            Html.fromHtml(noDataText)
    }

    /**
     * During a pull-to-refresh the spinner is the only indicator, so nothing is added to
     * `APITaskManager`. This is what lets `fetchMatchDetails` skip `removeProgress` on the refresh
     * path.
     */
    private fun showProgresses(mergerName: String) {
        val swipeContainer = view?.findViewById<CustomSwipeToRefresh>(R.id.swipe_container)
        if (swipeContainer != null && swipeContainer.isRefreshing) {
            return
        }
        APITaskManager.getInstance().addProgress(activity, mergerName)
    }

    /**
     * Sorts `events` by minute, highest first. A minute that does not parse as a number, or a null
     * minute, counts as 0 and goes last. For example "90", "45+2", "12" becomes 90, 12, 45+2.
     * `Collections.sort` is stable, so equal minutes keep their server order.
     */
    private fun sortList() {
        if (!Validate.isNullOrEmpty(events)) {
            // Latest minute first
            Collections.sort(events!!) { o1, o2 ->
                (o2.getMinute()?.toFloatOrNull() ?: 0f).compareTo(o1.getMinute()?.toFloatOrNull() ?: 0f)
            }
        }
    }

    /**
     * Passes `seasonHasKey`, which is null when no round key was supplied.
     */
    private fun startTeamDetailActivity(team: Team) {
        startActivity(TeamDetailActivity.createIntent(activity, team.teamId, team.name, seasonHasKey))
    }

    /**
     * Every refresh path goes through here.
     */
    private fun updateData(analyticMatchId: String?) {
        fetchMatchDetails(analyticMatchId)
    }

    /**
     * Draws the top area either as the web widget, when `sportRadarId` is non-empty, or as the
     * native score header. It returns without drawing when there is no detail yet, no inflated web
     * view, or no events, statistics or videos.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun initMatchHeader() {
        if (matchDetail == null) {
            return
        }
        if (view?.findViewById<WebView>(R.id.wv_sport_radar) == null) {
            return
        }
        // Checks the same "nothing to show" condition as `initViews`; in that case `initViews` has
        // already put up the placeholder.
        if (Validate.isNullOrEmpty(events) && Validate.isNullOrEmpty(statistics)) {
            if (Validate.isNullOrEmpty(matchDetail!!.matchVideos)) {
                return
            }
        }
        // Once the web view has been laid out with a height, the whole method returns. A later
        // refresh therefore neither reloads the widget nor redraws the native header. While the
        // web view is GONE its height is 0, so the native header is still redrawn.
        if (view?.findViewById<WebView>(R.id.wv_sport_radar)?.height!! > 0) {
            return
        }
        // A non-empty widget id hides the native header and shows the web view; an empty or null
        // id falls through to the native header.
        matchDetail!!.sportRadarId?.let {
            if (it.isNotEmpty()) {
                view?.findViewById<View>(R.id.match_detail_highlights_header)?.visibility =
                    View.GONE
                view?.findViewById<WebView>(R.id.wv_sport_radar)?.visibility = View.VISIBLE
                // Reads the bundled `preview.html` asset whole into a buffer sized by
                // `available()` and decodes it as UTF-8.
                val inputStream: InputStream = resources.assets.open("preview.html")
                val size = inputStream.available()
                val buffer = ByteArray(size)
                inputStream.read(buffer)
                inputStream.close()

                val input = String(buffer, Charsets.UTF_8)

                // `String.replace` swaps every `MATCH_ID` token for the HTML-escaped widget id.
                val replace = input
                    .replace("MATCH_ID", TextUtils.htmlEncode(matchDetail!!.sportRadarId!!))

                view?.findViewById<WebView>(R.id.wv_sport_radar)?.apply {
                    settings.allowContentAccess = true
                    this.isClickable = true
                    this.isLongClickable = false
                    this.settings.loadsImagesAutomatically = true
                    this.settings.javaScriptEnabled = true
                    this.settings.builtInZoomControls = false
                    this.settings.displayZoomControls = false
                    this.settings.setSupportZoom(false)
                    this.settings.allowUniversalAccessFromFileURLs = false
                    loadDataWithBaseURL("file:///android_asset", replace, "text/html", "UTF-8", "")
                }
                // Skips the native header; the widget replaces it.
                return
            }
        }
        view?.findViewById<WebView>(R.id.wv_sport_radar)?.visibility = View.GONE
        view?.findViewById<View>(R.id.match_detail_highlights_header)?.visibility = View.VISIBLE
        // "-" stays for both sides before kickoff or when no score entry has type "Current". If
        // several entries match, the last one wins.
        var homeScore = "-"
        var awayScore = "-"
        if (!matchDetail!!.status!!.equals("NOT_STARTED", ignoreCase = true)) {
            if (!Validate.isNullOrEmpty(matchDetail!!.scores)) {
                for (score in matchDetail!!.scores!!) {
                    if (score.type.equals("Current", ignoreCase = true)) {
                        homeScore = score.homeTeam
                        awayScore = score.awayTeam
                    }
                }
            }
        }
        view?.findViewById<TextView>(R.id.home_txt_score)?.text = homeScore
        view?.findViewById<TextView>(R.id.away_txt_score)?.text = awayScore
        // Both teams are dereferenced with `!!`, so the detail must carry home and away teams on
        // this path.
        view?.findViewById<TextView>(R.id.txt_home_name)?.text = matchDetail!!.homeTeam!!.name
        view?.findViewById<TextView>(R.id.txt_away_name)?.text = matchDetail!!.awayTeam!!.name
        initMatchTimeHeader()

        // Picasso shows the default kit drawable until each team's `uniformUrl` loads.
        GollerCepteBaseApp.getInstance().picasso
            .load(matchDetail!!.homeTeam!!.uniformUrl)
            .placeholder(com.sysabex.resourcemodule.R.drawable.default_uniform)
            .into(view?.findViewById<ImageView>(R.id.img_home))
        GollerCepteBaseApp.getInstance().picasso
            .load(matchDetail!!.awayTeam!!.uniformUrl)
            .placeholder(com.sysabex.resourcemodule.R.drawable.default_uniform)
            .into(view?.findViewById<ImageView>(R.id.img_away))
        // The listeners read `matchDetail` when tapped, so after a refresh they open the team from
        // the current detail.
        view?.findViewById<ImageView>(R.id.img_home)?.setOnClickListener { startTeamDetailActivity(matchDetail!!.homeTeam!!) }
        view?.findViewById<ImageView>(R.id.img_away)?.setOnClickListener { startTeamDetailActivity(matchDetail!!.awayTeam!!) }
    }


    /**
     * Renders the videos, statistics and events for the current `matchDetail`. `adUpdate` requests
     * the sticky banner; the fetch callbacks pass false because `onResume` already asks for it.
     */
    fun initViews(adUpdate: Boolean) {
        if (matchDetail == null) {
            return
        }
        // Uses one statistics view as a sign that the layout is inflated; before that, or after
        // the view is destroyed, nothing is drawn.
        if (view?.findViewById<TextView>(R.id.tvHomeTeamNameStatistics) == null) {
            return
        }
        // Refreshes `statistics` from the detail so that `initMatchHeader`, which runs after this
        // in the fetch callbacks, sees current values.
        statistics = matchDetail!!.liveStatistics
        // A match with no events, no statistics and no videos gets only the placeholder. If any
        // one of them exists, the sections below are drawn and the empty ones are hidden or
        // skipped.
        if (Validate.isNullOrEmpty(events) && Validate.isNullOrEmpty(statistics)) {
            if (Validate.isNullOrEmpty(matchDetail!!.matchVideos)) {
                showNoDataPlaceHolder()
                return
            }
        }
        if (adUpdate) {
            // Requests a 320x100 sticky banner into the summary container. When the callback
            // delivers null, the container is hidden, and the view change is moved to
            // `Dispatchers.Main` first.
            SspManager.getInstance().requestStickyBanner(
                "ad.bannerMatchDetailSummarySticky",
                Size(320, 100),
                view?.findViewById(R.id.fl_match_summary_banner_container)
            ) {
                if (it == null) {
                    CoroutineScope(Dispatchers.Main).launch {
                        view?.findViewById<FrameLayout>(R.id.fl_match_summary_banner_container)?.visibility =
                            View.GONE
                    }
                }
            }
        }
        if (!Validate.isNullOrEmpty(matchDetail!!.matchVideos)) {
            setVideoList(matchDetail!!.matchVideos)
        }
        // The statistics header uses the `homeTeam` and `awayTeam` names taken from the arguments,
        // not the fetched detail.
        if (!Validate.isNullOrEmpty(statistics)) {
            view?.findViewById<TextView>(R.id.tvHomeTeamNameStatistics)?.text = homeTeam
            view?.findViewById<TextView>(R.id.tvAwayTeamNameStatistics)?.text = awayTeam
            view?.findViewById<LinearLayout>(R.id.lnrStatistics)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.statistics_shadow)?.visibility = View.VISIBLE
            view?.findViewById<ListView>(R.id.lvStatistics)?.adapter =
                StatisticsAdapter(view?.findViewById<ListView>(R.id.lvStatistics)?.context!!, statistics!!)
        } else {
            view?.findViewById<View>(R.id.statistics_shadow)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.lnrStatistics)?.visibility = View.GONE
        }
        // The events block container is looked up in the activity, like the video container.
        if (!Validate.isNullOrEmpty(events)) {
            requireActivity().findViewById<View>(com.sysabex.gollercepte1903.R.id.lin_events).visibility = View.VISIBLE
            // Only the first render with events builds the header texts, the adapter and the
            // vertical layout manager, and turns off nested scrolling on the list.
            if (view?.findViewById<RecyclerView>(R.id.rvEvents)?.adapter == null) {
                try {
                    view?.findViewById<TextView>(R.id.tvEventsHomeTeamName)?.text = homeTeam
                    view?.findViewById<TextView>(R.id.tvEventsAwayTeamName)?.text = awayTeam
                    view?.findViewById<TextView>(R.id.tvEventScore)?.text =
                        matchDetail!!.score(DailyMatch.SCORE.CURRENT)
                    // Without an attached activity no adapter is created, so the list gets a null
                    // adapter and the next render takes this branch again.
                    if (activity != null && events != null) {
                        matchEventsRvAdapter = MatchEventsRvAdapter()
                    }

                    view?.findViewById<RecyclerView>(R.id.rvEvents)?.adapter = matchEventsRvAdapter
                    view?.findViewById<RecyclerView>(R.id.rvEvents)?.layoutManager =
                        LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                    view?.findViewById<RecyclerView>(R.id.rvEvents)
                        ?.let { ViewCompat.setNestedScrollingEnabled(it, false) }

                    matchEventsRvAdapter?.updateData(events!!)

                } catch (e: NullContextException) {
                    Logger.e(e)
                    ActivityUtils.showShortToast(getString(com.sysabex.resourcemodule.R.string.error))
                }

            } else {
                // Later renders only replace the rows; the team names and `tvEventScore` keep the
                // values from the first build.
                events?.let { matchEventsRvAdapter?.updateData(it) }
            }
        }
    }

    /**
     * Inflates the summary layout without attaching it; `onViewCreated` does the wiring.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(com.sysabex.gollercepte1903.R.layout.nd_matchdetailevent, container, false)
    }

    /**
     * Base-class hook; a fetch starts only when it reports `isOK`.
     */
    override fun onFailCreate(isOK: Boolean) {
        if (isOK) {
            updateData(matchId)
        }
    }

    override fun onRefreshFragment() {
        updateData(matchId)
    }

    override fun onFragmentVisible() {

    }

    /**
     * Coming back to a fragment whose video strip already has an adapter installs a fresh
     * horizontal manager, which `setVideoList` and the scroll listener then use. Every resume,
     * including the first after `onViewCreated`, refetches the detail and asks for the banner
     * again.
     */
    override fun onResume() {
        super.onResume()
        if (view?.findViewById<RecyclerView>(R.id.video_list)?.adapter != null) {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            view?.findViewById<RecyclerView>(R.id.video_list)?.layoutManager = layoutManager
        }
        updateData(matchId)
        SspManager.getInstance().requestStickyBanner(
            "ad.bannerMatchDetailSummarySticky",
            Size(320, 100),
            view?.findViewById(R.id.fl_match_summary_banner_container)
        ) {
            if (it == null) {
                CoroutineScope(Dispatchers.Main).launch {
                    view?.findViewById<FrameLayout>(R.id.fl_match_summary_banner_container)?.visibility =
                        View.GONE
                }
            }
        }
    }

    /**
     * `ListView` adapter for the live statistics. Each row shows a statistic's type with the home
     * and away values, and rows are recycled through a tag-held holder.
     */
    internal inner class StatisticsAdapter(context: Context, listData: List<LiveStatistic>) :
        AppBaseAdapter<LiveStatistic>(context, listData) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            // Only new rows are inflated; recycled rows reuse the `ViewHolder` stored in their
            // tag.
            if (convertView == null) {
                convertView = inflater.inflate(com.sysabex.gollercepte1903.R.layout.item_statisctics, parent, false)
                convertView!!.tag = ViewHolder(convertView)
            }

            val viewHolder = convertView.tag as ViewHolder
            // `listData` is the list given to `AppBaseAdapter` at construction; a new fetch builds
            // a new adapter instead of changing this one.
            val item = listData[position]
            viewHolder.tvKey.text = item.type
            viewHolder.tvHomeValue.text = item.homeTeam
            viewHolder.tvAwayValue.text = item.awayTeam
            return convertView
        }

        /**
         * Looks up the three row text views once per inflated row.
         */
        inner class ViewHolder(itemView: View) {
            internal var tvHomeValue: TextView = itemView.findViewById(com.sysabex.gollercepte1903.R.id.tvHomeValue)
            internal var tvAwayValue: TextView = itemView.findViewById(com.sysabex.gollercepte1903.R.id.tvAwayValue)
            internal var tvKey: TextView = itemView.findViewById(com.sysabex.gollercepte1903.R.id.tvKey)
        }
    }

    /**
     * Styles the video arrows and the refresh spinner, reads the arguments, draws straight away
     * from the host activity's detail when there is one, and wires pull-to-refresh.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // `view` is a non-null parameter here, so this block always runs.
        view?.let { v ->
            view?.findViewById<ImageView>(R.id.next_video_icon_imageview)?.setColorFilter(
                ContextCompat.getColor(
                    v.context,
                    com.sysabex.resourcemodule.R.color.team_theme_main_color
                ),
                PorterDuff.Mode.SRC_ATOP
            )
            // Both arrow icons get the team theme color with `SRC_ATOP`, which tints the drawn
            // pixels and keeps the transparent ones.
            view?.findViewById<ImageView>(R.id.previous_video_icon_imageview)?.setColorFilter(
                ContextCompat.getColor(
                    v.context,
                    com.sysabex.resourcemodule.R.color.team_theme_main_color
                ),
                PorterDuff.Mode.SRC_ATOP
            )

            // Sets the four colors the refresh spinner cycles through.
            view?.findViewById<CustomSwipeToRefresh>(R.id.swipe_container)?.setColorSchemeResources(
                com.sysabex.resourcemodule.R.color.swipe_refresh_first_color,
                com.sysabex.resourcemodule.R.color.swipe_refresh_second_color,
                com.sysabex.resourcemodule.R.color.swipe_refresh_third_color,
                com.sysabex.resourcemodule.R.color.swipe_refresh_fourth_color
            )
            layoutManager = LinearLayoutManager(
                context,
                LinearLayoutManager.HORIZONTAL,
                false
            )

            colors.add(
                ContextCompat.getColor(
                    requireContext(),
                    com.sysabex.resourcemodule.R.color.graph_first
                )
            )
            colors.add(
                ContextCompat.getColor(
                    requireContext(),
                    com.sysabex.resourcemodule.R.color.graph_second
                )
            )
            // Get the arguments.
            val arguments = arguments
            // Without arguments, `matchId` stays null and no early render from the activity
            // happens.
            if (arguments != null) {
                matchId = arguments.getString(ARG_MATCH_ID)
                homeTeam = arguments.getString(ARG_HOME_TEAM_NAME)
                awayTeam = arguments.getString(ARG_AWAY_TEAM_NAME)
                val roundHashKey: String? = arguments.getString(ARG_ROUND_HASH_KEY)
                if (!Validate.isNullOrEmpty(roundHashKey)) {
                    // Splits the key on underscores and drops trailing empty parts. For example
                    // "a_b_c_d_e" gives five parts, and the next line joins the first four into
                    // "a_b_c_d". The key needs at least four parts, or `get` throws an index
                    // error.
                    val hashKey = roundHashKey?.split("_".toRegex())?.dropLastWhile { it.isEmpty() }
                        ?.toTypedArray()
                    seasonHasKey = hashKey?.get(0) + "_" + hashKey?.get(1) + "_" + hashKey?.get(2) + "_" + hashKey?.get(3)
                }

                // If we came from the match detail activity, reuse its match detail.
                val activity: Activity? = activity
                // Reusing the host activity's detail lets the tab draw before its own fetch in
                // `onResume` returns.
                if (activity is MatchDetailActivity) {
                    matchDetail = activity.matchDetail
                }

                // If we could get data from activity show them.
                if (matchDetail != null) {
                    // Statistics and sorted events are set before `initMatchHeader` runs, because
                    // its empty-data guard reads both.
                    if (matchDetail!!.liveStatistics != null) {
                        statistics = matchDetail!!.liveStatistics
                    }
                    if (!Validate.isNullOrEmpty(matchDetail!!.getMatchEvents())) {
                        events = matchDetail!!.getMatchEvents()
                        sortList()
                    }
                    initMatchHeader()
                    initViews(false)
                }
            }

            // A swipe marks the container as refreshing before fetching. That makes
            // `showProgresses` skip the global progress and sends the response through the refresh
            // branch.
            view?.findViewById<CustomSwipeToRefresh>(R.id.swipe_container)
                ?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                    override fun onRefresh() {
                        // Ignores swipes that arrive after the fragment has left its activity.
                        if (!isAdded) {
                            return
                        }
                        val swipeContainer = view?.findViewById<CustomSwipeToRefresh>(R.id.swipe_container)
                        swipeContainer?.isRefreshing = true
                        Logger.status(javaClass.simpleName + " reloaded")
                        showProgress = true
                        updateData(matchId)
                    }
                })
        }
    }

    /**
     * When this tab becomes visible inside a `TtsActivity`, the measured height of the banner
     * container is passed on as the mini player offset. The `!!` requires the view to exist at
     * that point.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        val activity: Activity? = activity
        if (isVisibleToUser) {
            if (activity is TtsActivity) {
                activity.updateMiniPlayerOffset(view?.findViewById<FrameLayout>(R.id.fl_match_summary_banner_container)!!.measuredHeight)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Turns the sorted events into rows: one row per event, plus a single separator row before the
     * first event at or before minute 45.
     */
    class MatchEventsRvAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        companion object {
            private const val ITEM_EVENT = 0
            private const val ITEM_HALF_TIME = 1
        }

        /**
         * Holds either `EventData` or `FirstHalfData`; `updateData` rebuilds it completely.
         */
        private val mRecyclerViewItems: ArrayList<RecyclerViewItemData> = ArrayList()

        private fun getItem(position: Int): RecyclerViewItemData {
            return mRecyclerViewItems.get(position)
        }

        override fun getItemCount(): Int {
            return mRecyclerViewItems.size
        }

        /**
         * Any other item type throws, so new row kinds need their own type constant and holder.
         */
        override fun getItemViewType(position: Int): Int {
            val `object` = getItem(position)
            if (`object` is EventData) {
                return ITEM_EVENT
            } else if (`object` is FirstHalfData) {
                return ITEM_HALF_TIME
            }

            throw RuntimeException(
                "No view holder associated with the position: $position make sure you defined view holders correctly"
            )
        }

        /**
         * Only event rows need binding; the separator row is static.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is EventViewHolder) {
                val `object` = getItem(position)
                holder.bindTo(`object`)
            }
        }

        /**
         * Event rows use the event item layout and the separator uses the separator layout; an
         * unknown type throws.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return when (viewType) {
                ITEM_EVENT -> EventViewHolder(
                    inflater.inflate(
                        com.sysabex.gollercepte1903.R.layout.nd_match_events_item, parent, false
                    )
                )

                ITEM_HALF_TIME -> WhistleViewHolder(
                    inflater.inflate(
                        com.sysabex.gollercepte1903.R.layout.separator_events, parent, false
                    )
                )

                else -> throw RuntimeException("Invalid view holder type!")
            }
        }

        /**
         * Holds the home (left) and away (right) name and minute views, the second-player views
         * used by substitutions, and the event icon.
         */
        class EventViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
            private val leftText: TextView = view.findViewById(com.sysabex.gollercepte1903.R.id.tvEventsHomePlayer)
            private val rightText: TextView = view.findViewById(com.sysabex.gollercepte1903.R.id.tvEventsAwayPlayer)
            private val leftTextOut: TextView = view.findViewById(com.sysabex.gollercepte1903.R.id.tvEventsHomeSecondPlayer)
            private val rightTextOut: TextView = view.findViewById(com.sysabex.gollercepte1903.R.id.tvEventsAwaySecondPlayer)
            private val txtAwayTime: TextView = view.findViewById(com.sysabex.gollercepte1903.R.id.tvEventsAwayMinute)
            private val txtHomeTime: TextView = view.findViewById(com.sysabex.gollercepte1903.R.id.tvEventsHomeMinute)
            private val imgEvent: AppCompatImageView = view.findViewById(com.sysabex.gollercepte1903.R.id.imgEvent)

            /**
             * Ignores anything but `EventData`. Team "1" (case-insensitive) is drawn on the home
             * side; every other value goes to the away side.
             */
            fun bindTo(data: RecyclerViewItemData) {
                if (data !is EventData) {
                    return
                }
                val matchEvent = data.event
                // When the event has a non-blank player id, the whole row is passed to
                // `startPlayerActivity` with that id and the `PLAYER_EVENT` label.
                matchEvent.playerId?.let {
                    if (!it.isNullOrBlank()) {
                        view.startPlayerActivity(matchEvent.playerId, PLAYER_EVENT)
                    }
                }

                // Recycled holders keep text and color from their last event, so every text is
                // cleared and the name colors are reset to grey before the new event is drawn.
                listOf(txtHomeTime, leftText, txtAwayTime, rightText, leftTextOut, rightTextOut).forEach {
                    it.text = ""
                }
                listOf(leftText, rightText).forEach {
                    it.setTextColor(ContextCompat.getColor(it.context, com.sysabex.resourcemodule.R.color.grey_event_item))
                }

                // Goals, penalties and own goals share the goal icon. Every type except
                // substitution shows the minute and name only when `playerName` is non-null, so a
                // nameless event shows just the icon. Unlisted types set no icon.
                when (matchEvent.type) {
                    MatchEvent.EventType.GOAL, MatchEvent.EventType.PENALTY, MatchEvent.EventType.OWN_GOAL -> {

                        if (matchEvent.team.equals("1", ignoreCase = true)) {
                            if (matchEvent.playerName != null) {
                                txtHomeTime.text = matchEvent.minute + "'"
                                leftText.text = matchEvent.playerName
                            }
                        } else {
                            if (matchEvent.playerName != null) {
                                txtAwayTime.text = matchEvent.minute + "'"
                                rightText.text = matchEvent.playerName
                            }
                        }
                        imgEvent.setImageResource(com.sysabex.resourcemodule.R.drawable.ic_gol)

                    }

                    // The incoming player is shown in green on the main line and the outgoing
                    // player on the second line. Each view is passed to `startPlayerActivity` with
                    // its own player id.
                    MatchEvent.EventType.SUBSTITUTION -> {
                        if (matchEvent.team.equals("1", ignoreCase = true)) {
                            leftText.run {
                                setTextColor(ContextCompat.getColor(context, com.sysabex.resourcemodule.R.color.tr_green))
                                text = matchEvent.playerInName
                                leftText.startPlayerActivity(matchEvent.playerInId, PLAYER_EVENT)
                                leftTextOut.startPlayerActivity(matchEvent.playerOutId, PLAYER_EVENT)
                            }
                            leftTextOut.apply {
                                visibility = View.VISIBLE
                                text = matchEvent.playerOutName
                            }
                        } else {
                            rightText.run {
                                setTextColor(ContextCompat.getColor(context, com.sysabex.resourcemodule.R.color.tr_green))
                                text = matchEvent.playerInName
                                rightText.startPlayerActivity(matchEvent.playerInId, PLAYER_EVENT)
                                rightTextOut.startPlayerActivity(matchEvent.playerOutId, PLAYER_EVENT)
                            }
                            rightTextOut.apply {
                                visibility = View.VISIBLE
                                text = matchEvent.playerOutName
                            }
                        }

                        // Unlike the other types, a substitution always shows its minute, even
                        // when a name is missing.
                        if (matchEvent.team.equals("1", ignoreCase = true)) {
                            txtHomeTime.text = matchEvent.minute + "'"
                        } else {
                            txtAwayTime.text = matchEvent.minute + "'"
                        }
                        imgEvent.setImageResource(com.sysabex.resourcemodule.R.drawable.ic_change)
                    }

                    MatchEvent.EventType.YELLOW -> {
                        if (matchEvent.team.equals("1", ignoreCase = true)) {
                            if (matchEvent.playerName != null) {
                                txtHomeTime.text = matchEvent.minute + "'"
                                leftText.text = matchEvent.playerName
                            }
                        } else {
                            if (matchEvent.playerName != null) {
                                txtAwayTime.text = matchEvent.minute + "'"
                                rightText.text = matchEvent.playerName
                            }
                        }
                        imgEvent.setImageResource(com.sysabex.resourcemodule.R.drawable.ic_yellow_card)
                    }

                    MatchEvent.EventType.SECOND_YELLOW -> {
                        if (matchEvent.team.equals("1", ignoreCase = true)) {
                            if (matchEvent.playerName != null) {
                                txtHomeTime.text = matchEvent.minute + "'"
                                leftText.text = matchEvent.playerName
                            }
                        } else {
                            if (matchEvent.playerName != null) {
                                txtAwayTime.text = matchEvent.minute + "'"
                                rightText.text = matchEvent.playerName
                            }
                        }
                        imgEvent.setImageResource(com.sysabex.resourcemodule.R.drawable.ic_double_yellow_red)
                    }

                    MatchEvent.EventType.RED -> {
                        if (matchEvent.team.equals("1", ignoreCase = true)) {
                            if (matchEvent.playerName != null) {
                                txtHomeTime.text = matchEvent.minute + "'"
                                leftText.text = matchEvent.playerName
                            }
                        } else {
                            if (matchEvent.playerName != null) {
                                txtAwayTime.text = matchEvent.minute + "'"
                                rightText.text = matchEvent.playerName
                            }
                        }
                        imgEvent.setImageResource(com.sysabex.resourcemodule.R.drawable.ic_red_card)
                    }

                    MatchEvent.EventType.MISSED_PENALTY -> {
                        if (matchEvent.team.equals("1", ignoreCase = true)) {
                            if (matchEvent.playerName != null) {
                                txtHomeTime.text = matchEvent.minute + "'"
                                leftText.text = matchEvent.playerName
                            }
                        } else {
                            if (matchEvent.playerName != null) {
                                txtAwayTime.text = matchEvent.minute + "'"
                                rightText.text = matchEvent.playerName
                            }
                        }
                        imgEvent.setImageResource(com.sysabex.resourcemodule.R.drawable.ic_missed_penalty)
                    }

                    else -> {}
                }
            }
        }

        class WhistleViewHolder(view: View) : RecyclerView.ViewHolder(view)

        /**
         * Marker row for the separator; it carries no data.
         */
        class FirstHalfData : RecyclerViewItemData
        /**
         * Wraps one `MatchEvent` for an event row.
         */
        class EventData(val event: MatchEvent) : RecyclerViewItemData

        /**
         * Expects events already sorted latest-first, as `sortList` leaves them. Minutes 90, 60,
         * 45, 30 give 90, 60, separator, 45, 30. If every minute is 45 or lower, the separator
         * comes first. A minute that does not parse compares as 1, meaning after 45, so it never
         * triggers the separator. `containsInstance` keeps the separator to one.
         */
        fun updateData(events: List<MatchEvent>) {
            mRecyclerViewItems.clear()
            for (event1 in events) {
                // The first-half separator goes before the first event at or before minute 45
                if ((event1.getMinute()?.toFloatOrNull()?.compareTo(45f) ?: 1) <= 0 &&
                    !mRecyclerViewItems.containsInstance(FirstHalfData::class.java)
                ) {
                    mRecyclerViewItems.add(FirstHalfData())
                }
                mRecyclerViewItems.add(EventData(event1))
            }
            notifyDataSetChanged()
        }
    }

    companion object {
        /**
         * Label passed to `startPlayerActivity` from both the event rows and the substitution
         * views.
         */
        const val PLAYER_EVENT = "Maç Detay/Özet/Önemli Anlar/ Futbolcu Detay"
        /**
         * Key under which `showProgresses` and `dismissProgresses` add and remove the fetch
         * progress in `APITaskManager`.
         */
        const val fetchMatchDetailsMerger = "fetchMatchDetailsProgressMerger"
        /**
         * Argument keys written by `getInstance` and read back in `onViewCreated`.
         */
        private const val ARG_MATCH_ID = "matchId"
        private const val ARG_HOME_TEAM_NAME = "homeName"
        private const val ARG_AWAY_TEAM_NAME = "awayName"
        private const val ARG_ROUND_HASH_KEY = "roundHashKey"

        /**
         * Creates a new instance of this fragment with the given arguments.
         * @return A new instance of MatchEventsFragment.
         */
        fun getInstance(
            matchId: String?,
            homeName: String?,
            awayName: String?,
            roundHashKey: String?,
        ): MatchEventsFragment {
            // Any of the values may be null. A null round key skips building the season key, and a
            // null match id is passed unchanged to `getMatchDetail`.
            val fragment = MatchEventsFragment()
            val args = Bundle()
            args.putString(ARG_MATCH_ID, matchId)
            args.putString(ARG_HOME_TEAM_NAME, homeName)
            args.putString(ARG_AWAY_TEAM_NAME, awayName)
            args.putString(ARG_ROUND_HASH_KEY, roundHashKey)
            fragment.arguments = args
            return fragment
        }

        var param: String? = null
    }
}
