/*
 * Opens MatchDetailActivity for a seeded match id under Robolectric and checks its first page: the
 * header and half-time scores, the event rows, the statistics, and the video list with its
 * membership prompt. open builds the activity from an intent carrying the id, and events turns
 * each event row into a short string of minute, player and side. The StubBackend is started once
 * for the class, and each test seeds the collections it reads. Because AuthenticationManager is a
 * single shared instance, logOut clears the token after every test.
 */
package com.sysabex.gollercepte.view

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import backend.StubBackend
import com.obsalio.NMInitializer
import com.sysabex.gollercepte.view.activities.MatchDetailActivity
import com.sysabex.gollercepte.view.activities.PremiumPackagesActivity
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.network.AuthenticationManager
import org.junit.After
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
import org.robolectric.shadows.ShadowDialog

/** Match summary: MatchDetailActivity's first page, MatchEventsFragment, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@Config(application = GollerCepteBaseApp::class, qualifiers = "h1500dp")
class MatchDetailTest {

    companion object {
        lateinit var backend: StubBackend
        @BeforeClass @JvmStatic fun start() { backend = StubBackend.start(0, null) }
        @AfterClass @JvmStatic fun stop() = backend.stop()
    }

    @Before
    fun setUp() {
        unbindAudio()
        NMInitializer().create(app) // the push SDK's startup provider doesn't run here
    }

    /**
     * This runs after every test, so the token saved by the video test is not still in the session
     * when the next test opens a match.
     */
    @After
    fun logOut() = AuthenticationManager.getInstance().session.logOut()

    /** The summary page of a match as its screen shows it. */
    private fun open(matchId: String): MatchDetailActivity {
        // The match id travels under the "MatchId" extra.
        val intent = Intent(app, MatchDetailActivity::class.java).putExtra("MatchId", matchId)
        return Robolectric.buildActivity(MatchDetailActivity::class.java, intent).setup().get()
    }

    /** "minute' player" of each event row, on its team's side; "|" for the half-time whistle. */
    private fun events(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }.map { row ->
        val home = row.findViewById<TextView?>(R.id.tvEventsHomeMinute) ?: return@map "|"
        // A row without tvEventsHomeMinute is the whistle. Otherwise an empty home minute means an
        // away event, whose away minute and player are read and " >" appended, as in "78' Heliton
        // >". A home event reads the home views and ends in " <".
        val side = if (home.text.isEmpty()) listOf(R.id.tvEventsAwayMinute, R.id.tvEventsAwayPlayer) else listOf(R.id.tvEventsHomeMinute, R.id.tvEventsHomePlayer)
        side.joinToString(" ") { row.findViewById<TextView>(it).text } + if (home.text.isEmpty()) " >" else " <"
    }

    /** The score, the statistics and the events of a match; its video needs a package the user lacks. */
    @Test
    fun summaryShowsEventsStatisticsAndAskForMembershipOnVideo() {
        // The away teamId is "5", yet Heliton's event with team "2" is expected on the away side,
        // so an event's team field picks the side as 1 or 2 rather than by teamId. The events are
        // seeded out of order (12, 78, 52, 45) so that their sorting is tested.
        backend.seed("matches", """[{"matchId":"91","name":"Galatasaray - Göztepe","startDate":"2025-09-20 20:00","status":"COMPLETED",
            "homeTeam":{"teamId":"1","name":"Galatasaray"},"awayTeam":{"teamId":"5","name":"Göztepe"},
            "scores":[{"type":"Current","homeTeam":"2","awayTeam":"1"},{"type":"Halftime","homeTeam":"1","awayTeam":"0"}],
            "matchEvents":[{"type":"GOAL","minute":"12","team":"1","playerName":"Icardi"},
                {"type":"YELLOW","minute":"78","team":"2","playerName":"Heliton"},
                {"type":"GOAL","minute":"52","team":"2","playerName":"Romulo"},
                {"type":"GOAL","minute":"45","team":"1","playerName":"Sara"}],
            "liveStatistics":[{"type":"Şut","homeTeam":"14","awayTeam":"6"}],
            "matchVideos":[{"videoId":"v91","videoTitle":"Maç özeti"}]}]""")
        // Video v91 is only for the "gold" package.
        backend.seed("videos", """[{"videoId":"v91","videoTitle":"Maç özeti","videoFullUrl":"http://x/v91.m3u8","packages":["gold"]}]""")
        // The token is saved before the screen opens, so the screen starts with this user signed
        // in.
        AuthenticationManager.getInstance().session.saveUserToken("t-none")
        val detail = open("91")
        // The list has five children: four events plus the whistle row. The lookup is nullable
        // because rvEvents may not exist yet.
        idleUntil { detail.findViewById<RecyclerView?>(R.id.rvEvents)?.childCount == 5 }
        val list = detail.findViewById<RecyclerView>(R.id.rvEvents)
        // The match name is shown in upper case, with Turkish letters kept: "Galatasaray -
        // Göztepe" becomes "GALATASARAY - GÖZTEPE".
        assertEquals("GALATASARAY - GÖZTEPE", detail.findViewById<TextView>(R.id.team_name_tv).text)
        assertEquals("2 - 1", detail.findViewById<TextView>(R.id.tvEventScore).text)
        // This comes from the "Halftime" score entry, while tvEventScore above shows the "Current"
        // one.
        assertEquals("İLK YARI: 1 - 0", detail.findViewById<TextView>(R.id.txt_half_score).text)
        // The whistle sits between 52 and 45, so a minute of 45 counts as first half.
        assertEquals(listOf("78' Heliton >", "52' Romulo >", "|", "45' Sara <", "12' Icardi <"), events(list))
        // The first statistics row shows home value, key and away value, in that order.
        val stats = detail.findViewById<ListView>(R.id.lvStatistics).getChildAt(0)
        assertEquals(listOf("14", "Şut", "6"), listOf(R.id.tvHomeValue, R.id.tvKey, R.id.tvAwayValue).map { stats.findViewById<TextView>(it).text.toString() })

        val videos = detail.findViewById<RecyclerView>(R.id.video_list)
        assertEquals("Maç özeti", videos.getChildAt(0).findViewById<TextView>(R.id.team_name).text)
        videos.getChildAt(0).performClick()
        val alerts = { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().filter { it.isShowing } }
        idleUntil { alerts().isNotEmpty() }
        val prompt = alerts().single()
        // A user without the gold package is shown no_sub_string2 instead of the video.
        assertEquals(detail.getString(R.string.no_sub_string2), prompt.findViewById<TextView>(android.R.id.message)!!.text.toString())
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The positive button is expected to start PremiumPackagesActivity for a result, which the
        // activity's shadow records.
        assertEquals(PremiumPackagesActivity::class.java.name, shadowOf(detail).nextStartedActivityForResult.intent.component!!.className)
    }

    /** Events come latest first, by minute as a number, the whistle before the first half's; a match with none says so; an added-time minute shows as given. */
    @Test
    fun eventsGoByMinuteAndAMatchWithoutAnySaysSo() {
        // The minutes are "9", "45.5" and "10". Sorted as text, "9" would come first; the expected
        // 45.5, 10, 9 order shows they are compared as numbers, and 45.5 sits above the whistle as
        // second half.
        backend.seed("matches", """[{"matchId":"92","name":"A - B","status":"SECOND_HALF","minutes":95,
            "homeTeam":{"teamId":"1","name":"A"},"awayTeam":{"teamId":"2","name":"B"},
            "matchEvents":[{"type":"RED","minute":"9","team":"2","playerName":"Dokuz"},
                {"type":"GOAL","minute":"45.5","team":"1","playerName":"Yarım"},
                {"type":"YELLOW","minute":"10","team":"2","playerName":"On"}]},
            {"matchId":"93","name":"C - D","status":"COMPLETED","homeTeam":{"teamId":"3","name":"C"},"awayTeam":{"teamId":"4","name":"D"}},
            {"matchId":"94","name":"E - F","status":"SECOND_HALF","homeTeam":{"teamId":"5","name":"E"},"awayTeam":{"teamId":"6","name":"F"},
            "matchEvents":[{"type":"GOAL","minute":"45+2","team":"1","playerName":"Uzatma"}]}]""")
        val detail = open("92")
        // Four children: three events plus the whistle.
        idleUntil { detail.findViewById<RecyclerView?>(R.id.rvEvents)?.childCount == 4 }
        val list = detail.findViewById<RecyclerView>(R.id.rvEvents)
        assertEquals(listOf("45.5' Yarım <", "|", "10' On >", "9' Dokuz >"), events(list))

        // Match 93 has no matchEvents key at all.
        val empty = open("93")
        idleUntil { empty.findViewById<View?>(R.id.clEmptyData)?.visibility == View.VISIBLE }
        assertEquals(View.GONE, empty.findViewById<View>(R.id.lin_events).visibility)

        val addedTime = open("94")
        // Only one child is expected, so the lone "45+2" event gets no whistle row, and its minute
        // keeps its text as given.
        idleUntil { addedTime.findViewById<RecyclerView?>(R.id.rvEvents)?.childCount == 1 }
        assertEquals(listOf("45+2' Uzatma <"), events(addedTime.findViewById(R.id.rvEvents)))
    }
}
