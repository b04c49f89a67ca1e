/*
 * Shows a match's starting line-ups as a list. onViewCreated reads the match id and team names
 * from the arguments and sets up the adapter, and each resume asks FixtureService for the line-up.
 * A usable answer goes to the adapter and hides the no-data text, while an empty, unsuccessful or
 * failed answer shows that text. Arguments are set through getInstance, whose keys onViewCreated
 * reads back.
 */
package com.weltato.sysabexGollerCepte.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.adapter.MatchStaffRVAdapter
import com.weltato.sysabexGollerCepte.network.api.ServiceGenerator
import com.weltato.sysabexGollerCepte.network.services.fixture.FixtureService
import com.weltato.sysabexGollerCepte.network.services.fixture.firstelevenresponse.FirstEleven
import com.sysabex.gollercepte.view.fragments.BaseDetailFragment

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The KADRO page of the match detail: both teams' line-ups on the field and as lists. The line-up
 * is fetched on every resume; until one arrives the no-data text shows.
 */
class MatchStaffFragment : BaseDetailFragment() {

    private var matchId: String? = null
    private var adapter: MatchStaffRVAdapter? = null
    private val fixtureService = ServiceGenerator.createService(FixtureService::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_match_staff, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            matchId = it.getString(ARG_MATCH_ID)
            // homeTeam and awayTeam are not declared in this class; they are filled here before
            // the adapter below is built from them.
            homeTeam = it.getString(ARG_HOME_TEAM_NAME)
            awayTeam = it.getString(ARG_AWAY_TEAM_NAME)
        }
        adapter = MatchStaffRVAdapter(requireActivity(), homeTeam ?: "", awayTeam ?: "")
        view.findViewById<RecyclerView>(R.id.rv_match_staff).apply {
            layoutManager = LinearLayoutManager(context)
            // Inside apply, a bare adapter is the RecyclerView's own property, so the fragment's
            // field has to be named through this@MatchStaffFragment.
            adapter = this@MatchStaffFragment.adapter
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on each resume reloads the line-up whenever the page comes back into view.
        onRefreshFragment()
    }

    override fun onRefreshFragment() {
        fixtureService.getFirstEleven(matchId).enqueue(object : Callback<FirstEleven> {
            override fun onResponse(call: Call<FirstEleven>, response: Response<FirstEleven>) {
                val lineup = response.body()
                // The line-up counts when at least one side has players. An empty home list with
                // eleven away players still shows, while two empty or null lists bring up the
                // no-data text.
                val hasLineup = response.isSuccessful && lineup != null &&
                        !(lineup.homeTeam.isNullOrEmpty() && lineup.awayTeam.isNullOrEmpty())
                // lineup!! holds because hasLineup is only true when lineup is not null; without a
                // line-up, the adapter keeps its previous list.
                if (hasLineup) adapter?.setLineupList(lineup!!)
                // view? skips the update when the answer arrives after the fragment's view is
                // gone.
                view?.findViewById<TextView>(R.id.tv_no_staff)?.visibility = if (hasLineup) View.GONE else View.VISIBLE
            }

            override fun onFailure(call: Call<FirstEleven>, t: Throwable) {
                view?.findViewById<TextView>(R.id.tv_no_staff)?.visibility = View.VISIBLE
            }
        })
    }

    companion object {
        private const val ARG_MATCH_ID = "matchId"
        private const val ARG_HOME_TEAM_NAME = "homeName"
        private const val ARG_AWAY_TEAM_NAME = "awayName"

        /** The team ids are not needed by this page; the line-up names the players' teams. */
        fun getInstance(
            matchId: String?,
            homeName: String?,
            awayName: String?,
            homeTeamId: String?,
            awayTeamId: String?
        ): MatchStaffFragment = MatchStaffFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_MATCH_ID, matchId)
                putString(ARG_HOME_TEAM_NAME, homeName)
                putString(ARG_AWAY_TEAM_NAME, awayName)
            }
        }
    }
}
