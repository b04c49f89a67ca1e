/*
 * Drives MainActivity under Robolectric against a StubBackend started once for the class, and
 * checks the live score list for today, for another day picked in the day strip, and with the
 * live-only switch on. Before each test, setUp seeds three matches (two today, one tomorrow) and
 * an empty stream, so each test starts from the same data whichever ran first. openLiveScores
 * builds the activity, switches the bottom navigation to the live score tab and returns the match
 * list, which rows turns into one string per match row. After each test, leave pauses and stops
 * the stored activity.
 */
package com.sysabex.gollercepte.view

import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import backend.StubBackend
import com.obsalio.NMInitializer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.MainActivity
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.horizontalpicker.HorizontalPicker
import java.time.Duration
import java.time.LocalDate
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Live scores by day, in the live score tab of MainActivity, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@Config(application = GollerCepteBaseApp::class, qualifiers = "h1200dp")
class LiveScoreTest {

    /**
     * One backend serves both tests of the class, so only the data seeded in setUp is put back
     * between tests.
     */
    companion object {
        lateinit var backend: StubBackend
        @BeforeClass @JvmStatic fun start() { backend = StubBackend.start(0, null) }
        @AfterClass @JvmStatic fun stop() = backend.stop()

        /**
         * These are computed once, when the class loads, in the yyyy-MM-dd form of
         * LocalDate.toString, which fits the "$day 20:00" start date built by match.
         */
        val today: String = LocalDate.now().toString()
        val tomorrow: String = LocalDate.now().plusDays(1).toString()

        /**
         * The score is read by character, so "1-0" gives home "1" from index 0 and away "0" from
         * index 2, and only single-digit "h-a" scores fit. A null score leaves the scores array
         * empty, and the list then shows the start time "20:00" in the score slot.
         */
        fun match(id: String, day: String, home: String, away: String, status: String, score: String? = null) = """
            {"matchId":"$id","tournamentName":"Süper Lig","startDate":"$day 20:00","status":"$status","minutes":60,
             "homeTeam":{"teamId":"h$id","name":"$home"},"awayTeam":{"teamId":"a$id","name":"$away"},
             "scores":[${score?.let { """{"type":"Current","homeTeam":"${it[0]}","awayTeam":"${it[2]}"}""" } ?: ""}]}"""

        /** The home screen, left at the end of each test so that it closes its streams. */
        var screen: ActivityController<MainActivity>? = null

        /** The live score tab of the home screen, its match list once shown. */
        fun openLiveScores(): Pair<MainActivity, RecyclerView> {
            // setup() takes the activity through create, start and resume; it is stored in screen
            // before anything else runs, so leave can stop it even if a later step fails.
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { screen = it }.get()
            main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.bottom_canliskor
            // This runs main-looper work that falls due within the next 300 ms of Robolectric's
            // clock, so the tab switch has taken effect before rv_matches is looked up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            return main to main.findViewById(R.id.rv_matches)
        }

        /** "home score away" of each match row shown. */
        fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }
            .filter { it.findViewById<TextView?>(R.id.tv_home_name) != null }
            .map { row -> listOf(R.id.tv_home_name, R.id.tv_match_score, R.id.tv_away_name).joinToString(" ") { row.findViewById<TextView>(it).text } }
    }

    @Before
    fun setUp() {
        // Both calls run before any seeding, in every test.
        unbindAudio()
        NMInitializer().create(app) // the push SDK's startup provider doesn't run here
        // Match 71 is a second-half 1-0 game and 72 a not-started game, both today; 73 is
        // tomorrow. The live filter test replaces "matches", so it is reseeded here for each test.
        backend.seed("matches", "[" + listOf(
            match("71", today, "Galatasaray", "Fenerbahçe", "SECOND_HALF", "1-0"),
            match("72", today, "Beşiktaş", "Trabzonspor", "NOT_STARTED"),
            match("73", tomorrow, "Konyaspor", "Sivasspor", "NOT_STARTED")).joinToString(",") + "]")
        backend.seed("stream_events", "[]") // no goal streamed in from the test before
    }

    @After
    fun leave() {
        // screen is still null if a test never opened the tab. The idle afterwards runs the work
        // that pause and stop posted.
        screen?.pause()?.stop()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Today's matches, a goal from the day's stream, then the next day picked in the day strip. */
    @Test
    fun todayGetsItsStreamAndTheNextDayIsPicked() {
        // The stream event for match 71 on today's path carries 2-0 while the seeded match says
        // 1-0, so the expected "2 - 0" row shows that the stream was applied. It is seeded before
        // the screen opens.
        backend.seed("stream_events", """[{"path":"fixture-stream/matches-by-date/$today",
            "data":{"matchId":"71","status":"SECOND_HALF","scores":[{"type":"Current","homeTeam":"2","awayTeam":"0"}]}}]""")
        val (main, list) = openLiveScores()
        // Match 73 is missing because it starts tomorrow, and not-started 72 shows its start time
        // where a score would be.
        idleUntil { rows(list) == listOf("Galatasaray 2 - 0 Fenerbahçe", "Beşiktaş 20:00 Trabzonspor") }
        // Child 0 is a header row, which rows skips, and its header_date view holds the tournament
        // name.
        assertEquals("Süper Lig", list.getChildAt(0).findViewById<TextView>(R.id.header_date).text)

        // Child 1 of the HorizontalPicker is the day strip's RecyclerView. Position 14 has to be
        // scrolled into view and bound before it has a view holder to click.
        val days = main.findViewById<HorizontalPicker>(R.id.datePicker).getChildAt(1) as RecyclerView
        days.scrollToPosition(14)
        idleUntil { days.findViewHolderForAdapterPosition(14) != null }
        days.findViewHolderForAdapterPosition(14)!!.itemView.performClick()
        // After the click only match 73 remains, so position 14 is the day after the one shown
        // first.
        idleUntil { rows(list) == listOf("Konyaspor 20:00 Sivasspor") }
    }

    /** The live switch keeps only matches being played; a day without one says so and turns the switch off. */
    @Test
    fun liveFilterKeepsPlayedMatchesOrSaysThereAreNone() {
        val (main, list) = openLiveScores()
        // The test waits for both of today's matches to appear, so the filter is applied to a full
        // list.
        idleUntil { rows(list).size == 2 }
        val live = main.findViewById<SwitchCompat>(R.id.switch_live)
        // Only 71 (SECOND_HALF) is kept, and 72 (NOT_STARTED) drops out.
        live.isChecked = true
        idleUntil { rows(list) == listOf("Galatasaray 1 - 0 Fenerbahçe") }

        live.isChecked = false
        idleUntil { rows(list).size == 2 }
        // The data is reseeded after the list has refilled with the switch off, so the next load
        // sees only match 74. That match is COMPLETED, so no match is being played.
        backend.seed("matches", "[" + match("74", today, "Alanyaspor", "Rizespor", "COMPLETED", "0-0") + "]")
        live.isChecked = true
        // This is a lambda so that each call rereads the dialogs shown so far, keeping only those
        // still open.
        val alerts = { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().filter { it.isShowing } }
        idleUntil { alerts().isNotEmpty() }
        val alert = alerts().single()
        assertEquals(main.getString(R.string.static_no_match_found), alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Confirming the alert should turn the switch off, which is checked once the looper has
        // idled.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(live.isChecked)
    }
}
