package com.sysabex.gollercepte.view

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.RecyclerView
import backend.StubBackend
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.obsalio.NMInitializer
import com.sysabex.gollercepte.view.activities.LeagueListActivity
import com.sysabex.gollercepte.view.fragments.FixtureFragment
import com.sysabex.gollercepte.view.fragments.StandingFragment
import com.weltato.sysabexGollerCepte.service.task.APITaskManager
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.MainActivity
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.fragment.FixturePagerFragment
import com.weltato.sysabexGollerCepte.fragment.LiveScoreFragment
import com.weltato.sysabexGollerCepte.fragment.PanoramaFragment
import com.weltato.sysabexGollerCepte.horizontalpicker.HorizontalPicker
import java.time.Duration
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

/** Fixture by week, standings and leaders: the pages of the fixture tab of MainActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(application = GollerCepteBaseApp::class, qualifiers = "h1200dp")
class FixtureScreensTest {

    companion object {
        lateinit var backend: StubBackend
        /** Spinners tell their selection once laid out, as on a device, not at once with no view. */
        private const val REAL_SPINNERS = "robolectric.useRealSpinnerSelection"

        @BeforeClass @JvmStatic fun start() {
            System.setProperty(REAL_SPINNERS, "true")
            backend = StubBackend.start(0, null)
        }

        @AfterClass @JvmStatic fun stop() {
            System.clearProperty(REAL_SPINNERS)
            backend.stop()
        }

        fun match(id: String, round: String, home: String, away: String, status: String, day: String) = """
            {"matchId":"$id","roundHashKey":"$round","startDate":"2025-$day 19:00","status":"$status","isDerbyMatch":false,
             "homeTeam":{"teamId":"h$id","name":"$home"},"awayTeam":{"teamId":"a$id","name":"$away"},
             "scores":[{"type":"Current","homeTeam":"1","awayTeam":"0"}]}"""

        fun team(position: Int, name: String, desc: String, points: Int) =
            """{"position":$position,"teamId":"t$position","name":"$name","shortName":"x$position","desc":"$desc","points":$points}"""

        fun texts(list: RecyclerView, id: Int) = (0 until list.childCount)
            .mapNotNull { list.getChildAt(it).findViewById<TextView?>(id)?.text?.toString() }
    }

    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        unbindAudio()
        NMInitializer().create(app) // the push SDK's startup provider doesn't run here
        backend.seed("tournaments", """[
            {"name":"Süper Lig","shortName":"SL","seasons":[{"name":"2024/2025","seasonHashKey":"tr_1_2025",
                "stages":[{"name":"Normal Sezon","stageHashKey":"tr_1_2025_1"}]}]},
            {"name":"1. Lig","shortName":"1L","seasons":[{"name":"2025","seasonHashKey":"tr_2_2025",
                "stages":[{"name":"Play-off","stageHashKey":"tr_2_2025_2"}]}]}]""")
        backend.seed("rounds", """[{"roundId":1,"roundHashKey":"tr_1_2025_1_1","stageHashKey":"tr_1_2025_1"},
            {"roundId":2,"roundHashKey":"tr_1_2025_1_2","stageHashKey":"tr_1_2025_1"},
            {"roundId":1,"roundHashKey":"tr_2_2025_2_1","stageHashKey":"tr_2_2025_2"},
            {"roundId":2,"roundHashKey":"tr_2_2025_2_2","stageHashKey":"tr_2_2025_2"},
            {"roundId":3,"roundHashKey":"tr_2_2025_2_3","stageHashKey":"tr_2_2025_2"}]""")
        backend.seed("matches", "[" + listOf(
            match("81", "tr_1_2025_1_1", "Galatasaray", "Kasımpaşa", "COMPLETED", "08-10"),
            match("82", "tr_1_2025_1_2", "Fenerbahçe", "Göztepe", "NOT_STARTED", "08-17"),
            match("83", "tr_2_2025_2_1", "Bandırma", "Manisa", "COMPLETED", "08-09"),
            match("84", "tr_2_2025_2_2", "Bandırma", "Sakarya", "COMPLETED", "08-16"),
            match("85", "tr_2_2025_2_3", "Sakarya", "Manisa", "NOT_STARTED", "08-23")).joinToString(",") + "]")
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** The fixture tab; meanwhile runs once its page is told it is shown (200 ms on) and has asked for its leagues. */
    private fun openFixtures(meanwhile: () -> Unit = {}) {
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.bottom_fikstur
        Handler(Looper.getMainLooper()).postDelayed(meanwhile, 200)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    /** The shown week's match list (the resumed page of the fixture pager). */
    private fun week(): RecyclerView? = main.supportFragmentManager.fragments
        .filterIsInstance<FixturePagerFragment>().firstOrNull { it.isResumed }?.view?.findViewById(R.id.rv_matches)

    /** The fixture tab's page at index, opened by a tap on its tab in the strip over the pages. */
    private fun page(index: Int) {
        val tabs = main.findViewById<TabLayout>(R.id.pager_tab_strip)
        assertEquals(listOf("Fikstür", "Puan Durumu", "Panorama"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        tabs.getTabAt(index)!!.view.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    /** The current week of the first league, the week before from the picker, then another league picked. */
    @Test
    fun fixtureShowsTwoWeeksAndAnotherLeague() {
        openFixtures()
        val league = main.findViewById<Button>(R.id.spinner_sort)
        idleUntil { week()?.let { texts(it, R.id.tv_home_name) } == listOf("Fenerbahçe") }
        assertEquals("SL Normal Sezon", league.text)

        val weeks = main.findViewById<HorizontalPicker>(R.id.datePicker).getChildAt(1) as RecyclerView
        weeks.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idleUntil { week()?.let { texts(it, R.id.tv_home_name) } == listOf("Galatasaray") }
        // a past week's matches are over: no bells
        assertEquals(View.GONE, week()!!.getChildAt(1).findViewById<View>(R.id.ls_notification_lay).visibility)

        league.performClick()
        val picker = Robolectric.buildActivity(LeagueListActivity::class.java, shadowOf(main).peekNextStartedActivityForResult().intent).setup().get()
        val leagues = picker.findViewById<RecyclerView>(R.id.leagues_fragment) // the list is the fragment's view
        assertEquals(listOf("Süper Lig", "1. Lig"), texts(leagues, R.id.name))
        val seasons = leagues.getChildAt(1).findViewById<ListView>(R.id.lvSeasons)
        leagues.getChildAt(1).findViewById<View>(R.id.name).performClick()
        assertEquals("2025 - Play-off", seasons.adapter.getItem(0))
        seasons.performItemClick(seasons.getChildAt(0), 0, 0)
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        idleUntil { week()?.let { texts(it, R.id.tv_home_name) } == listOf("Sakarya") }
        assertEquals("1L 2025 - Play-off", league.text)
    }

    /** Leaving the fixture tab while its leagues are on the way: the late answer has no page to fill. */
    @Test
    fun leavingTheFixtureBeforeItsLeaguesArrive() {
        openFixtures { main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.bottom_canliskor }
        idleUntil { APITaskManager.getInstance().isTasksEmpty(FixtureFragment.fetchingLeaguesMerger) }
        assertEquals(listOf(LiveScoreFragment::class.java), main.supportFragmentManager.fragments.map { it.javaClass })
    }

    /** The league's table, zones coloured from its colour map, then home and away tables. */
    @Test
    fun standingsShowGeneralHomeAndAwayTables() {
        val colours = """[{"key":"#1E88E5","value":"Şampiyonlar Ligi"},{"key":"#E53935","value":"Küme Düşme"}]"""
        backend.seed("standings", """[
            {"stageHashKey":"tr_1_2025_1","type":"general","colorMapList":$colours,"standingList":[
                ${team(1, "Galatasaray", "Şampiyonlar ligi", 6)},${team(2, "Fenerbahçe", "", 4)},${team(3, "Kasımpaşa", "Küme Düşme", 0)}]},
            {"stageHashKey":"tr_1_2025_1","type":"home","colorMapList":$colours,"standingList":[
                ${team(1, "Fenerbahçe", "", 3)},${team(2, "Galatasaray", "", 3)}]},
            {"stageHashKey":"tr_1_2025_1","type":"away","colorMapList":$colours,"standingList":[
                ${team(1, "Kasımpaşa", "", 1)}]}]""")
        openFixtures()
        idleUntil { week() != null }
        page(1)
        val table = main.findViewById<RecyclerView>(R.id.standing_list)
        val filter = main.findViewById<AppCompatSpinner>(R.id.spinner_filter)
        // The league fixed on the fixture page is fetched at once; the filter is set up when the leagues arrive, which may be later.
        idleUntil { table.adapter != null && texts(table, R.id.standing_name).size == 3 && filter.adapter != null }
        assertEquals(listOf("Galatasaray", "Fenerbahçe", "Kasımpaşa"), texts(table, R.id.standing_name))
        assertEquals(listOf("6", "4", "0"), texts(table, R.id.standing_points))
        // each zone's colour marks its teams (the zone text matched in any case); the key lists the zones
        val zoneColours = (1..3).map { (table.getChildAt(it).findViewById<View>(R.id.standing_color).background as ColorDrawable).color }
        assertEquals(listOf(Color.parseColor("#1E88E5"), Color.TRANSPARENT, Color.parseColor("#E53935")), zoneColours)
        assertEquals(listOf("Şampiyonlar Ligi", "Küme Düşme"), texts(table, R.id.desc_text))

        filter.setSelection(1)
        idleUntil { texts(table, R.id.standing_name) == listOf("Fenerbahçe", "Galatasaray") }
        filter.setSelection(2)
        idleUntil { texts(table, R.id.standing_name) == listOf("Kasımpaşa") }
    }

    /**
     * Leagues that failed at first are asked again on the table's next visit; a season without a
     * name is left out of the league's name, and a table without zones still shows.
     */
    @Test
    fun standingsAskForTheLeaguesAgainAfterAFailure() {
        backend.seed("tournaments", "{}") // not a list: the server fails
        openFixtures()
        page(1)
        idleUntil { APITaskManager.getInstance().isTasksEmpty(StandingFragment.fetchLeaguesMerger) }
        backend.seed("tournaments", """[{"name":"Süper Lig","shortName":"SL","seasons":[{"seasonHashKey":"tr_1_2025",
            "stages":[{"name":"Normal Sezon","stageHashKey":"tr_1_2025_1"}]}]}]""")
        backend.seed("standings", """[{"stageHashKey":"tr_1_2025_1","type":"general","standingList":[${team(1, "Galatasaray", "", 6)}]}]""")
        val leagueName = { page: Class<*> -> main.supportFragmentManager.fragments.single(page::isInstance).requireView().findViewById<Button>(R.id.spinner_sort).text.toString() }
        page(2)
        idleUntil { leagueName(PanoramaFragment::class.java) == "SL Normal Sezon" }
        page(1)
        val table = main.supportFragmentManager.fragments.filterIsInstance<StandingFragment>().single().requireView().findViewById<RecyclerView>(R.id.standing_list)
        idleUntil { texts(table, R.id.standing_name) == listOf("Galatasaray") }
        assertEquals("SL Normal Sezon", leagueName(StandingFragment::class.java))
        page(0)
        idleUntil { leagueName(FixtureFragment::class.java) == "SL Normal Sezon" }
    }

    /** The season's top scorers, then its assist makers, of the league chosen in the fixture. */
    @Test
    fun panoramaListsScorersThenAssists() {
        backend.seed("leaders", """[
            {"seasonHashKey":"tr_1_2025","id":"11","name":"Icardi","matchCount":2,"goalCount":3,"assistCount":0},
            {"seasonHashKey":"tr_1_2025","id":"22","name":"Dzeko","matchCount":2,"goalCount":1,"assistCount":2},
            {"seasonHashKey":"tr_2_2025","id":"33","name":"Başka","matchCount":1,"goalCount":5,"assistCount":5}]""")
        openFixtures()
        idleUntil { week() != null }
        page(2)
        val blocks = main.findViewById<android.widget.LinearLayout>(R.id.panorama_cont)
        idleUntil { blocks.childCount == 2 }
        val shown = (0..1).map { i ->
            val block = blocks.getChildAt(i)
            val rows = block.findViewById<RecyclerView>(R.id.panoama_listview)
            block.findViewById<TextView>(R.id.panorama_head_title).text.toString() to
                (0 until rows.childCount).map { r -> listOf(R.id.panorama_item_rate, R.id.panorama_item_player, R.id.panorama_item_goal_asist)
                    .joinToString(" ") { rows.getChildAt(r).findViewById<TextView>(it).text } }
        }
        assertEquals(listOf("Gol Krallığı" to listOf("1 Icardi 3", "2 Dzeko 1"), "Asist Krallığı" to listOf("1 Dzeko 2")), shown)
        val panorama = main.supportFragmentManager.fragments.filterIsInstance<PanoramaFragment>().single()
        assertEquals("SL Normal Sezon", panorama.requireView().findViewById<Button>(R.id.spinner_sort).text)
    }
}
