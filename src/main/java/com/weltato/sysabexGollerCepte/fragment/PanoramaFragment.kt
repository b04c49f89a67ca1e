/*
 * Shows goal and assist leader tables for one season in a pull-to-refresh screen. The season comes
 * from the league the host activity remembers, from the first tournament in the tournament list,
 * or from a pick made in LeagueListActivity. The two leadership requests run independently. Each
 * marks its own finished flag and calls prepareListData, which builds sections only once both
 * flags are set; initViews then inflates one panel per section. Each request opens a progress
 * entry under its own key, unless a pull refresh is already spinning, and closes it through
 * dismissProgresses.
 */
package com.weltato.sysabexGollerCepte.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.evvinix.sspandroidsdk.adunit.banner.SspBannerAd
import com.weltato.sysabexGollerCepte.MainActivity
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.adapter.PanoramaAdapter
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.component.BaseFragment
import com.weltato.sysabexGollerCepte.component.TtsActivity
import com.weltato.sysabexGollerCepte.fonttextview.LatoView
import com.weltato.sysabexGollerCepte.fragment.helper.FragmentVisibilityListener
import com.weltato.sysabexGollerCepte.network.api.ServiceGenerator
import com.weltato.sysabexGollerCepte.network.services.fixture.FixtureService
import com.weltato.sysabexGollerCepte.network.services.fixture.panoramaresponse.LeadershipPlayerResponse
import com.weltato.sysabexGollerCepte.network.services.fixture.panoramaresponse.PanoramaData
import com.weltato.sysabexGollerCepte.network.services.fixture.tournamentsreponse.Tournament
import com.weltato.sysabexGollerCepte.service.task.APITaskManager
import com.weltato.sysabexGollerCepte.utils.Validate
import com.sysabex.gollercepte.view.activities.LeagueListActivity
import com.sysabex.utils.SspManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PanoramaFragment : BaseFragment(), FragmentVisibilityListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Sections rebuilt on every prepareListData call; holds zero, one or two entries, goals before
     * assists.
     */
    private val panoramaData = ArrayList<PanoramaData>()
    private val fixtureService = ServiceGenerator.createService(FixtureService::class.java)
    /**
     * Set to true by both the success and failure callbacks, so a failed request still lets
     * prepareListData go ahead.
     */
    private var assistKingsServiceCallFinished = false
    private var goalKingsServiceCallFinished = false
    /**
     * Stays null until a successful response with a body arrives; a later failed or empty response
     * keeps the previous list.
     */
    private var goalKings: ArrayList<LeadershipPlayerResponse>? = null
    private var assistKings: ArrayList<LeadershipPlayerResponse>? = null
    /**
     * Key sent to both leadership requests; the same value is reused by onRefresh.
     */
    private var seasonHashKey: String?= null
    /**
     * Tournament list from getAllTournaments, used to choose a default season and handed to
     * LeagueListActivity for the picker.
     */
    private var leagues: MutableList<Tournament>?= null

    /**
     * Once true and leagues is non-empty, visible events reuse the cached list instead of
     * requesting it again.
     */
    private var firstTimeLoadCompleted = false

    companion object {
        fun newInstance(): PanoramaFragment{
            return PanoramaFragment()
        }
        /**
         * Keys pair each addProgress in setShowProgresses with the matching removeProgress in
         * dismissProgresses, one per request.
         */
        const val fetchLeaguesMerger = "fetchLeaguesProgressMerger"
        const val fetchGoalLeadershipMerger = "fetchGoalLeadershipProgressMerger"
        const val fetchAssistLeadershipMerger = "fetchAssistLeadershipProgressMerger"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.panorama, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)?.setColorSchemeResources(
            R.color.swipe_refresh_first_color,
            R.color.swipe_refresh_second_color,
            R.color.swipe_refresh_third_color,
            R.color.swipe_refresh_fourth_color)

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)?.setOnRefreshListener(this)
        requireView().findViewById<Button>(R.id.spinner_sort)?.setOnClickListener {
            // Request code 12 is the one onActivityResult checks for.
            startActivityForResult(LeagueListActivity.createIntent(it.context, false, leagues), 12)
        }
    }

    /**
     * A sticky banner is requested on every visible event; loadBanner receives the result and
     * handles a null ad.
     */
    override fun onFragmentVisible() {
        SspManager.getInstance().requestStickyBanner(
            "ad.bannerPanoramaSticky",
            Size(320, 100),
            requireView().findViewById<FrameLayout>(R.id.flPanoramaContainer)
        ) { loadBanner(it) }
        val activity = activity
        if (activity != null && activity is MainActivity){
            activity.let { mainActivity ->
                if (!mainActivity.currentLeagueShortName.isNullOrEmpty() && !mainActivity.currentLeagueTitle.isNullOrEmpty()){
                    // The stage hash key is cut at its last "_", e.g. "abc_7" becomes "abc"; a key
                    // without "_" is kept whole.
                    seasonHashKey = mainActivity.currentLeagueStageHashKey!!.substringBeforeLast("_")
                    // Drops the text from the last " - ", e.g. "Lig A - Grup B" shows "Lig A".
                    setLeagueName(mainActivity.currentLeagueTitle!!.substringBeforeLast(" - "))
                    fetchGoalLeadership(seasonHashKey)
                    fetchAssistLeadership(seasonHashKey)
                    // Passing false loads the picker list without replacing the league already
                    // chosen through the activity.
                    fetchLeagues(false)
                } else {
                    // With no remembered league, the first visible event fetches tournaments, and
                    // that fetch sets the default season through setLeagueSpinner.
                    if (firstTimeLoadCompleted && !Validate.isNullOrEmpty(leagues)) {
                        setLeagueSpinner()
                    } else {
                        fetchLeagues()
                        firstTimeLoadCompleted = true
                    }
                }

            }
        }  else {
            if (firstTimeLoadCompleted && !Validate.isNullOrEmpty(leagues)) {
                setLeagueSpinner()
            } else {
                fetchLeagues()
                firstTimeLoadCompleted = true
            }
        }
    }


    override fun onFailCreate(isOK: Boolean) = Unit

    /**
     * setSpinner decides whether the first tournament's season replaces the current selection once
     * the list arrives.
     */
    private fun fetchLeagues(setSpinner: Boolean = true){
        setShowProgresses(fetchLeaguesMerger)
        fixtureService.getAllTournaments().enqueue(object : Callback<ArrayList<Tournament>> {
            override fun onResponse(call: Call<ArrayList<Tournament>>, response: Response<ArrayList<Tournament>>) {
                if (response.body() != null){
                    // The picker button only becomes visible after a body arrives, so a failed
                    // request leaves it in its layout state.
                    leagues = response.body() as MutableList<Tournament>
                    view?.findViewById<Button>(R.id.spinner_sort)?.visibility = View.VISIBLE
                    // The view check avoids requireView inside setLeagueSpinner after the view has
                    // been destroyed.
                    if (setSpinner && view != null){
                        setLeagueSpinner()
                    }
                }
                dismissProgresses(fetchLeaguesMerger)
            }

            override fun onFailure(call: Call<ArrayList<Tournament>>, throwable: Throwable) {
                dismissProgresses(fetchLeaguesMerger)
            }
        })
    }

    private fun setLeagueName(leagueName: String?){
        requireView().findViewById<Button>(R.id.spinner_sort)?.text = leagueName
    }

    /**
     * Falls back to AdvertisementManager only when the SSP request returned no ad; a non-null ad
     * gets no handling here.
     */
    private fun loadBanner(sspBannerAd: SspBannerAd?){
        if (sspBannerAd == null) {
            CoroutineScope(Dispatchers.Main).launch {
                // The launch stops if the view has been destroyed before the coroutine runs.
                val fragmentView = view ?: return@launch
                AdvertisementManager.getInstance().showSingleBannerAd(
                    "ad.bannerPanoramaSticky", activity , fragmentView.findViewById<FrameLayout>(R.id.flPanoramaContainer)
                ) {
                    val activity = activity
                    if (activity != null && activity is TtsActivity) {
                        // Moves the activity's mini player up by the banner container's measured
                        // height so the two do not overlap.
                        activity.updateMiniPlayerOffset(
                            requireView().findViewById<FrameLayout>(R.id.flPanoramaContainer).measuredHeight
                        )
                    }
                }
            }
        }
    }

    private fun dismissProgresses(key: String) {
        val swipeContainer = view?.findViewById<SwipeRefreshLayout?>(R.id.swipe_container)
        // A pull refresh has no progress entry, so only the spinner is stopped; otherwise the
        // request's key is removed.
        if (swipeContainer?.isRefreshing == true){
            requireView().findViewById<SwipeRefreshLayout?>(R.id.swipe_container)?.isRefreshing = false
        } else {
            APITaskManager.getInstance().removeProgress(key)
        }
    }

    private fun setShowProgresses(key: String) {
        val activity1 = activity
        if (activity1 != null && !activity1.isFinishing) {
            // During a pull refresh the spinner already shows loading, so no extra progress entry
            // is added.
            if (requireView().findViewById<SwipeRefreshLayout?>(R.id.swipe_container)?.isRefreshing != true) {
                APITaskManager.getInstance().addProgress(activity, key)
            }
        }
    }

    /**
     * Uses only the first tournament, its first season and that season's first stage.
     */
    private fun setLeagueSpinner() {
        if (!Validate.isNullOrEmpty(leagues)) {
            if (!leagues!![0].seasons.isNullOrEmpty() && !leagues!![0].seasons!![0].stages.isNullOrEmpty() && !Validate.isNullOrEmpty(leagues!![0].seasons!![0].stages!![0].name)) {
                val shortName = leagues!![0].shortName
                val stageName = leagues!![0].seasons!![0].stages!![0].name
                val seasonName = leagues!![0].seasons!![0].name
                // Season names without a "/" are shown together with the stage name; a missing one
                // is left out
                val selectedLigName = if (seasonName?.contains("/") == false) {
                    "$seasonName - $stageName"
                } else {
                    stageName
                }
                // Button text is the short name, a space, then the chosen label, e.g. "ABC" and
                // "Grup" give "ABC Grup".
                setLeagueName(shortName + " " + selectedLigName)
                // This season's key is used as is, without the "_" trimming applied to stage keys
                // elsewhere.
                seasonHashKey = leagues!![0].seasons!![0].seasonHashKey
                fetchGoalLeadership(seasonHashKey)
                fetchAssistLeadership(seasonHashKey)
            }
        } else {
            // An empty list triggers fetchLeagues with setSpinner true, which calls back here once
            // tournaments load.
            fetchLeagues()
        }
    }

    private fun fetchGoalLeadership(leagueKey: String?) {
        setShowProgresses(fetchGoalLeadershipMerger)
        fixtureService.getGoalLeadership(leagueKey).enqueue(object : Callback<ArrayList<LeadershipPlayerResponse>> {
            override fun onResponse(call: Call<ArrayList<LeadershipPlayerResponse>>, response: Response<ArrayList<LeadershipPlayerResponse>>) {
                goalKingsServiceCallFinished = true
                // An unsuccessful status leaves goalKings unchanged but still counts the request
                // as finished.
                if (response.isSuccessful && response.body() != null) {
                    goalKings = response.body()
                }
                prepareListData()
                dismissProgresses(fetchGoalLeadershipMerger)
            }
            override fun onFailure(call: Call<ArrayList<LeadershipPlayerResponse>>, t: Throwable) {
                goalKingsServiceCallFinished = true
                prepareListData()
                dismissProgresses(fetchGoalLeadershipMerger)
            }
        })
    }

    private fun fetchAssistLeadership(leagueKey: String?) {
        setShowProgresses(fetchAssistLeadershipMerger)
        fixtureService.getAssistLeadership(leagueKey).enqueue(object : Callback<ArrayList<LeadershipPlayerResponse>> {
            override fun onResponse(call: Call<ArrayList<LeadershipPlayerResponse>>, response: Response<ArrayList<LeadershipPlayerResponse>>) {
                assistKingsServiceCallFinished = true
                if (response.isSuccessful && response.body() != null) {
                    assistKings = response.body()
                }
                prepareListData()
                dismissProgresses(fetchAssistLeadershipMerger)
            }
            override fun onFailure(call: Call<ArrayList<LeadershipPlayerResponse>>, t: Throwable) {
                assistKingsServiceCallFinished = true
                prepareListData()
                dismissProgresses(fetchAssistLeadershipMerger)
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun initViews() {
        if (panoramaData.isNotEmpty()) {
            requireView().findViewById<RelativeLayout>(R.id.null_list_placeholder)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.panorama_cont)?.visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.shadow)?.visibility = View.VISIBLE
            // Old panels are removed first so that repeated rebuilds do not stack duplicate
            // sections.
            requireView().findViewById<LinearLayout>(R.id.panorama_cont)?.removeAllViews()
            for (data in panoramaData){
                // With no context the inflater and newView are null, and that section is skipped.
                val vi = context?.let { LayoutInflater.from(context) }
                val newView = vi?.inflate(R.layout.panorama_container, null)
                newView?.findViewById<LatoView?>(R.id.panorama_head_title)?.text = data.titleName
                // The column label joins the section's columnName with a fixed suffix, e.g. "Gol"
                // gives "Gol Sayısı".
                newView?.findViewById<LatoView?>(com.sysabex.gollercepte1903.R.id.panorama_item_goal_asist)?.text = "${ data.columnName } Sayısı"
                newView?.findViewById<RecyclerView?>(R.id.panoama_listview)?.adapter = PanoramaAdapter(data.leadershipData)
                newView?.findViewById<RecyclerView?>(R.id.panoama_listview)?.setHasFixedSize(false)
                newView?.findViewById<RecyclerView?>(R.id.panoama_listview)?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                // Nested scrolling is off so each list scrolls with the outer screen instead of on
                // its own.
                newView?.findViewById<RecyclerView?>(R.id.panoama_listview)?.isNestedScrollingEnabled = false
                if (newView != null){
                    requireView().findViewById<LinearLayout>(R.id.panorama_cont)?.addView(newView)
                }
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.panorama_cont)?.visibility = View.GONE
            requireView().findViewById<View>(R.id.shadow)?.visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.null_list_placeholder)?.visibility = View.VISIBLE
        }
    }

    /**
     * Called by both leadership callbacks; the first one to finish only clears the list, and the
     * second builds it.
     */
    private fun prepareListData() {
        panoramaData.clear()
        if (assistKingsServiceCallFinished && goalKingsServiceCallFinished) {
            // When both lists are empty, the method returns before initViews, so the panels or
            // placeholder already on screen stay as they are.
            if (Validate.isNullOrEmpty(goalKings) && Validate.isNullOrEmpty(assistKings)) {
                return
            }
            if (!Validate.isNullOrEmpty(goalKings)) {
                panoramaData.add(PanoramaData("Gol Krallığı", "Gol", "", goalKings))
            }
            if (!Validate.isNullOrEmpty(assistKings)) {
                panoramaData.add(PanoramaData("Asist Krallığı", "Asist", "", assistKings))
            }
            // Callbacks can arrive after the view is gone; data is still prepared, but the views
            // are not touched.
            if (view != null) initViews()
        }
    }

    /**
     * Applies the league picked in LeagueListActivity and saves it in MainActivity so later
     * visible events reuse it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Check which request we're responding to
        if (requestCode == 12) {
            if (data != null && data.extras != null) {
                val selectedLigName: String? = data.extras!!.getString("leagueName")
                val selectedLig: String? = data.extras!!.getString("season")
                val shortName = data.extras!!.getString("shortName")
                // The chosen stage key is cut at its last "_" before the requests run, as in
                // onFragmentVisible.
                this@PanoramaFragment.seasonHashKey = selectedLig?.substringBeforeLast("_")
                fetchGoalLeadership(seasonHashKey)
                fetchAssistLeadership(seasonHashKey)
                setLeagueName(selectedLigName)
                val activity = activity
                if (activity != null && activity is MainActivity){
                    activity.let {
                        // The untrimmed key is stored, because onFragmentVisible does its own
                        // trimming when it reads it back.
                        it.currentLeagueStageHashKey = selectedLig
                        it.currentLeagueTitle = selectedLigName
                        it.currentLeagueShortName = shortName
                    }
                }
            }
        }

    }

    /**
     * Re-runs both leadership requests with the current key; before any season is chosen, that key
     * is still null.
     */
    override fun onRefresh() {
        try {
            fetchGoalLeadership(seasonHashKey)
            fetchAssistLeadership(seasonHashKey)
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

}
