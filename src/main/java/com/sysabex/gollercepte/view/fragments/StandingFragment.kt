/*
 * Shows a league standings table. A visit either restores the stage last chosen and stored on
 * MainActivity, or loads the tournament list and takes the first stage of the first tournament. It
 * then requests that stage's standing for the chosen filter (general, home or away). Retrofit
 * callbacks fill the leagues, standings and colors fields and rebuild the filter spinner or the
 * list. A progress entry is kept in APITaskManager under one of two task ids unless
 * pull-to-refresh already shows its own spinner. Picking another league goes through
 * LeagueListActivity and comes back with request code 12.
 */
package com.sysabex.gollercepte.view.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.alexvasilkov.gestures.GestureController
import com.alexvasilkov.gestures.State
import com.alexvasilkov.gestures.views.GestureFrameLayout
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.MainActivity
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.component.BaseFragment
import com.weltato.sysabexGollerCepte.fragment.helper.FragmentVisibilityListener
import com.weltato.sysabexGollerCepte.network.api.ServiceGenerator
import com.weltato.sysabexGollerCepte.network.services.fixture.FixtureService
import com.weltato.sysabexGollerCepte.network.services.fixture.standingresponse.ColorMap
import com.weltato.sysabexGollerCepte.network.services.fixture.standingresponse.NStanding
import com.weltato.sysabexGollerCepte.network.services.fixture.standingresponse.StandingResponse
import com.weltato.sysabexGollerCepte.network.services.fixture.tournamentsreponse.Tournament
import com.weltato.sysabexGollerCepte.service.task.APITaskManager
import com.weltato.sysabexGollerCepte.utils.PrefsEncrypted
import com.weltato.sysabexGollerCepte.utils.Validate
import com.sysabex.gollercepte.view.activities.LeagueListActivity
import com.sysabex.gollercepte.view.adapters.StandingAdapter

import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StandingFragment : BaseFragment(), FragmentVisibilityListener, SwipeRefreshLayout.OnRefreshListener {

    companion object {
        /**
         * Progress keys passed to APITaskManager.addProgress and removeProgress, so the league
         * load and the standing load are added and removed under separate ids.
         */
        const val fetchLeaguesMerger = "fetchLeaguesProgressMerger"
        const val fetchStandingMerger = "fetchStandingProgressMerger"

        fun newInstance(): StandingFragment {
            return StandingFragment()
        }
    }

    /**
     * Created once per fragment instance and used by both fetch methods.
     */
    private val fixtureService: FixtureService = ServiceGenerator.createService(FixtureService::class.java)

    //Data
    private var selectedStandingType = 0
    /**
     * The spinner position is used directly as an index here, so this order must match the entries
     * of the standing_filter array resource.
     */
    private val standingFilterType = arrayOf("general", "home", "away")
    /**
     * Color map from the last standing response; each entry's key is applied as descColor to rows
     * whose desc equals the entry's value.
     */
    private var colors: List<ColorMap>? = null

    /**
     * Stage whose standing is shown; set from the first tournament, from a LeagueListActivity
     * result or from MainActivity, and reused by refresh and filter changes.
     */
    private var currentStageHashKey: String? = null
    private var leagues: List<Tournament>? = null
    private var standings: List<NStanding>? = null

    /**
     * Swallows the first onItemSelected call, which the spinner makes for its initial selection,
     * so binding the spinner does not start a second standing request.
     */
    private var disableFilter = true

    /**
     * Set after the first league request is started, so later visits can reuse the cached list.
     */
    private var firstTimeLoadCompleted = false

    private var swipeRefreshLayout: SwipeRefreshLayout? = null


    /**
     * Undoes setShowProgresses: if a pull refresh is running, its spinner was the only indicator
     * and is stopped; otherwise the APITaskManager entry for taskId is removed.
     */
    private fun dismissProgresses(taskId: String) {
        if (swipeRefreshLayout!!.isRefreshing)
            swipeRefreshLayout!!.isRefreshing = false
        else
            APITaskManager.getInstance().removeProgress(taskId)
    }

    /**
     * With setSpinner false, only the league list and filters are set, so a stage and title
     * already shown are not replaced by the first tournament's.
     */
    private fun fetchLeagues(setSpinner: Boolean = true) {
        setShowProgresses(fetchLeaguesMerger)

        fixtureService.getAllTournaments()
                .enqueue(object : Callback<ArrayList<Tournament>> {
                    override fun onFailure(call: Call<ArrayList<Tournament>>, throwable: Throwable) {
                        dismissProgresses(fetchLeaguesMerger)
                    }

                    override fun onResponse(
                        call: Call<ArrayList<Tournament>>,
                        response: Response<ArrayList<Tournament>>
                    ) {
                        // The view may have been destroyed before the callback arrives;
                        // requireView would throw in that case.
                        if (response.body() != null && view != null) {

                            leagues = response.body()
                            // The league button was hidden in onViewCreated and is shown once
                            // there is a list to hand to LeagueListActivity.
                            requireView().findViewById<Button>(R.id.spinner_sort)?.visibility = View.VISIBLE

                            initFilters()
                            if (setSpinner)
                                initTournaments()
                        }
                        // Runs on every response, including error codes and empty bodies, so the
                        // progress never stays up.
                        dismissProgresses(fetchLeaguesMerger)
                    }
                })
    }

    private fun fetchStanding(
            stageHashKey: String?,
            standingType: String
    ) {
        setShowProgresses(fetchStandingMerger)

        // Team short name of the app, "gc" uses the general standing
        var selectedStandingType = GollerCepteBaseApp.getInstance().globals.teamNameShort.lowercase(Locale.ROOT)
        if (selectedStandingType.equals("gc", true))
            selectedStandingType = "general"

        fixtureService
                .getStageStanding(stageHashKey, selectedStandingType, standingType)
                .enqueue(object : Callback<StandingResponse> {

                    override fun onFailure(
                            call: Call<StandingResponse>,
                            t: Throwable
                    ) {
                        dismissProgresses(fetchStandingMerger)

                    }

                    override fun onResponse(
                            call: Call<StandingResponse>,
                            response: Response<StandingResponse>
                    ) {
                        // Fields stay unchanged on an unsuccessful or empty response, so the list
                        // keeps showing the previous data.
                        if (response.isSuccessful && response.body() != null && view != null) {
                            standings = response.body()!!.standingList
                            colors = response.body()!!.colorMapList

                            //Color mapping
                            if (!Validate.isNullOrEmpty(colors)) {
                                // Each ColorMap is destructured to a color key and a description
                                // value. A standing with a non-empty name whose desc matches the
                                // value, ignoring case, gets descColor = key, and a later matching
                                // entry overwrites an earlier one. Example: an entry (K,
                                // "Relegation") and a row with desc "relegation" gives that row
                                // descColor K.
                                for ((key, value) in colors!!) {
                                    for (_standing in standings!!) {
                                        if (!Validate.isNullOrEmpty(_standing.desc) && !Validate.isNullOrEmpty(_standing.name) && _standing.desc!!.equals(value!!, ignoreCase = true)) {
                                            _standing.descColor = key
                                        }
                                    }
                                }
                            }

                            initViews()
                        }
                        dismissProgresses(fetchStandingMerger)
                    }
                })
    }

    /**
     * Rebinds the filter spinner after each successful league load and restores the saved filter
     * index.
     */
    private fun initFilters() {
        if (activity == null)
            return

        val _adapter = ArrayAdapter.createFromResource(requireActivity(), com.sysabex.resourcemodule.R.array.standing_filter, com.sysabex.gollercepte1903.R.layout.nd_spinner_main_item)
        _adapter.setDropDownViewResource(com.sysabex.gollercepte1903.R.layout.nd_spinner_main_item)
        requireView().findViewById<AppCompatSpinner>(R.id.spinner_filter)?.adapter = _adapter

        requireView().findViewById<AppCompatSpinner>(R.id.spinner_filter)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapter: AdapterView<*>,
                v: View,
                position: Int,
                id: Long
            ) {
                //ilk secim
                if (disableFilter) {
                    disableFilter = false
                } else {
                    selectedStandingType = position

                    // Persisted so the next initFilters call restores the same filter.
                    PrefsEncrypted.putInt("standingType", position)
                    fetchStanding(currentStageHashKey, standingFilterType[selectedStandingType])
                }
            }

            override fun onNothingSelected(arg0: AdapterView<*>) {}
        }
        selectedStandingType = PrefsEncrypted.getInt("standingType", 0)
        // The callback this selection triggers is the one swallowed by disableFilter.
        requireView().findViewById<AppCompatSpinner>(R.id.spinner_filter)?.setSelection(selectedStandingType)
    }

    /**
     * Acts only when the first tournament's first season has a first stage with a non-empty name;
     * otherwise the title, stage and standing stay as they were.
     */
    private fun initTournaments() {
        if (!Validate.isNullOrEmpty(leagues) && leagues!![0].seasons != null && !leagues!![0].seasons!!.isEmpty() && leagues!![0].seasons!![0].stages != null && !leagues!![0].seasons!![0].stages!!.isEmpty() && !Validate.isNullOrEmpty(leagues!![0].seasons!![0].stages!![0].name)) {
            // Example: shortName "ABC", season "S1" and stage "Group" give "ABC S1 - Group". If
            // the season name contains "/" or is missing, it is left out, giving "ABC Group".
            val leagueName = leagues!![0].shortName + " " + (if (leagues!![0].seasons!![0].name?.contains("/") != false) {
                leagues!![0].seasons!![0].stages!![0].name
            } else {
                leagues!![0].seasons!![0].name + " - " + leagues!![0].seasons!![0].stages!![0].name
            })
            setLeagueName(leagueName)
            // The first stage's key becomes the current stage, so refresh and filter changes
            // reload it until another league is picked.
            currentStageHashKey = leagues!![0].seasons!![0].stages!![0].stageHashKey
            fetchStanding(currentStageHashKey, standingFilterType[selectedStandingType])
        }
    }

    /**
     * The league chooser button also serves as the title showing the current league.
     */
    private fun setLeagueName(title: String?) {
        requireView().findViewById<Button>(R.id.spinner_sort)?.text = title
    }

    /**
     * Adds a progress entry only while an activity is attached and not finishing. It is skipped
     * during a pull refresh, which matches the branch in dismissProgresses.
     */
    private fun setShowProgresses(taskId: String) {
        if (activity != null && activity != null && !activity!!.isFinishing) {
            if (!swipeRefreshLayout!!.isRefreshing) {
                APITaskManager.getInstance().addProgress(activity, taskId)
            }
        }
    }

    /**
     * Shows the list when standings are non-empty and the placeholder otherwise. The first call
     * builds a StandingAdapter with the colors and stage key of that moment; later calls pass only
     * the new standings to updateList.
     */
    fun initViews() {
        if (!Validate.isNullOrEmpty(standings)) {
            requireView().findViewById<RelativeLayout>(R.id.rlStandingContainer)?.visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.null_list_placeholder)?.visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.standing_bottom_shadow)?.visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.standing_list)?.visibility = View.VISIBLE
            val sections: MutableMap<String, List<NStanding>> = LinkedHashMap()
            sections["Standing"] = standings!!
            if (requireView().findViewById<RecyclerView>(R.id.standing_list)?.adapter == null) {
                requireView().findViewById<RecyclerView>(R.id.standing_list)?.adapter =
                    StandingAdapter(standings!!,colors.orEmpty(),currentStageHashKey?:"")
            } else {
                (requireView().findViewById<RecyclerView>(R.id.standing_list)?.adapter as StandingAdapter).updateList(
                    standings
                )
            }
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rlStandingContainer)?.visibility = View.GONE

            requireView().findViewById<RelativeLayout>(R.id.null_list_placeholder)?.visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.standing_bottom_shadow)?.visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.standing_list)?.visibility = View.GONE
        }
    }


    /**
     * Handles the LeagueListActivity result started with code 12. The "season" extra holds the
     * stage hash key, and the chosen league is copied onto MainActivity so that onFragmentVisible
     * shows it again on later visits.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 12 && data != null && data.extras != null) {
            currentStageHashKey = data.extras!!.getString("season")
            val leagueName = data.extras!!.getString("leagueName")
            val shortName = data.extras!!.getString("shortName")
            setLeagueName(leagueName)
            fetchStanding(currentStageHashKey, standingFilterType[selectedStandingType])

            val activity = activity
            if (activity != null && activity is MainActivity) {
                activity.currentLeagueStageHashKey = currentStageHashKey
                activity.currentLeagueTitle = leagueName
                activity.currentLeagueShortName = shortName
            }
        }
    }

    /**
     * Inflates the standing layout without attaching it; the views are wired in onViewCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(com.sysabex.gollercepte1903.R.layout.nd_standing, container, false)
    }

    /**
     * A recreated view gets a new spinner whose initial selection callback must be swallowed
     * again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disableFilter = true
    }

    /**
     * Loads the league list only when isOK is true.
     */
    override fun onFailCreate(isOK: Boolean) {
        if (isOK) {
            fetchLeagues()
        }
    }

    /**
     * Each visit first animates the zoom layout back to a default State, then picks between the
     * stage stored on MainActivity and the fragment's own league list.
     */
    override fun onFragmentVisible() {
        if (requireView().findViewById<GestureFrameLayout>(R.id.gesture_view) != null && requireView().findViewById<GestureFrameLayout>(R.id.gesture_view).controller != null) requireView().findViewById<GestureFrameLayout>(R.id.gesture_view).controller.animateStateTo(
            State()
        )
        val activity = activity
        if (activity != null && activity is MainActivity && !activity.currentLeagueStageHashKey.isNullOrEmpty() && !activity.currentLeagueTitle.isNullOrEmpty()) {
            currentStageHashKey = activity.currentLeagueStageHashKey
            setLeagueName(activity.currentLeagueTitle)
            fetchStanding(currentStageHashKey, standingFilterType[selectedStandingType])
            // The stored stage and title are kept; the list is still loaded so that the league
            // button and filters work.
            fetchLeagues(false)
        } else {
            // Leagues are loaded from the network on the first visit, and again while none have
            // arrived. Later visits reuse the cached list and go back to its first stage.
            if (!firstTimeLoadCompleted || Validate.isNullOrEmpty(leagues)) {
                fetchLeagues()
                firstTimeLoadCompleted = true
            } else {
                requireView().findViewById<Button>(R.id.spinner_sort)?.visibility = View.VISIBLE
                initTournaments()
            }
        }
    }

    /**
     * Reloads only when a stage is known; dismissProgresses then stops the refresh spinner when
     * the response arrives.
     */
    override fun onRefresh() {
        if (!Validate.isNullOrEmpty(currentStageHashKey) && !Validate.isNullOrEmpty(standingFilterType[selectedStandingType]))
            fetchStanding(currentStageHashKey, standingFilterType[selectedStandingType])
    }

    override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.spinner_sort)?.setVisibility(View.INVISIBLE)

        // Zoom goes up to 2x with double tap, and panning starts disabled until the state listener
        // enables it.
        val gestureLayout = requireView().findViewById<GestureFrameLayout>(R.id.gesture_view)
        val controller = gestureLayout.controller

        // Gesture ayarları yapılıyor
        controller.settings.setMaxZoom(2f)
            .setPanEnabled(false)
            .setOverzoomFactor(1f)
            .setZoomEnabled(true)
            .setDoubleTapEnabled(true)
            .setFillViewport(true)

        controller.addOnStateChangeListener(object : GestureController.OnStateChangeListener {
            override fun onStateChanged(state: State) {
                // While zoomed in (for example zoom 1.5), pull-to-refresh is off and panning is
                // on, so drags move the zoomed table; at zoom 1 this is reversed.
                swipeRefreshLayout!!.isEnabled = state.zoom <= 1f
                controller.settings.setPanEnabled(state.zoom > 1f)
            }

            override fun onStateReset(oldState: State, newState: State) {}
        })

        requireView().findViewById<GestureFrameLayout>(R.id.gesture_view)
            .setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        // Lifting or cancelling a touch animates back to the default State, so the
                        // zoom lasts only while touching. Returning false lets the touch still
                        // reach the child views.
                        controller.animateStateTo(State())
                    }
                }
                return@setOnTouchListener false
            }

        // Assigned here, after the listeners are set up; the state listener and both progress
        // helpers dereference it.
        swipeRefreshLayout = view.findViewById(com.sysabex.gollercepte1903.R.id.swipe_container)
        swipeRefreshLayout!!.setColorSchemeResources(
                com.sysabex.resourcemodule.R.color.swipe_refresh_first_color,
                com.sysabex.resourcemodule.R.color.swipe_refresh_second_color,
                com.sysabex.resourcemodule.R.color.swipe_refresh_third_color,
                com.sysabex.resourcemodule.R.color.swipe_refresh_fourth_color
        )
        // Pull-to-refresh calls onRefresh in this fragment.
        swipeRefreshLayout!!.setOnRefreshListener(this)

        //League Click
        requireView().findViewById<Button>(R.id.spinner_sort)?.setOnClickListener { v ->
            startActivityForResult(
                    LeagueListActivity.createIntent(v.context, true, leagues),
                    12
            )
        }
    }
}
