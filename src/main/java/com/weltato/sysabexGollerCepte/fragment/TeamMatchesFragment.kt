/*
 * Lists one team's matches grouped by tournament name. The team id travels in the fragment
 * arguments and is read in onViewCreated, which runs before onResume starts the first fetch. Each
 * resume, and each save or cancel from the notification sheet, fetches the registered notification
 * tags and the team's matches again. The response feeds a single adapter that is created lazily.
 */
package com.weltato.sysabexGollerCepte.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.network.api.ServiceGenerator
import com.weltato.sysabexGollerCepte.network.services.fixture.FixtureService
import com.weltato.sysabexGollerCepte.network.services.fixture.dailymatchesresponse.DailyMatchTournament
import com.weltato.sysabexGollerCepte.network.services.fixture.matchdetailresponse.DailyMatch
import com.sysabex.gollercepte.view.activities.MatchDetailActivity
import com.sysabex.gollercepte.view.adapters.MatchesAdapter
import com.sysabex.gollercepte.view.fragments.BaseNotificationDialogFragment
import com.sysabex.gollercepte.view.fragments.NotificationRegisterFragment
import com.sysabex.utils.checkLastClickTime

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeamMatchesFragment : BaseNotificationDialogFragment() {

    private var teamId: String? = null

    companion object {

        /**
         * Argument key shared by newInstance and handleArguments.
         */
        private const val TEAM_ID = "TeamId"

        @JvmStatic
        fun newInstance(teamId: String?): TeamMatchesFragment {
            val args = Bundle()
            args.putString(TEAM_ID, teamId)
            val fragment = TeamMatchesFragment()
            fragment.arguments = args
            return fragment
        }

    }

    /**
     * Created on first use and kept for the fragment's lifetime, so a recreated view receives the
     * same adapter and its data.
     */
    private val adapter: MatchesAdapter by lazy {
        MatchesAdapter(listener = object : MatchesAdapter.MatchesAdapterClickListener {
            override fun onMatchClicked(match: DailyMatch) {
                if (checkLastClickTime(500)) return
                // Skips the launch if the fragment is no longer attached to a context.
                context?.let { MatchDetailActivity.startNewIntent(it, match, "") }
            }

            override fun onNotificationClicked(match: DailyMatch) {
                // A registered match has its tag removed and the cancellation reported. Otherwise
                // the registration dialog opens.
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

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rvMatches = requireView().findViewById<RecyclerView>(R.id.rv_matches)
        rvMatches.adapter = adapter
        handleArguments()
    }

    override fun onPushSuccess() {
        super.onPushSuccess()
        // Rebinds all rows so the notification icons match the tags that were just fetched.
        adapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        fetchTeamMatches()
    }

    override fun onFailCreate(isOK: Boolean) {}

    override fun onSaveClick() {
        fetchTeamMatches()
    }

    override fun onBottomSheetCancel() {
        fetchTeamMatches()
    }

    override fun onRefreshFragment() {}


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_team_matches, container, false)
    }

    private fun handleArguments() {
        val arguments = arguments
        teamId = arguments?.getString(TEAM_ID)
    }

    private fun fetchTeamMatches() {
        // The progress is dismissed first in both callbacks, so it never stays on screen after the
        // call ends.
        showProgress()
        // Tags are fetched at the same time as the matches rather than before them.
        fetchRegisteredPushTagsOnRemote()
        val fixtureService = ServiceGenerator.createService(FixtureService::class.java)
        val getTeamWeeklyFixtureServiceCall: Call<List<DailyMatchTournament>> = fixtureService.getTeamMatches(teamId)
        getTeamWeeklyFixtureServiceCall.enqueue(object : Callback<List<DailyMatchTournament>?> {

            override fun onResponse(call: Call<List<DailyMatchTournament>?>, response: Response<List<DailyMatchTournament>?>) {
                dismissProgress()
                if (response.isSuccessful) {
                    // A null body is ignored and the list keeps its old contents.
                    response.body()?.let { initViews(it) }
                }
            }

            override fun onFailure(call: Call<List<DailyMatchTournament>?>, t: Throwable) {
                dismissProgress()
            }
        })
    }


    /**
     * An empty response leaves the adapter's current data in place.
     */
    private fun initViews(dailyMatchTournaments: List<DailyMatchTournament>) {
        if (dailyMatchTournaments.isNotEmpty()) {
            val list = LinkedHashMap<String, ArrayList<DailyMatch>>()
            val map: MutableMap<String, Boolean> = mutableMapOf()
            for (dailyMatchTournament in dailyMatchTournaments) {
                // Keys are tournament names, so a later tournament with the same name replaces an
                // earlier one. Insertion order keeps the tournaments in the order the server sent
                // them.
                list[dailyMatchTournament.tournamentName] = ArrayList<DailyMatch>(dailyMatchTournament.matches)
                val matches = dailyMatchTournament.matches
                matches?.lastOrNull()?.let { map.put(it.matchId, true) }
            }

            // Calls the overload that takes only the grouped matches, without the derby map or the
            // past-week flag.
            adapter.updateData(list)
        }
    }

}
