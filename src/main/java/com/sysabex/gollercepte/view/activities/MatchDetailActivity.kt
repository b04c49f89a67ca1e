/*
 * Shows the detail screen for one match. The match id comes from intent extras or from the last
 * path segment of a VIEW intent, and the match detail and comment count are then fetched with
 * Retrofit callbacks. When the detail arrives, its response handler stores it in matchDetail and
 * only then sets up the notification bell and builds the four-page pager, so the title, bell and
 * pager all wait for that callback. Tab choice, page content and comment navigation share matchId,
 * roundHashKey, activeFragId and matchDetail. Launches with from set to "push" may also request an
 * interstitial ad at the end of onCreate.
 */
package com.sysabex.gollercepte.view.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Size
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NavUtils
import androidx.core.app.TaskStackBuilder
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.component.TtsActivity
import com.weltato.sysabexGollerCepte.fragment.MatchStaffFragment
import com.weltato.sysabexGollerCepte.fragment.PushNotificationManager
import com.weltato.sysabexGollerCepte.interfaces.FragmentCommunicator
import com.weltato.sysabexGollerCepte.network.api.ServiceGenerator
import com.weltato.sysabexGollerCepte.network.services.comment.CommentCountResponse
import com.weltato.sysabexGollerCepte.network.services.comment.CommentService
import com.weltato.sysabexGollerCepte.network.services.fixture.FixtureService
import com.weltato.sysabexGollerCepte.network.services.fixture.matchdetailresponse.DailyMatch
import com.weltato.sysabexGollerCepte.network.services.obsalio.ObsalioPushTagResponse
import com.weltato.sysabexGollerCepte.utils.Logger
import com.weltato.sysabexGollerCepte.utils.PrefsEncrypted
import com.weltato.sysabexGollerCepte.utils.Validate
import com.sysabex.gollercepte.ViewModelFactory
import com.sysabex.gollercepte.view.fragments.CommentaryFragment
import com.sysabex.gollercepte.view.fragments.MatchAnalysisFragment
import com.sysabex.gollercepte.view.fragments.MatchCommentsFragment
import com.sysabex.gollercepte.view.fragments.MatchEventsFragment
import com.sysabex.gollercepte.view.fragments.NotificationRegisterFragment
import com.sysabex.gollercepte.viewmodel.CommentaryViewModel
import com.sysabex.gollercepte1903.R
import com.sysabex.utils.isOnView
import com.sysabex.utils.sendScreenViewEvent
import com.sysabex.utils.SspManager
import com.sysabex.widget.NonSwipeableViewPager
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MatchDetailActivity : TtsActivity(), FragmentCommunicator {

    private val TAG = MatchDetailActivity::class.java.name
    private var matchId: String? = null
    private var roundHashKey: String? = null
    /**
     * Index of the pager page to open for started or finished matches. It is read from the
     * "active" extra and is 0 when the extra is absent or not a number; -1 is also mapped to page
     * 0.
     */
    private var activeFragId = 0
    /**
     * Launch source from the "from" extra. The value "push" enables the interstitial check in
     * onCreate and, like VIEW intents, the parent-stack back navigation.
     */
    private var from: String? = null
    /**
     * Built once per activity instance and reused by fetchMatchDetails.
     */
    private val fixtureService = ServiceGenerator.createService(FixtureService::class.java)

    private var toolbar: Toolbar? = null
    /**
     * Last comment count received from the server; it is written right after setChatCount in the
     * count callback.
     */
    private var commentCount = 0

    internal var adapter: MyPagerAdapter? = null
    /**
     * Set only by a successful match-detail response. changeTitle dereferences it with !!, so it
     * must be non-null before that call.
     */
    var matchDetail: DailyMatch? = null
    private var homeTeam: String? = null
    private var awayTeam: String? = null
    /**
     * Compared case-insensitively against the comma-separated ad keywords in onCreate; it stays
     * empty when the extra is missing.
     */
    private var pushType = ""

    // Skips refreshing the comment count on the first resume
    private var isFirstRun = true

    /**
     * Tab titles. Their count fixes the pager's page count, and their order matches the positions
     * handled in MyPagerAdapter.getItem.
     */
    val pageTitles = arrayOf("ÖZET", "ANALİZ", "ANLATIM", "KADRO")

    /**
     * Match push tags from the remote fetch, keyed by match id. The bell is activated when this
     * map contains the current matchId.
     */
    var registeredMatchTags: HashMap<String, ArrayList<String>>? = HashMap()

    /**
     * Sets the header to "HOME - AWAY", upper-cased with Turkish rules so a dotted i becomes İ;
     * for example "ist - ank" becomes "İST - ANK". If either team or name is null or empty, the
     * text is left unchanged. It is only called from setPagerAdapter, after the detail has been
     * stored.
     */
    private fun changeTitle() {
        if (matchDetail!!.homeTeam != null) {
            if (!Validate.isNullOrEmpty(matchDetail!!.homeTeam?.name)) {
                if (matchDetail!!.awayTeam != null) {
                    if (!Validate.isNullOrEmpty(matchDetail!!.awayTeam?.name)) {
                        (matchDetail!!.homeTeam?.name + " - " + matchDetail!!.awayTeam?.name).also {
                            findViewById<TextView>(com.weltato.sysabexGollerCepte.R.id.team_name_tv).text =
                                it.uppercase(Locale("tr"))
                        }
                    }
                }
            }
        }
    }

    /**
     * Requests the comment count for this match. Nothing happens without a matchId, and failures
     * are ignored, so the previous count stays on screen.
     */
    private fun fetchCommentCount() {
        if (matchId.isNullOrEmpty()) return

        // The team short name from the app globals is lower-cased, and "gc" in any letter case is
        // sent as "general" instead.
        var tvCode = GollerCepteBaseApp.getInstance().globals.teamNameShort.lowercase(Locale.ROOT)
        if (tvCode.equals("gc", true)) tvCode = "general"

        ServiceGenerator.createService(CommentService::class.java)
            .getCommentCount("MATCH", matchId, tvCode)
            .enqueue(object : Callback<CommentCountResponse> {
                override fun onFailure(call: Call<CommentCountResponse>, t: Throwable) {
                }

                override fun onResponse(call: Call<CommentCountResponse>, response: Response<CommentCountResponse>) {
                    if (response.isSuccessful && response.body() != null)
                        // also runs after setChatCount, so the text is updated first and
                        // commentCount then holds the same value. This includes zero, which
                        // setChatCount does not display.
                        setChatCount(response.body()!!.count).also { commentCount = response.body()!!.count }
                }
            })
    }

    /**
     * Loads the match detail behind a progress indicator that is dismissed on both success and
     * failure. On a failed, non-successful or empty response nothing else changes and the pager
     * stays unbuilt.
     */
    private fun fetchMatchDetails(matchId: String?) {
        if (matchId.isNullOrEmpty()) return
        showProgress()

        fixtureService.getMatchDetail(matchId).enqueue(object : Callback<DailyMatch> {
            override fun onFailure(call: Call<DailyMatch>, t: Throwable) = dismissProgress()

            override fun onResponse(call: Call<DailyMatch>, response: Response<DailyMatch>) {
                dismissProgress()
                if (response.isSuccessful && response.body() != null) {
                    matchDetail = response.body()

                    // Keeps the roundHashKey from the intent unless the response carries a
                    // non-empty one, which then replaces it for the analysis and events pages.
                    matchDetail?.roundHashKey.takeIf { !it.isNullOrEmpty() }?.let { roundHashKey = it }
                    try {
                        Validate.isNullOrEmpty(matchDetail!!.roundHashKey)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // Stores the whole response under "detail" in PrefsEncrypted.
                    PrefsEncrypted.putJson("detail", matchDetail)
                    if (matchDetail!!.homeTeam != null) {
                        if (!Validate.isNullOrEmpty(matchDetail!!.homeTeam?.name)) {
                            // Team names used for the comments screen title in
                            // navigateToMatchComments.
                            homeTeam = matchDetail!!.homeTeam?.name
                        }
                    }
                    if (matchDetail!!.awayTeam != null) {
                        if (!Validate.isNullOrEmpty(matchDetail!!.awayTeam?.name)) {
                            awayTeam = matchDetail!!.awayTeam?.name
                        }
                    }

                    // The bell and pager are set up only here, after matchDetail is assigned, and
                    // setPagerAdapter builds the adapter just once.
                    setNotificationClick()
                    setPagerAdapter()
                }
            }
        })
    }

    /**
     * Reads extras first, then lets a VIEW intent override matchId, and finally starts both
     * network requests. Because onResume skips its first comment-count refresh, this is the only
     * count request made on creation.
     */
    @SuppressLint("HardwareIds")
    private fun handleIntent() {
        intent.extras?.let {
            matchId = it.getString("MatchId")
            pushType = it.getString("pushType", "")
            roundHashKey = it.getString("RoundHashKey")
            if (it.containsKey("active")) {
                try {
                    // A non-numeric value such as "abc" throws NumberFormatException, which is
                    // logged and resets the page index to 0.
                    it.getString("active")?.let { activeFragId = Integer.valueOf(it) }
                } catch (e: Exception) {
                    Logger.e(e)
                    activeFragId = 0
                }

            }
            if (it.containsKey("from")) from = it.getString("from")
        }
        if (intent.action == Intent.ACTION_VIEW) {
            // For a VIEW intent the match id is the text after the last slash of the data URI; for
            // example ".../match/12345" gives "12345".
            intent
                ?.data
                .toString()
                .takeIf { it.isNotEmpty() }
                ?.let { matchId = it.substringAfterLast("/") }
        }

        fetchMatchDetails(matchId)
        fetchCommentCount()
    }

    /**
     * Opens the comments screen for this match, titled "home - away". It uses matchId!!, so it
     * assumes handleIntent found an id. A screen-view event is sent only when the comesFrom extra
     * is present.
     */
    private fun navigateToMatchComments() {
        val comesFrom = intent?.extras?.getString(COMES_FROM_KEY)
        comesFrom?.let { sendScreenViewEvent("$it/Maç Detay/Yorumlar") }
        startActivity(
            CommentsActivity.newIntent(
                this@MatchDetailActivity,
                matchId!!,
                "$homeTeam - $awayTeam",
                MatchCommentsFragment.CommentSource.MATCH
            )
        )
    }

    /**
     * Shows the bell only for notifiable matches and opens the notification registration dialog on
     * tap. It does nothing until matchDetail is loaded and runs again whenever a fragment
     * detaches.
     */
    private fun setNotificationClick() {
        val match = matchDetail ?: return

        findViewById<AppCompatImageView>(com.weltato.sysabexGollerCepte.R.id.notification_bell).visibility =
            if (match.isNotifiable()) View.VISIBLE else View.GONE
        findViewById<AppCompatImageView>(com.weltato.sysabexGollerCepte.R.id.notification_bell).setOnClickListener {
            NotificationRegisterFragment.getInstance(match)
                .show(supportFragmentManager, "no")
        }
    }

    private fun setPagerAdapter() {
        // Runs only while the pager has no adapter, so repeated calls do not replace the adapter
        // or reset the selected page.
        if (findViewById<NonSwipeableViewPager>(com.weltato.sysabexGollerCepte.R.id.pager)?.adapter == null) {
            val factory = ViewModelFactory.getInstance()
            // The CommentaryViewModel is scoped to this activity and receives the match id here,
            // while CommentaryFragment is created without arguments. A detail without a match id
            // gives an empty id.
            val viewModel = ViewModelProvider(this, factory).get(CommentaryViewModel::class.java)
            viewModel.setMatchId(matchDetail?.matchId ?: "")
            matchDetail?.let {
                adapter = MyPagerAdapter(supportFragmentManager, it)
                findViewById<NonSwipeableViewPager>(com.weltato.sysabexGollerCepte.R.id.pager)?.adapter = adapter
                findViewById<NonSwipeableViewPager>(com.weltato.sysabexGollerCepte.R.id.pager)
                    ?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                        override fun onPageScrollStateChanged(state: Int) = Unit

                        override fun onPageScrolled(
                            position: Int,
                            positionOffset: Float,
                            positionOffsetPixels: Int
                        ) {
                            // Called with 0 on every scroll callback whose left page is not the
                            // first one.
                            if (position != 0) updateMiniPlayerOffset(0)
                        }

                        override fun onPageSelected(position: Int) = Unit
                    })
                changeTitle()
                // Raises the limit from the 2 set in onCreate to 4. With four pages, this keeps
                // every page's fragment alive.
                findViewById<NonSwipeableViewPager>(com.weltato.sysabexGollerCepte.R.id.pager)?.offscreenPageLimit = 4
                // Matches that have not started or are postponed open on page 1 (ANALİZ), whatever
                // activeFragId says. Other matches open on activeFragId, with -1 mapped to page 0.
                if (matchDetail?.status == "NOT_STARTED"
                    || matchDetail?.status == "POSTPONED"
                )
                    findViewById<NonSwipeableViewPager>(com.weltato.sysabexGollerCepte.R.id.pager)?.currentItem = 1
                else {
                    if (activeFragId == -1)
                        findViewById<NonSwipeableViewPager>(com.weltato.sysabexGollerCepte.R.id.pager)?.currentItem = 0
                    else
                        findViewById<NonSwipeableViewPager>(com.weltato.sysabexGollerCepte.R.id.pager)?.currentItem =
                            activeFragId
                }
            }
        }
    }

    /**
     * Recomputes paging on each event: swiping is turned off when the event falls on the sport
     * radar web view and turned back on for any other event. An IndexOutOfBoundsException from
     * dispatch is swallowed, and the event is reported as unhandled.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return try {
            /**
             * not to block touch events set to pager
             *
             * set pager swiping enabled or disabled here
             * reset when new touch event is dispatched to enable pager before control the touched view
             */

            findViewById<NonSwipeableViewPager>(com.weltato.sysabexGollerCepte.R.id.pager)?.pagingEnabled =
                !(ev != null && ev.isOnView(findViewById<WebView>(com.weltato.sysabexGollerCepte.R.id.wv_sport_radar)))

            super.dispatchTouchEvent(ev)
        } catch (e: IndexOutOfBoundsException) {
            false
        }
    }

    // Fetching registered push tags on remote to show correct notification bell icon
    fun fetchRegisteredPushTagsOnRemote() {
        // Only the three-map success callback acts. The other success callback and the failure
        // callback leave the bell as it is.
        PushNotificationManager.fetchAndSaveObsalioPushTags(this@MatchDetailActivity, object :
            PushNotificationManager.OnRemotePushTagsReceiveListener {
            override fun onSuccess(pushTagResponse: ObsalioPushTagResponse) {

            }

            override fun onSuccess(
                teams: HashMap<String, ArrayList<String>>,
                matches: HashMap<String, ArrayList<String>>,
                tvs: HashMap<String, ArrayList<String>>
            ) {
                // A non-empty map is refilled in place, so existing references see the new tags;
                // otherwise the received map object is taken over directly.
                if (!Validate.isNullOrEmpty(registeredMatchTags)) {
                    registeredMatchTags?.clear()
                    registeredMatchTags?.putAll(matches)
                } else
                    registeredMatchTags = matches

                // Activated means the current match is among the registered match tags.
                findViewById<AppCompatImageView>(com.weltato.sysabexGollerCepte.R.id.notification_bell).isActivated =
                    registeredMatchTags?.containsKey(matchId) == true

            }

            override fun onFailure(t: Throwable?) {

            }

        })
    }

    /**
     * Refreshes the bell after a child fragment, such as the registration dialog, detaches, unless
     * the activity is finishing.
     */
    override fun fragmentDetached(fragment: Fragment) {
        if (isFinishing) return

        setNotificationClick()
    }

    /**
     * Back handling goes through onTtsBackPressed. For launches that Validate.stringsEqualOrEmpty
     * treats as "push", and for VIEW intents, the activity finishes and goes to its declared
     * parent. It builds a new task with the parent stack when this activity is the task root or
     * outside the app's task. If no parent is declared, or for other launches, the default back
     * behaviour runs.
     */
    public override fun onBackPressed() {
        onTtsBackPressed {
            // or is the non-short-circuit boolean operator, so both checks are evaluated.
            if (Validate.stringsEqualOrEmpty(from, "push") or (intent.action == Intent.ACTION_VIEW)) {
                NavUtils.getParentActivityIntent(this)?.let {
                    finish()
                    if (NavUtils.shouldUpRecreateTask(this, it) || isTaskRoot) {
                        // This activity is NOT part of this app's task, so create a new task
                        // when navigating up, with a synthesized back stack.
                        TaskStackBuilder.create(this)
                            // Add all of this activity's parents to the back stack
                            .addNextIntentWithParentStack(it)
                            // Navigate up to the closest parent
                            .startActivities()
                    } else {
                        // This activity is part of this app's task, so simply
                        // navigate up to the logical parent activity.
                        NavUtils.navigateUpTo(this, it)
                    }
                    return@onTtsBackPressed
                }
            }
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_match_detail)
        findViewById<NonSwipeableViewPager>(com.weltato.sysabexGollerCepte.R.id.pager)?.offscreenPageLimit = 2

        // handleIntent starts the detail and count requests, and their callbacks update views from
        // the layout set above.
        handleIntent()
        // toolbar is the view looked up in onFindViews and stays null if that has not run.
        setSupportActionBar(toolbar)
        fetchRegisteredPushTagsOnRemote()
        findViewById<ImageView>(com.weltato.sysabexGollerCepte.R.id.back_icon).setOnClickListener { onBackPressed() }

        // The chat count area is always shown, and tapping the count opens the comments screen.
        findViewById<ConstraintLayout>(com.weltato.sysabexGollerCepte.R.id.detail_chat).visibility = View.VISIBLE

        findViewById<AppCompatTextView>(com.weltato.sysabexGollerCepte.R.id.txt_chat_count)
            .setOnClickListener { navigateToMatchComments() }

        // Interstitial flow for push launches. It stops if the placement is disabled or pushType
        // is not among its keywords; otherwise it requests an SSP interstitial and falls back to
        // the manager's own ad. The early returns end onCreate, so this block has to stay last.
        if (from == "push") {
            val advertisementManager = AdvertisementManager.getInstance()

            val isEnabled =
                advertisementManager.isEnabled("ad.interstitialMatchDetail")
            if (!isEnabled) return

            // Keywords are lower-cased, split on commas and trimmed; for example "Goal, Red" gives
            // ["goal", "red"], so pushType "GOAL" matches. A missing setting gives an empty list
            // and no ad.
            val keywords = advertisementManager
                .get("ad.interstitialMatchDetail.keywords")
                ?.toLowerCase()
                ?.split(",")
                ?.map { it.trim() } ?: listOf()
            val condition = keywords.contains(pushType.toLowerCase())

            // Push type validation
            if (!condition) return

            // Capping period, limit and interval and the ad id are read up front and passed
            // unchanged to the fallback interstitial.
            val capping = advertisementManager
                .getCappingPeriod("ad.interstitialMatchDetail")

            val cappingLimit = advertisementManager
                .getCappingLimit("ad.interstitialMatchDetail")

            val cappingInterval = advertisementManager
                .getCappingInterval("ad.interstitialMatchDetail")

            val id = advertisementManager
                .getId("ad.interstitialMatchDetail")

            SspManager.getInstance()
                    .requestInterstitial("ad.interstitialMatchDetail", Size(320, 480), applicationContext) { ad ->
                        // Without an SSP ad, show the manager's interstitial on the main thread
                        if (ad == null)
                            CoroutineScope(Dispatchers.Main).launch {
                                // The fallback receives this activity and its lifecycle along with
                                // the capping values read above.
                                advertisementManager.showInterstitialAd(
                                    "ad.interstitialMatchDetail",
                                    id,
                                    this@MatchDetailActivity,
                                    lifecycle,
                                    capping,
                                    cappingLimit,
                                    cappingInterval
                                )
                            }
                    }
        }
    }

    override fun onFindViews() {
        toolbar = findViewById(R.id.tool_bar)
    }

    override fun onFailCreate(isOK: Boolean) {

    }

    /**
     * Turns the bell off without changing registeredMatchTags, so a later remote fetch can turn it
     * back on.
     */
    fun onOnNotificationCleared() {
        findViewById<AppCompatImageView>(com.weltato.sysabexGollerCepte.R.id.notification_bell).isActivated = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // The toolbar home button uses the same push- and deep-link-aware back handling.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        // The first resume follows onCreate, where handleIntent already requested the count. Only
        // later resumes refresh it, for example after returning from the comments screen.
        if (!isFirstRun) fetchCommentCount()

        isFirstRun = false
        super.onResume()
    }

    /**
     * Zero leaves the existing text untouched. A positive count is shown as digits, and a negative
     * one clears the text.
     */
    fun setChatCount(count: Int) {
        if (count == 0) return
        findViewById<AppCompatTextView>(com.weltato.sysabexGollerCepte.R.id.txt_chat_count).text =
            if (count > 0) String.format("%d", count) else ""
    }

    /**
     * Inner class so that getItem can read the activity's roundHashKey and pageTitles. Only the
     * current page's fragment is moved to resumed.
     */
    inner class MyPagerAdapter(fm: FragmentManager, val matchDetail: DailyMatch) :
        FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int {
            return pageTitles.size
        }

        /**
         * Page 0 and any other unlisted position give the events page, 1 the analysis page, 2 the
         * commentary page and 3 the staff page. Any new tab title needs a matching case here.
         */
        override fun getItem(position: Int): Fragment {
            val fragment: Fragment
            when (position) {
                1 -> fragment = MatchAnalysisFragment.getInstance(
                    matchDetail.matchId,
                    false,
                    matchDetail.homeTeam?.name,
                    matchDetail.awayTeam?.name,
                    matchDetail.homeTeam?.teamId,
                    roundHashKey
                )
                2 -> fragment = CommentaryFragment.newInstance()
                3 -> fragment = MatchStaffFragment.getInstance(
                    matchDetail.matchId,
                    matchDetail.homeTeam?.name,
                    matchDetail.awayTeam?.name,
                    matchDetail.homeTeam?.teamId,
                    matchDetail.awayTeam?.teamId
                )
                else -> fragment = MatchEventsFragment.getInstance(
                    matchDetail.matchId,
                    matchDetail.homeTeam?.name,
                    matchDetail.awayTeam?.name,
                    roundHashKey
                )
            }
            return fragment
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return pageTitles[position]
        }
    }

    companion object {

        const val COMES_FROM_KEY = "comesFrom"

        /**
         * Starts the screen for a match, passing id, round key, source and push type as extras;
         * match.status must be non-null. A status whose lower case does not contain "completed",
         * such as "NOT_STARTED", also sends "active" = "0". A completed match sends no "active"
         * extra, so activeFragId keeps its default of 0.
         */
        fun startNewIntent(
            context: Context,
            match: DailyMatch,
            comesFrom: String? = "",
            pushType: String = ""
        ) {
            val intent = Intent(context, MatchDetailActivity::class.java).apply {
                putExtra("MatchId", match.matchId)
                putExtra("RoundHashKey", match.roundHashKey)
                putExtra(COMES_FROM_KEY, comesFrom)
                putExtra("pushType", pushType)
                if (!match.status!!.toLowerCase().contains("completed"))
                    putExtra("active", "0")
            }
            context.startActivity(intent)
        }
    }

}
