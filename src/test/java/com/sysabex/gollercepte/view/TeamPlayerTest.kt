/*
 * Drives the team screen and the player screen under Robolectric against a StubBackend that each
 * test seeds with JSON, then checks what the views show. One backend serves the whole class and is
 * handed to AccountScreens, whose idleUntil and texts helpers poll the main looper and collect the
 * shown strings. Each screen is built from the intent the previous screen started, so the path
 * from match to team to player or back to a match is checked along with the screens.
 */
package com.sysabex.gollercepte.view

import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.StubBackend
import com.google.android.material.tabs.TabLayout
import com.sysabex.gollercepte.view.AccountScreens.idleUntil
import com.sysabex.gollercepte.view.AccountScreens.texts
import com.sysabex.gollercepte.view.activities.MatchDetailActivity
import com.sysabex.gollercepte.view.activities.PlayerActivity
import com.sysabex.gollercepte.view.fragments.MatchAnalysisFragment
import com.sysabex.gollercepte.view.fragments.PlayerInfoFragmentDialog
import com.sysabex.utils.mLastClickTime
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.TeamDetailActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The team screen (squad and matches tabs) and the player card, each opened as the app opens it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = GollerCepteBaseApp::class)
class TeamPlayerTest {

    companion object {
        lateinit var backend: StubBackend
        /**
         * AccountScreens.backend is set to this same instance, so AccountScreens.reset and the
         * AccountScreens helpers act on the data these tests seed.
         */
        @BeforeClass @JvmStatic fun start() { backend = StubBackend.start(0, null); AccountScreens.backend = backend }
        /**
         * Clearing mLastClickTime keeps a timestamp from these taps from blocking the first tap of
         * the next test class run in the same process.
         */
        @AfterClass @JvmStatic fun stop() { backend.stop(); mLastClickTime = 0 }
    }

    @Before
    fun setUp() {
        AccountScreens.reset()
        mLastClickTime = 0
        // Two rows belong to season tr_2024_sl_s1 and one to tr_2023_sl_s1. The screens open the
        // 2024 season, so only two rows may show, and squad() waits for exactly two.
        backend.seed("squads", """[
            {"seasonHashKey":"tr_2024_sl_s1","teamId":"t1","playerId":"p1","playerNumber":"1","playerName":"Fernando Muslera","age":"37",
             "positionDesc":"Kaleci","matchCount":30,"lineup":30,"goalCount":0,"yellowCard":2,"redCard":0},
            {"seasonHashKey":"tr_2024_sl_s1","teamId":"t1","playerId":"p9","playerNumber":"9","playerName":"Mauro Icardi","age":"31",
             "positionDesc":"Forvet","matchCount":28,"lineup":25,"goalCount":21,"yellowCard":3,"redCard":0},
            {"seasonHashKey":"tr_2023_sl_s1","teamId":"t1","playerId":"p7","playerName":"Geçen sezon"}]""")
    }

    /** A tap after the app's double-tap guard has passed. */
    private fun tap(view: View) {
        // Idling the paused main looper for a second also moves Robolectric's clock forward. The
        // app's check against mLastClickTime then sees this tap as far enough from the last one
        // and does not drop it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.performClick()
    }

    /** The squad tab of the team screen once its rows show. */
    private fun squad(team: TeamDetailActivity): RecyclerView {
        // The rows arrive on another thread, so the list is polled. If the row from the other
        // season showed, childCount would never be 2 and the wait would fail.
        idleUntil { team.findViewById<RecyclerView>(R.id.lv_lineup)!!.childCount == 2 }
        return team.findViewById(R.id.lv_lineup)
    }

    @Test
    fun teamOpensFromTheMatchWithItsSquadAndMatches() {
        // m10 is a finished cup match with t1 away. m11 is between t3 and t2 and does not involve
        // t1, so it must not be listed.
        backend.seed("matches", """[${MatchTabsTest.match("m8", "NOT_STARTED")},
            {"matchId":"m10","tournamentName":"Türkiye Kupası","startDate":"2024-04-02 20:00","status":"COMPLETED",
             "homeTeam":{"teamId":"t3","name":"Konyaspor"},"awayTeam":{"teamId":"t1","name":"Galatasaray"},
             "scores":[{"type":"Current","homeTeam":"0","awayTeam":"2"}]},
            {"matchId":"m11","tournamentName":"Süper Lig","startDate":"2024-05-19 19:00","status":"NOT_STARTED",
             "homeTeam":{"teamId":"t3","name":"Konyaspor"},"awayTeam":{"teamId":"t2","name":"Fenerbahçe"}}]""")
        val detail = MatchTabsTest.openMatch(MatchTabsTest.match("m8", "NOT_STARTED"))
        // The home badge on the analysis tab of match m8 leads to that team's screen.
        tap(MatchTabsTest.tab<MatchAnalysisFragment>(detail).findViewById(R.id.img_home))
        val team = Robolectric.buildActivity(TeamDetailActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        assertEquals("GALATASARAY", team.findViewById<TextView>(R.id.topMenuCenterText).text.toString())

        // KADRO: this season's squad under the column titles.
        val squad = squad(team)
        // The nine column titles come first, then each player's nine values in the same order. For
        // p9 that is number 9, aged 31, 28 matches, 25 starts, 21 goals, 3 yellow and 0 red cards.
        assertEquals(listOf("No", "Oyuncu", "Mevki", "Yaş", "M", "İ11", "G", "SK", "KK", "1", "Fernando Muslera", "Kaleci", "37", "30", "30", "0", "2", "0",
            "9", "Mauro Icardi", "Forvet", "31", "28", "25", "21", "3", "0"), texts(squad))

        // MAÇ: the team's matches by tournament; a tap opens the match.
        team.findViewById<TabLayout>(R.id.pager_tab_strip).getTabAt(1)!!.select()
        // There are four children: a header for each tournament and a row for each t1 match.
        idleUntil { team.findViewById<RecyclerView>(R.id.rv_matches)?.childCount == 4 }
        val matches = team.findViewById<RecyclerView>(R.id.rv_matches)
        // The finished match shows "MS" and the Current score, 0 - 2. The upcoming one shows its
        // date as dd.MM.yy and its kick-off time between the two team names.
        assertEquals(listOf("Türkiye Kupası", "MS", "Konyaspor", "0 - 2", "Galatasaray", "Süper Lig", "12.05.24", "Galatasaray", "19:00", "Fenerbahçe"),
            texts(matches))
        // Child 1 is the m10 row, because child 0 is the cup header.
        matches.getChildAt(1).performClick()
        val match = shadowOf(team).nextStartedActivity
        assertEquals(MatchDetailActivity::class.java.name, match.component!!.className)
        assertEquals("m10", match.getStringExtra("MatchId"))
    }

    @Test
    fun playerCardOpensFromTheSquadWithTournamentsAndInfo() {
        // Only p9 is seeded. Its info texts are "title;text" lines, and its two tournament entries
        // fill the spinner.
        backend.seed("players", """[{"playerId":"p9","playerName":"Mauro Icardi","playerNumber":"9","imageUrl":"file:///android_asset/oyuncu.png",
            "generalFirstElevenPercent":89,"generalGoalPercent":75,"generalTimePercent":82,
            "goalInfo":"Gol;bu sezon 21 gol attı.\nAsist;5 gol pası verdi.","firstElevenInfo":"İlk 11;25 maç.\nYedek;3 maç.",
            "matchTimeInfo":"Süre;2200 dakika.\nOrtalama;79 dakika.",
            "playerInfoWithTournaments":[{"tournamentName":"Süper Lig","matchCount":28,"goalCount":21},
                {"tournamentName":"Şampiyonlar Ligi","matchCount":8,"goalCount":4}]}]""")
        val team = Robolectric.buildActivity(TeamDetailActivity::class.java,
            TeamDetailActivity.createIntent(app, "t1", "Galatasaray", "tr_2024_sl_s1")).setup().get()
        // Child 1 is p9, since p1 is listed first.
        tap(squad(team).getChildAt(1))
        val intent = shadowOf(team).nextStartedActivity
        assertEquals("p9", intent.getStringExtra("playerId"))
        val player = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        assertEquals("FUTBOLCU DETAY", player.findViewById<TextView>(R.id.team_name_tv).text.toString())
        idleUntil { player.findViewById<TextView>(R.id.player_name).text.toString() == "Mauro Icardi" }
        // The picture is a bundled one, so the shirt number stands in for it.
        assertEquals("9", player.findViewById<TextView>(R.id.tv_player).text.toString())
        assertEquals(View.GONE, player.findViewById<View>(R.id.player_progress).visibility)

        val tournaments = player.findViewById<Spinner>(R.id.spinner_s)
        assertEquals(listOf("Süper Lig", "Şampiyonlar Ligi"), (0 until tournaments.count).map { tournaments.getItemAtPosition(it).toString() })
        val numbers = player.findViewById<TextView>(R.id.player_tournament_info)
        // The first tournament is selected by default and shows 28 and 21. Selecting position 1
        // switches to the second entry's 8 and 4.
        idleUntil { numbers.text.toString() == "Maç: 28   Gol: 21" }
        tournaments.setSelection(1)
        idleUntil { numbers.text.toString() == "Maç: 8   Gol: 4" }

        tap(player.findViewById(R.id.info_goal))
        // The dialog is found by the tag "info". Its view exists only once the fragment
        // transaction has run.
        idleUntil { player.supportFragmentManager.findFragmentByTag("info")?.view != null }
        val info = player.supportFragmentManager.findFragmentByTag("info") as PlayerInfoFragmentDialog
        // Each "title;text" line becomes the title, a blank line, then the text with its first
        // letter in upper case, with a blank line between entries. So "bu sezon" becomes "Bu
        // sezon", while "5 gol" keeps its digit.
        assertEquals("Gol\n\nBu sezon 21 gol attı.\n\nAsist\n\n5 gol pası verdi.",
            info.requireView().findViewById<TextView>(R.id.detail_text).text.toString())
        info.requireView().findViewById<View>(R.id.appCompatButton).performClick()
        idleUntil { player.supportFragmentManager.findFragmentByTag("info") == null }
    }

    @Test
    fun unknownPlayerEndsTheProgressWithAnError() {
        // p404 is never seeded, so the backend knows no such player.
        val player = Robolectric.buildActivity(PlayerActivity::class.java, PlayerActivity.startInstance("p404", app, "Panorama")).setup().get()
        val error = player.findViewById<TextView>(R.id.player_error)
        idleUntil { error.visibility == View.VISIBLE }
        assertEquals("Oyuncu bulunamadı.", error.text.toString())
        // Like a successful load, the failure hides the progress view.
        assertEquals(View.GONE, player.findViewById<View>(R.id.player_progress).visibility)
    }
}
