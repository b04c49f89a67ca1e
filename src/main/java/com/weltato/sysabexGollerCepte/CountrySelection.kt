/*
 * Picks a team in two steps on one ListView: first the leagues, then the teams of the chosen
 * league's latest season. The one-shot FLAG_SELECT_UPCOMING_TEAM preference chooses the path, and
 * it is cleared as soon as it is read. After that, the choice lives in forUpcomingTeams and is
 * carried through recreation by the saved state. Both network calls share one callback wrapper
 * that only acts on a successful body.
 */
package com.weltato.sysabexGollerCepte

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView

import com.google.gson.reflect.TypeToken
import com.weltato.sysabexGollerCepte.component.BaseActivity
import com.weltato.sysabexGollerCepte.network.api.ServiceGenerator
import com.weltato.sysabexGollerCepte.network.services.fixture.FixtureService
import com.weltato.sysabexGollerCepte.network.services.fixture.standingresponse.NStanding
import com.weltato.sysabexGollerCepte.network.services.fixture.tournamentsreponse.Tournament
import com.weltato.sysabexGollerCepte.utils.Logger
import com.weltato.sysabexGollerCepte.utils.PrefsEncrypted
import com.sysabex.gollercepte.view.fragments.UpcomingTeamSettingsFragment

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Picks a team: the leagues, then the teams of the chosen league's latest season. For the
 * upcoming-matches settings (the caller sets FLAG_SELECT_UPCOMING_TEAM) the team joins
 * KEY_UPCOMING_TEAMS and the screen ends with RESULT_OK; otherwise the team's notification
 * settings open, and their result goes to this screen's caller.
 */
class CountrySelection : BaseActivity() {

    private val fixtureService = ServiceGenerator.createService(FixtureService::class.java)
    private var forUpcomingTeams = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_country_selection)
        // The saved state comes first because the preference has already been cleared by the time
        // the activity is recreated. Reading only the preference would turn an upcoming-team pick
        // into a notification pick after rotation.
        forUpcomingTeams = savedInstanceState?.getBoolean("forUpcomingTeams")
            ?: PrefsEncrypted.getBoolean(UpcomingTeamSettingsFragment.FLAG_SELECT_UPCOMING_TEAM, false)
        // The flag is consumed here, so the next opening that does not set it again takes the
        // notification path.
        PrefsEncrypted.putBoolean(UpcomingTeamSettingsFragment.FLAG_SELECT_UPCOMING_TEAM, false)
        fixtureService.getAllTournaments().enqueue(callback { leagues ->
            show(leagues.map { it.name }) { showTeams(leagues[it]) }
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("forUpcomingTeams", forUpcomingTeams)
    }

    private fun showTeams(league: Tournament) {
        // The last season in the list is taken as the latest, and its first stage supplies the
        // standing. A league without seasons or stages ignores the tap.
        val stage = league.seasons?.lastOrNull()?.stages?.firstOrNull() ?: return
        fixtureService.getStageStanding(stage.stageHashKey, "general", "general").enqueue(callback { standing ->
            val teams = standing.standingList.orEmpty()
            // The row position indexes teams directly because the names were built from the same
            // list in the same order.
            show(teams.map { it.name }) { select(teams[it]) }
        })
    }

    private fun select(team: NStanding) {
        if (forUpcomingTeams) {
            val key = UpcomingTeamSettingsFragment.KEY_UPCOMING_TEAMS
            val ids = PrefsEncrypted.getJson<ArrayList<String>?>(key, null, object : TypeToken<ArrayList<String>>() {}.type)
                ?: ArrayList()
            // A team that is already stored is not added twice; the whole list is written back
            // either way.
            if (!ids.contains(team.teamId)) ids.add(team.teamId)
            PrefsEncrypted.putJson(key, ids)
            setResult(RESULT_OK)
        } else {
            startActivity(Intent(this, New_NotificationRegisterActivity::class.java)
                .putExtra("eventtype", "team")
                .putExtra("eventId", team.teamId.toLong())
                .putExtra("title", team.name)
                .putExtra("from", "Notification")
                .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT))
        }
        finish()
    }

    /**
     * Each call replaces both the adapter and the click handler, so the team list takes over the
     * league list in place.
     */
    private fun show(names: List<String>, onPick: (Int) -> Unit) {
        findViewById<ListView>(R.id.lvSelection).apply {
            adapter = ArrayAdapter(this@CountrySelection, android.R.layout.simple_list_item_1, names)
            setOnItemClickListener { _, _, position, _ -> onPick(position) }
        }
    }

    /**
     * A failed call, or an answer that is not successful or has no body, only gets logged and
     * leaves the list as it is.
     */
    private fun <T> callback(onBody: (T) -> Unit) = object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            response.body()?.takeIf { response.isSuccessful }?.let(onBody)
        }

        override fun onFailure(call: Call<T>, t: Throwable) = Logger.e(t)
    }
}
