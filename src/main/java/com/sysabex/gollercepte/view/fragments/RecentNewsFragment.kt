/*
 * Shows a paged news list for the selected team, together with an upcoming-matches header, story
 * videos and a sticky banner ad, and keeps the first live match current over a server-sent event
 * stream. The fragment shares an activity-scoped NewsViewModel: fetchYaaniNews asks it for a page,
 * the list observer stores the result, and the isLoading observer either fetches another page or
 * hands the de-duplicated list to RecentNewsRVAdapter. Paging depends on pageCount and the stored
 * "YaaniNewsFlag" preference, which refresh, view creation and source selection reset to false.
 * Opening a live match from the adapter starts the stream and a one-minute ticker, and pause, stop
 * and view destruction close both.
 */
package com.sysabex.gollercepte.view.fragments

import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.evvinix.sspandroidsdk.adunit.banner.SspBannerAd
import com.weltato.sysabexGollerCepte.AccountAccessManager
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.MainActivity
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.adapter.RecentNewsRVAdapter
import com.weltato.sysabexGollerCepte.adapter.UpcomingMatchRVAdapter
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.component.BaseFragment
import com.weltato.sysabexGollerCepte.component.TtsActivity
import com.weltato.sysabexGollerCepte.network.services.fixture.matchdetailresponse.DailyMatch
import com.weltato.sysabexGollerCepte.network.services.fixture.upcomingmatchesresponse.UpcomingMatches
import com.weltato.sysabexGollerCepte.network.services.news.yaaniresponse.YaaniNews
import com.weltato.sysabexGollerCepte.network.services.video.StoryVideoRow
import com.weltato.sysabexGollerCepte.network.sse.SseConnectionController
import com.weltato.sysabexGollerCepte.network.sse.oksse.ServerSentEvent
import com.weltato.sysabexGollerCepte.service.task.APITaskManager
import com.weltato.sysabexGollerCepte.utils.Constants
import com.weltato.sysabexGollerCepte.utils.Logger
import com.weltato.sysabexGollerCepte.utils.PrefsEncrypted
import com.sysabex.gollercepte.ViewModelFactory
import com.sysabex.gollercepte.data.PushDataSource
import com.sysabex.gollercepte.view.adapters.StoryVideoAdapter
import com.sysabex.gollercepte.viewmodel.NewsViewModel
import com.sysabex.utils.SspManager
import com.sysabex.widget.LoadMoreRecyclerView
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.Request
import okhttp3.Response

//Son Dakika
class RecentNewsFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener,
    LoadMoreRecyclerView.OnLoadMoreListener,
    UpcomingMatchRVAdapter.OnCurrentLiveMatchOpenListener,
    RecentNewsRVAdapter.OnNewsTeamSelectionListener,
    StoryVideoAdapter.OnLoginClickedListener {
    /**
     * Latest page list from the view model, null until the first emission; the isLoading observer
     * treats null, or fewer than 4 items, as a reason to fetch the next page.
     */
    private var yaaniNewsListAdap: ArrayList<YaaniNews>? = null
    private var mRecentNewsRVAdapter: RecentNewsRVAdapter? = null
    /**
     * 1-based page number sent with each news request; onLoadMore advances it, and onRefresh and
     * newsSourceSelected set it back to 1.
     */
    private var pageCount: Int = 1
    /**
     * Scoped to the host activity in onCreate, so the same instance survives this fragment's view
     * being recreated.
     */
    private var mModel: NewsViewModel? = null
    /**
     * Last upcoming-matches value from the view model; the stream and the minute ticker change its
     * first live match in place and push it to the adapter again.
     */
    private var upcomingMatches: UpcomingMatches? = null
    private var gson: Gson? = null
    private var sse: ServerSentEvent? = null
    /**
     * Set when a stream is opened and cleared only in the listener's onClosed, so another
     * match-open is ignored until the old connection reports closed.
     */
    private var isSseRegistered: Boolean = false
    /**
     * Marks that a retry error happened, so that onClosed reloads the upcoming matches through the
     * view model.
     */
    private var isOnRetryError: Boolean = false
    /**
     * Retry attempts since the last received message; onMessage resets it to 0.
     */
    private var sseTrialCount: Int = 0
    /**
     * Keeps the minute ticker from being posted twice; stopTimer clears it.
     */
    private var isTimerStarted: Boolean = false
    private var storyVideos: List<StoryVideoRow>? = null

    //Banner reklamları için değişkenler
    private var bannerCount = 0

    /**
     * Runs after onViewCreated. The observers registered there only deliver once the view
     * lifecycle is started, and by then the adapter, the vertical layout manager and the load-more
     * listener set here are attached.
     */
    @Deprecated("Deprecated in Java")
    public override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mRecentNewsRVAdapter = RecentNewsRVAdapter(this@RecentNewsFragment, this, this)
        val linearLayoutManager = LinearLayoutManager(requireActivity())
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        requireView().findViewById<LoadMoreRecyclerView>(R.id.rv_recent_news)
            ?.setLayoutManager(linearLayoutManager)
        requireView().findViewById<LoadMoreRecyclerView>(R.id.rv_recent_news)
            ?.setAdapter(mRecentNewsRVAdapter)
        requireView().findViewById<LoadMoreRecyclerView>(R.id.rv_recent_news)
            ?.setOnLoadMoreListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // activity?.run yields null when the fragment has no activity, which leaves mModel null.
        mModel = activity?.run {
            ViewModelProvider(this, ViewModelFactory.getInstance()).get(
                NewsViewModel::class.java
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(com.sysabex.gollercepte1903.R.layout.fragment_recent_news, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The stream is closed here as well as in onPause and onStop; each call closes the current
        // connection and cancels the minute ticker.
        unregisterSse()
    }

    override fun onLoadMore() {
        // Pages further only while the "YaaniNewsFlag" preference is false; for example, with
        // pageCount 2 a load-more request fetches page 3.
        if (!PrefsEncrypted.getBoolean("YaaniNewsFlag", false)) {
            pageCount += 1
            fetchYaaniNews()
        }
    }

    override fun onNewsTeamSelection() {
        // A team change made in the adapter reloads everything from page 1.
        onRefresh()
    }

    override fun onCurrentMatchOpen(currentMatch: DailyMatch) {
        // Called when the adapter opens a current live match; it starts that match's stream unless
        // one is already registered.
        registerSseUpcomingMatches(currentMatch)
    }

    override fun onLoginClicked() {
        AccountAccessManager.startLogin(requireActivity())
    }

    override fun onPause() {
        super.onPause()
        unregisterSse()
    }

    override fun onRefresh() {
        // Clears the load-more view's remembered previous item before paging restarts at 1. It
        // then reloads news, matches and story videos, plus the activity's unread push inbox
        // count.
        requireView().findViewById<LoadMoreRecyclerView>(R.id.rv_recent_news)?.resetPrevItem()
        PrefsEncrypted.putBoolean("YaaniNewsFlag", false)
        pageCount = 1

        fetchYaaniNews()
        mModel?.getUpcomingMatches()
        mModel?.getStoryVideos()
        (activity as? MainActivity)?.pushViewModel?.fetchInboxCount(PushDataSource.PushStatus.UNREAD)
    }

    override fun onFailCreate(isOK: Boolean) {
    }

    override fun onResume() {
        super.onResume()
        // Kaynak seçimi değişmişse haber listesini yeniden getir
        if (sourceSelectionFlag) {
            // newsSourceSelected resets paging and clears the companion flag, so this reload
            // happens once per source change.
            newsSourceSelected()
            fetchYaaniNews()
        }
        // Matches and story videos are requested again on every resume, after the optional news
        // reload.
        if (activity == null) return
        mModel?.getUpcomingMatches()
        mModel?.getStoryVideos()

        //Reklam servisi yapılandırması değişmiş mi?
        if (PrefsEncrypted.getBoolean(KEY_AD_CONFIG_CHANGE, false)) {
            loadBanner()
            // The key is removed after loading, so the banner is rebuilt only once per
            // configuration change.
            PrefsEncrypted.remove(KEY_AD_CONFIG_CHANGE)
        }
    }

    override fun onStop() {
        super.onStop()
        unregisterSse()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container).setColorSchemeResources(
            com.sysabex.resourcemodule.R.color.swipe_refresh_first_color,
            com.sysabex.resourcemodule.R.color.swipe_refresh_second_color,
            com.sysabex.resourcemodule.R.color.swipe_refresh_third_color,
            com.sysabex.resourcemodule.R.color.swipe_refresh_fourth_color
        )
        // Each new view starts with paging enabled.
        PrefsEncrypted.putBoolean("YaaniNewsFlag", false)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container).setOnRefreshListener(this)

        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed and
        // are added again for each new view.
        mModel?.let { model ->
            model.yaaniNewsList.observe(viewLifecycleOwner) { list ->
                if (list == null) return@observe
                // Ends whichever loading indicator is showing: the swipe spinner after a
                // pull-to-refresh, otherwise the progress registered under the fetchYaaniNewsList
                // tag.
                if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container) != null &&
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing
                ) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)?.isRefreshing =
                        false
                } else {
                    dismissProgresses(fetchYaaniNewsList)
                }
                yaaniNewsListAdap = list
                // Number of banner slots for a list of this size under the "ad.bannerNewsList"
                // key, recomputed for each emitted list.
                bannerCount = AdvertisementManager.getInstance().getBannerCountForList(
                    "ad.bannerNewsList",
                    yaaniNewsListAdap!!.size
                )
                // Releases the load-more view so that it can trigger the next page.
                requireView().findViewById<LoadMoreRecyclerView>(R.id.rv_recent_news)
                    ?.onLoadMoreComplete()
            }
            model.upcomingMatchesLiveData.observe(viewLifecycleOwner) { upcomingMatches ->
                if (upcomingMatches == null) return@observe
                this@RecentNewsFragment.upcomingMatches = upcomingMatches
            }
            // Unlike the other two observers, this one stores a null video list as well; it then
            // reaches the adapter as a null array.
            model.storyVideosLiveData.observe(viewLifecycleOwner) { storyVideos ->
                this@RecentNewsFragment.storyVideos = storyVideos
            }
            model.isLoading.observe(viewLifecycleOwner) { isLoading ->

                if (isLoading) {
                    showProgress()
                } else {
                    // Decides between fetching another page and drawing. With the flag set,
                    // whatever is stored is drawn. A null list, a list under 4 items, or newsLoad
                    // being true calls onLoadMore and skips drawing. For example, a first page of
                    // 3 items with pageCount 1 requests page 2 instead of being shown.
                    when {
                        // Bayrak açıkken daha fazla yükleme yapılmaz
                        PrefsEncrypted.getBoolean("YaaniNewsFlag", false) -> {
                        }
                        yaaniNewsListAdap == null -> {
                            onLoadMore()
                            return@observe
                        }
                        yaaniNewsListAdap!!.size < 4 || model.newsLoad.value == true -> {
                            onLoadMore()
                            return@observe
                        }
                    }
                    // Keeps the first item for each url in list order; items with a null url
                    // collapse to one, since the set accepts null once.
                    val list = yaaniNewsListAdap?.let {
                        val set = HashSet<String?>()
                        val distinctArray = ArrayList<YaaniNews>()

                        for (item in it) {
                            if (set.add(item?.url)) distinctArray.add(item)
                        }
                        distinctArray
                    }
                    // Videos and matches are whatever the other observers last stored, and either
                    // may still be null here.
                    mRecentNewsRVAdapter?.matchVideos = storyVideos?.toTypedArray()
                    mRecentNewsRVAdapter?.updateData(
                        upcomingMatches,
                        list
                    )
                    // A null or empty list clears both backgrounds and shows the no-data view;
                    // otherwise the list colours return and the no-data view is hidden.
                    if (yaaniNewsListAdap == null || yaaniNewsListAdap?.size == 0) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)
                            .setBackgroundColor(0)
                        requireView().findViewById<LoadMoreRecyclerView>(R.id.rv_recent_news)
                            .setBackgroundColor(0)
                        requireView().findViewById<View>(R.id.item_nodata)
                            .visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)
                            .setBackgroundColor(
                                resources.getColor(com.sysabex.resourcemodule.R.color.tr_white)
                            )
                        requireView().findViewById<LoadMoreRecyclerView>(R.id.rv_recent_news)
                            .setBackgroundColor(
                                resources.getColor(com.sysabex.resourcemodule.R.color.white)
                            )
                        requireView().findViewById<View>(R.id.item_nodata)
                            .visibility =
                            View.GONE
                    }
                    dismissProgress()
                }

            }
        }

        // Initial load of the current page and of the sticky banner for this view.
        fetchYaaniNews()
        loadBanner()
    }

    /**
     * Stops the swipe spinner if it is running, and always removes the APITaskManager progress
     * registered under mergeTag.
     */
    private fun dismissProgresses(mergeTag: String) {
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container) != null &&
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing
        ) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)?.isRefreshing =
                false
        }
        APITaskManager.getInstance().removeProgress(mergeTag)
    }

    private fun fetchYaaniNews() {
        // The team defaults to the app's short team name in lower case, and a stored "newsTeam"
        // preference overrides it.
        val defaultTeam = GollerCepteBaseApp.getInstance().globals.teamNameShort.lowercase(Locale.getDefault())
        val selectedTeam =
            PrefsEncrypted.getString("newsTeam", defaultTeam)
        // mModel!! throws if onCreate ran without an activity.
        mModel!!.fetchYaaniNewsList(
            selectedTeam,
            pageCount
        )
    }

    private fun loadBanner() {
        // The mini player offset is reset to 0 before the request, and it is raised to the
        // container height only when the fallback banner is shown.
        if (activity is TtsActivity) (activity as TtsActivity).updateMiniPlayerOffset(0)

        SspManager.instance.requestStickyBanner(
            "ad.bannerNewsSticky",
            Size(320, 100),
            requireView().findViewById(R.id.flRecentNewsBannerContainer)
        ) { sspBannerAd: SspBannerAd? ->
            if (sspBannerAd == null) {

                // SSP banner reklamı gösterilemediğinde tekli banner reklamı gösterilir.
                CoroutineScope(Dispatchers.Main).launch {
                    // Returns if the fragment's view is gone by the time the fallback runs; the
                    // container is looked up again on that current view.
                    val bannerView = view ?: return@launch
                    AdvertisementManager.getInstance().showSingleBannerAd(
                        "ad.bannerNewsSticky",
                        activity, bannerView.findViewById(R.id.flRecentNewsBannerContainer)
                    ) {
                        // The offset uses the container's measuredHeight, read after the fallback
                        // ad is shown.
                        if (activity is TtsActivity) (activity as TtsActivity)
                            .updateMiniPlayerOffset(
                                bannerView.findViewById<FrameLayout>(R.id.flRecentNewsBannerContainer).measuredHeight
                            )
                    }
                }
            }
        }
    }

    /**
     * Guards run in order: an existing stream wins, a null matchId closes any stream and the
     * ticker, and a match marked not streamable is skipped, while a null isStreamable goes on to
     * connect.
     */
    private fun registerSseUpcomingMatches(match: DailyMatch) {
        if (isSseRegistered) {
            return
        } else if (match.matchId == null) {
            unregisterSse()
            stopTimer()
            return
        } else if (match.isStreamable == false) {
            return
        }

        if (gson == null) {
            gson = Gson()
        }

        // The flag is set before connecting, so a second open during connection is ignored; the
        // ticker is posted only if stopTimer has not left it stopped.
        isSseRegistered = true
        if (!isTimerStarted) {
            startUpdateTimer()
            isTimerStarted = true
        }
        // The stream URL ends with the match id; for example, matchId "123" gives
        // fixture-stream/match-by-id/123 after the stream base URL.
        sse = SseConnectionController.connectSse(Constants.STREAM_BASE_URL + "fixture-stream/match-by-id/" + match.matchId, object :
            ServerSentEvent.Listener {
            override fun onOpen(sse: ServerSentEvent, response: Response) {
                Logger.d("onOpen: ", TAG)
            }

            override fun onMessage(sse: ServerSentEvent?, s: String?, event: String?, message: String?) {
                // Any received message restarts the retry count.
                sseTrialCount = 0
                // Parsing and adapter updates run on the UI thread; if the activity is gone, the
                // message is dropped.
                activity?.runOnUiThread(Runnable {
                    try {
                        val liveMatch = gson!!.fromJson(message, DailyMatch::class.java)
                        Logger.d("Upcomming Match Stream onMessage: $message", TAG)
                        // A parsed matchId of 0 is ignored; a null or non-numeric id throws and
                        // ends in the catch below, as does malformed JSON.
                        if (java.lang.Long.parseLong(liveMatch.matchId!!) == 0L) return@Runnable
                        updateCurrentMatch(liveMatch)
                        // Only the scores and status of the first live match change, and the whole
                        // upcomingMatches object is pushed again so the adapter redraws it.
                        if (upcomingMatches != null) mRecentNewsRVAdapter?.setUpcomingMatches(
                            upcomingMatches!!
                        )
                        // A completed match closes the stream and stops the ticker.
                        if (liveMatch.isCompleted) {
                            unregisterSse()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                })
            }

            override fun onComment(sse: ServerSentEvent, comment: String) {
                Logger.d("onComment: ", TAG)
            }

            override fun onRetryTime(sse: ServerSentEvent, milliseconds: Long): Boolean {
                Logger.d("onRetryTime: ", TAG)
                return false
            }

            override fun onRetryError(
                sse: ServerSentEvent,
                throwable: Throwable,
                response: Response?
            ): Boolean {
                Logger.d("onRetryError: ", TAG)
                // Counts up to 5 failures since the last message, and the log shows how many
                // remain. Both paths return false, so the count affects only the logging and
                // isOnRetryError.
                if (sseTrialCount <= 4) { // Toplam deneme 5 kez
                    sseTrialCount++
                    Logger.d(
                        "onRetryError: " + (5 - sseTrialCount) + " kez daha dene",
                        TAG
                    )
                    isOnRetryError = true
                    return false
                }
                return false
            }

            override fun onPreRetry(sse: ServerSentEvent, originalRequest: Request): Request? {
                Logger.d("onPreRetry: ", TAG)
                return null
            }

            override fun onClosed(sse: ServerSentEvent) {
                Logger.d("onClosed: ", TAG)
                // After a retry error the matches are reloaded from the view model.
                // isSseRegistered is always cleared, so a later match-open can reconnect.
                if (isOnRetryError) {
                    mModel?.getUpcomingMatches()
                    isOnRetryError = false
                }
                isSseRegistered = false
            }
        })
    }

    private fun startUpdateTimer() {
        // Schedules one tick 60,000 ms ahead; each tick reschedules itself, giving one tick per
        // minute until stopTimer removes it.
        handler.postDelayed(updateRemainingTimeRunnable, 1000 * 60)
    }

    private fun stopTimer() {
        isTimerStarted = false
        handler.removeCallbacks(updateRemainingTimeRunnable)
    }

    private fun unregisterSse() {
        sse?.close()
        stopTimer()
    }

    /**
     * Each tick adds one to the first live match's minutes, for example 45 becomes 46, and pushes
     * the matches to the adapter. With no matches, or no live matches, it returns without
     * rescheduling, so ticking ends there.
     */
    private val updateRemainingTimeRunnable: Runnable = Runnable {
        if (upcomingMatches == null) return@Runnable
        if (upcomingMatches?.liveMatches == null || upcomingMatches?.liveMatches?.isEmpty() == true) return@Runnable
        upcomingMatches?.liveMatches?.get(0)?.let { match ->
            match.minutes = match.minutes + 1
        }

        mRecentNewsRVAdapter?.setUpcomingMatches(upcomingMatches!!)
        startUpdateTimer()
    }

    /**
     * Copies only scores and status into the first live match, whatever its id; the minute count
     * is left to the ticker.
     */
    private fun updateCurrentMatch(match: DailyMatch) {
        if (upcomingMatches == null) {
            return
        }
        if (upcomingMatches?.liveMatches == null || upcomingMatches?.liveMatches?.isEmpty() == true) return
        upcomingMatches?.liveMatches?.get(0)?.let {
            it.scores = match.scores
            it.status = match.status
        }

    }


    private fun checkLoginState() {
        // Waits one second on GlobalScope, which is not bound to this fragment, then asks a
        // MainActivity that is not finishing to check the login state.
        GlobalScope.launch {
            delay(1000)
            if (isActive) {
                activity?.let { activity ->
                    if (activity is MainActivity && !activity.isFinishing) {
                        activity.checkLoginState()
                    }
                }
            }
        }
    }

    /**
     * Resets paging to page 1 and clears the shared selection flag; the caller still has to fetch
     * news, as onResume does.
     */
    fun newsSourceSelected() {
        PrefsEncrypted.putBoolean("YaaniNewsFlag", false)
        pageCount = 1
        sourceSelectionFlag = false
    }


    companion object {

        fun newInstance(): RecentNewsFragment {
            return RecentNewsFragment()
        }

        /**
         * Preference key that, when true, makes onResume reload the banner once and then remove
         * the key.
         */
        const val KEY_AD_CONFIG_CHANGE = "keyAdConfigChanged"
        const val KEY_MULTIPLE_TEAM = "keyMultipleTeamSettingsChanged"

        /**
         * Progress tag removed by dismissProgresses when a news list arrives without a
         * pull-to-refresh running.
         */
        const val fetchYaaniNewsList = "fetchYaaniNewsList"
        const val fetchNewsProgressMerger = "fetchNewsProgressMerger"

        /**
         * Shared by every instance; when true at resume, the news list is reset to page 1 and
         * fetched again.
         */
        var sourceSelectionFlag: Boolean = false

        const val TAG = "RecentNewsFragment"
    }
}
