/*
 * Shows a fixture page whose matches are grouped by day, with derby matches shown in a group of
 * their own. Matches come either from a list passed to newInstance or from
 * FixtureService.getMatches with a round key. fetchWeeklyMatches takes the derbies out of
 * fixtureMatches, and initViews groups both lists by date and passes them to MatchesAdapter.
 * initViews runs straight away only when the base class already holds registeredMatchTags.
 * Otherwise the tags are fetched first, and onPushSuccess draws the page once matches are present.
 * Progress is tracked in APITaskManager under two tag strings and cleared on both success and
 * failure, with the swipe-refresh spinner standing in for it during a pull.
 */
package com.weltato.sysabexGollerCepte.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.network.api.ServiceGenerator
import com.weltato.sysabexGollerCepte.network.services.fixture.FixtureService
import com.weltato.sysabexGollerCepte.network.services.fixture.matchdetailresponse.DailyMatch
import com.weltato.sysabexGollerCepte.service.task.APITaskManager
import com.weltato.sysabexGollerCepte.utils.Validate
import com.sysabex.gollercepte.view.activities.MatchDetailActivity
import com.sysabex.gollercepte.view.adapters.MatchesAdapter
import com.sysabex.gollercepte.view.fragments.BaseNotificationDialogFragment
import com.sysabex.gollercepte.view.fragments.NotificationRegisterFragment
import com.sysabex.utils.checkLastClickTime

import java.util.TreeMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FixturePagerFragment : BaseNotificationDialogFragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Null when the fragment is built from a ready list, and then a swipe refresh only stops its
     * spinner.
     */
    private var roundHashKey: String? = null
    /**
     * Progress tag for the network fetch.
     */
    private val matchDetailProgressMerger = "fetch_match_detail_progress_merger_tag"
    /**
     * Replaced by each successful response and holds only the non-derby matches after the split.
     */
    private var fixtureMatches: ArrayList<DailyMatch>? = null
    /**
     * Progress tag that initViews and the failure paths clear.
     */
    private val mainProgressMerger = "mainFixtureMerger"
    /**
     * Cleared and refilled only when a response carries at least one match.
     */
    private var derbyMatches: ArrayList<DailyMatch> = arrayListOf()
    /**
     * Passed unchanged to MatchesAdapter.updateData.
     */
    private var isPastWeekFixture = false


    companion object {
        /**
         * onActivityResult reloads both the matches and the registered tags when this request code
         * returns.
         */
        const val REQUEST_NOTIFICATION = 9

        /**
         * Copies into a fresh list so the caller's list is never changed. No round key is set, so
         * a swipe refresh only stops its spinner for these lists.
         */
        fun newInstance(matches: List<DailyMatch>?): FixturePagerFragment {
            val fixturePagerFragment = FixturePagerFragment()
            val matchList: ArrayList<DailyMatch> = arrayListOf()
            matches?.let { matchList.addAll(it) }
            fixturePagerFragment.fixtureMatches = matchList
            return fixturePagerFragment
        }

        fun newInstance(roundKey: String?, isPastWeekFixture: Boolean): FixturePagerFragment {
            return FixturePagerFragment().apply {
                roundHashKey = roundKey
                this.isPastWeekFixture = isPastWeekFixture
            }
        }
    }

    override fun onRefreshFragment() {
        fetchWeeklyMatches()
    }

    /**
     * Redraws only once matches have loaded, so a tag result that arrives before the matches does
     * nothing here.
     */
    override fun onPushSuccess() {
        super.onPushSuccess()
        fixtureMatches?.also {
            initViews()
        }
    }

    override fun onFailCreate(isOK: Boolean) {
        showOrDismissProgresses(mainProgressMerger, false)
    }

    override fun onSaveClick() {
        updateMatches()
    }

    override fun onBottomSheetCancel() {
        fetchWeeklyMatches()
    }

    override fun onResume() {
        super.onResume()
        updateMatches()
    }

    private fun updateMatches() {
        fetchWeeklyMatches()
        fetchRegisteredPushTagsOnRemote()
    }

    /**
     * When showing, nothing is added if the activity is gone or finishing, or if the swipe spinner
     * is already running, so at most one indicator is visible. When dismissing, the spinner is
     * stopped as well and the progress for the given tag is removed.
     */
    private fun showOrDismissProgresses(taskId: String, isShown: Boolean) {
        if (isShown) {
            if (this@FixturePagerFragment.activity != null && !this@FixturePagerFragment.requireActivity().isFinishing) {
                val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)
                if (swipeRefreshLayout == null || !swipeRefreshLayout.isRefreshing) {
                    APITaskManager.getInstance().addProgress(
                            this@FixturePagerFragment.activity, taskId)
                }
            }
        } else {
            val swipe_container = view?.findViewById<SwipeRefreshLayout>(R.id.swipe_container)
            if (swipe_container != null && swipe_container.isRefreshing) {
                swipe_container.isRefreshing = false
            }
            APITaskManager.getInstance().removeProgress(taskId)
        }
    }

    private fun fetchWeeklyMatches() {
        // Shows the fetch progress before the asynchronous call goes out.
        showOrDismissProgresses(matchDetailProgressMerger, true)
        val fixtureService = ServiceGenerator.createService(FixtureService::class.java)
        val getTeamWeeklyFixtureServiceCall: Call<ArrayList<DailyMatch>> = fixtureService.getMatches(this.roundHashKey)
        getTeamWeeklyFixtureServiceCall.enqueue(object : Callback<ArrayList<DailyMatch>?> {
            override fun onResponse(call: Call<ArrayList<DailyMatch>?>, response: Response<ArrayList<DailyMatch>?>) {
                // A failed response or a null body leaves the current lists as they are, and only
                // the progress below is dismissed.
                if (response.isSuccessful && response.body() != null) {
                    fixtureMatches = response.body()
                    if (fixtureMatches?.isEmpty() == false) {
                        derbyMatches.clear()
                        for (match in fixtureMatches!!) {
                            // A null isDerbyMatch counts as not a derby.
                            if (match.isDerbyMatch != null && (match.isDerbyMatch)) {
                                derbyMatches.add(match)
                            }
                        }
                        // Derby matches are shown separately, so they are taken out of the regular list
                        if (derbyMatches.isNotEmpty()) {
                            // Removal relies on DailyMatch equality, so each derby is removed from
                            // the list it came from.
                            fixtureMatches!!.removeAll(derbyMatches)
                        }
                    }
                    // Matches are drawn only once the notification tags are known, because the
                    // adapter shows each match's notification state.
                    if (registeredMatchTags != null) {
                        initViews()
                    } else {
                        fetchRegisteredPushTagsOnRemote()
                    }
                }
                showOrDismissProgresses(matchDetailProgressMerger, false)
            }

            // Clears both progress tags, because on a failed call initViews never runs to clear
            // the main one.
            override fun onFailure(call: Call<ArrayList<DailyMatch>?>, t: Throwable) {
                showOrDismissProgresses(matchDetailProgressMerger, false)
                showOrDismissProgresses(mainProgressMerger, false)
            }
        })
    }

    // Groups the matches by the date part of their start date, ordered by that date
    private fun matchesByDate(matches: List<DailyMatch>): LinkedHashMap<String, ArrayList<DailyMatch>> {
        // For example, a start date "D T" is filed under the key "D", the text before the first
        // space. startDate must not be null.
        val matchesByDate = LinkedHashMap<String, ArrayList<DailyMatch>>()
        for (match in matches) {
            val date = match.startDate!!.split(" ".toRegex())
                    .toTypedArray()
            if (!matchesByDate.containsKey(date[0])) {
                matchesByDate[date[0]] = arrayListOf()
            }
            // Adds the match to every key that equals its date text when case is ignored.
            for ((key, value1) in matchesByDate) {
                if (key.equals(date[0], ignoreCase = true)) {
                    value1.add(match)
                }
            }
        }
        // TreeMap sorts the keys as strings, so the days come out in date order only if the date
        // text sorts that way. Refilling the emptied LinkedHashMap keeps that order in the
        // returned map.
        val values = TreeMap<String, ArrayList<DailyMatch>>(matchesByDate)
        matchesByDate.clear()
        matchesByDate.putAll(values)
        return matchesByDate
    }

    /**
     * With no matches, or with the fragment detached, the adapter is left as it is. The main
     * progress is still cleared whenever the list is empty.
     */
    fun initViews() {
        if (!Validate.isNullOrEmpty(this.fixtureMatches)) {
            if (context == null || view == null) {
                return
            }
            val matchListHashMap: LinkedHashMap<String, ArrayList<DailyMatch>> = matchesByDate(this.fixtureMatches!!)
            val derbyMatchListHashMap: LinkedHashMap<String, ArrayList<DailyMatch>> = matchesByDate(this.derbyMatches)
            // The decoration is added only once, checked through the decoration count, and only
            // when there are derbies. Its second argument is 1 only when the fixture banner is
            // enabled at list offset 0.
            if (!derbyMatchListHashMap.isEmpty() && requireView().findViewById<RecyclerView>(R.id.rv_matches).getItemDecorationCount() == 0) {
                val isEnabled = AdvertisementManager.getInstance().isEnabled("ad.bannerFixture")
                val bannerListOffset = AdvertisementManager.getInstance().getBannerListOffset("ad.bannerFixture")
                requireView().findViewById<RecyclerView>(R.id.rv_matches)
                        .addItemDecoration(
                                VerticalSpaceSingleItemDecorator(
                                        -resources.getDimensionPixelSize(R.dimen.derby_bottom_padding),
                                        if (isEnabled && bannerListOffset == 0) 1 else 0))
            }
            (requireView().findViewById<RecyclerView>(R.id.rv_matches).getAdapter() as MatchesAdapter).updateData(matchListHashMap, derbyMatchListHashMap, isPastWeekFixture)
        }
        showOrDismissProgresses(mainProgressMerger, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_NOTIFICATION) {
            fetchWeeklyMatches()
            fetchRegisteredPushTagsOnRemote()
        }
    }

    /**
     * A ready-made list has no round key to reload with, so the spinner is simply stopped.
     */
    override fun onRefresh() {
        if (!Validate.isNullOrEmpty(this.roundHashKey)) {
            updateMatches()
        } else {
            view?.findViewById<SwipeRefreshLayout>(R.id.swipe_container)?.isRefreshing = false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_fixture_pager, container, false)
        val footer: View = inflater.inflate(R.layout.tv_footer_shadow, container, false)
        footer.layoutParams = AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registers this fragment as the pull-to-refresh listener, which leads to onRefresh.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container).setColorSchemeResources(R.color.swipe_refresh_first_color, R.color.swipe_refresh_second_color, R.color.swipe_refresh_third_color, R.color.swipe_refresh_fourth_color)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container).setOnRefreshListener(this)
        val rvMatches = requireView().findViewById<RecyclerView>(R.id.rv_matches)
        rvMatches.layoutManager = LinearLayoutManager(rvMatches.context)
        rvMatches.adapter = MatchesAdapter("ad.bannerFixture", object : MatchesAdapter.MatchesAdapterClickListener {
            override fun onMatchClicked(match: DailyMatch) {
                // Drops the click when checkLastClickTime(500) returns true.
                if (checkLastClickTime(500)) return
                MatchDetailActivity.startNewIntent(rvMatches.context, match, "Fikstür Puan/Fikstür")
            }

            override fun onNotificationClicked(match: DailyMatch) {
                // Toggles the match's notifications. A registered tag is removed and the
                // cancellation is reported, and otherwise the registration dialog opens in the
                // child fragment manager.
                if (PushNotificationManager.checkIfTagRegistered(match.matchId)) {
                    PushNotificationManager.removeTag(requireView().findViewById<RecyclerView>(R.id.rv_matches).context, match.matchId)
                    onNotificationCancel()
                } else {
                    val dialog = NotificationRegisterFragment.getInstance(match)
                    dialog.show(childFragmentManager, "no")
                }
            }
        })
    }

}
