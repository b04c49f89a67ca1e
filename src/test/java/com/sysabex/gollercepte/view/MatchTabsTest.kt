/*
 * Checks the analysis, commentary and line-up pages of MatchDetailActivity, opened as the fixture
 * opens them: a plain activity calls MatchDetailActivity.startNewIntent, and the intent this
 * starts is used to build the detail screen. The class shares its StubBackend with AccountScreens,
 * whose helpers the tests use; AccountScreens.reset and a zeroed mLastClickTime come before each
 * test. tab moves the pager to a page when an index is given and waits for the fragment of the
 * requested type to resume before returning its view. Each test seeds the collections it needs and
 * compares visible text, share percentages and vote counts, and in places reads the stored vote
 * count back from the backend.
 */
package com.sysabex.gollercepte.view

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.StubBackend
import com.google.gson.Gson
import com.sysabex.gollercepte.view.AccountScreens.alert
import com.sysabex.gollercepte.view.AccountScreens.idleUntil
import com.sysabex.gollercepte.view.AccountScreens.message
import com.sysabex.gollercepte.view.AccountScreens.texts
import com.sysabex.gollercepte.view.activities.MatchDetailActivity
import com.sysabex.gollercepte.view.activities.PlayerActivity
import com.sysabex.gollercepte.view.fragments.CommentaryFragment
import com.sysabex.gollercepte.view.fragments.MatchAnalysisFragment
import com.sysabex.utils.mLastClickTime
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.fragment.MatchStaffFragment
import com.weltato.sysabexGollerCepte.network.services.fixture.matchdetailresponse.DailyMatch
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

/** The ANALİZ, ANLATIM and KADRO tabs of the match detail, opened as the fixture opens a match. */
@RunWith(RobolectricTestRunner::class)
@Config(application = GollerCepteBaseApp::class)
class MatchTabsTest {

    companion object {
        lateinit var backend: StubBackend
        /**
         * AccountScreens gets this same backend, so that signing in through it acts on the data
         * seeded here.
         */
        @BeforeClass @JvmStatic fun start() { backend = StubBackend.start(0, null); AccountScreens.backend = backend }
        /**
         * mLastClickTime is a top-level value in com.sysabex.utils that outlives this class, so it
         * is set back to 0 after the class as well as before each test.
         */
        @AfterClass @JvmStatic fun stop() { backend.stop(); mLastClickTime = 0 }

        /** A match of round "tr_2024_sl_s1_r5" (season tr_2024_sl_s1, odds key tr_sl_s1). */
        fun match(id: String, status: String) = """{"matchId":"$id","roundHashKey":"tr_2024_sl_s1_r5","startDate":"2024-05-12 19:00",
            "status":"$status","code":"123","minutes":30,"tournamentName":"Süper Lig","stadium":{"name":"Rams Park"},"referee":"Ali Şansalan",
            "homeTeam":{"teamId":"t1","name":"Galatasaray"},"awayTeam":{"teamId":"t2","name":"Fenerbahçe"}}"""

        /** Opens the match from the fixture (MatchDetailActivity.startNewIntent) once its pages are built. */
        fun openMatch(json: String): MatchDetailActivity {
            // A bare AppCompatActivity is enough as the caller, because Robolectric records the
            // intent it starts rather than launching it.
            val fixture = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            // Gson turns the same JSON that was seeded into the DailyMatch passed to
            // startNewIntent, with "Fikstür" as its third argument.
            MatchDetailActivity.startNewIntent(fixture, Gson().fromJson(json, DailyMatch::class.java), "Fikstür")
            // nextStartedActivity hands back the recorded intent, so the detail screen gets the
            // extras exactly as startNewIntent built them.
            val detail = Robolectric.buildActivity(MatchDetailActivity::class.java, shadowOf(fixture).nextStartedActivity).setup().get()
            // The wait ends only once the pager has an adapter, so currentItem and the pages can
            // be read right away.
            idleUntil { detail.findViewById<ViewPager>(R.id.pager).adapter != null }
            return detail
        }

        /** The page of type F once it is on screen, after a tap on its tab when one is given. */
        inline fun <reified F : Fragment> tab(detail: MatchDetailActivity, page: Int? = null): View {
            // Setting currentItem stands for a tap on the tab; the tests below use 1 for analysis,
            // 2 for commentary and 3 for the line-up.
            page?.let { detail.findViewById<ViewPager>(R.id.pager).currentItem = it }
            // Because F is reified, the "is F" check works at run time. first throws if no such
            // fragment exists, and requireView throws if its view is gone.
            idleUntil { detail.supportFragmentManager.fragments.any { it is F && it.isResumed } }
            return detail.supportFragmentManager.fragments.first { it is F }.requireView()
        }
    }

    @Before
    fun setUp() {
        AccountScreens.reset()
        mLastClickTime = 0
    }

    /**
     * This reads the text of the TextView with the given id as a String.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun analysisShowsFormCommentOddsAndCountsTheVote() {
        backend.seed("matches", "[${match("m1", "NOT_STARTED")}]")
        backend.seed("matchAnalysis", """[{"matchId":"m1","homeTeamId":"t1","awayTeamId":"t2","homeTeamName":"Galatasaray",
            "awayTeamName":"Fenerbahçe","homeTeamLastMatches":[],"awayTeamLastMatches":[],"recentMatches":[],"missingPlayerList":[],
            "teamFormList":[{"name":"Galatasaray","teamForm":"W-W-D-L-L"},{"name":"Fenerbahçe","teamForm":"D-W-W"}]}]""")
        backend.seed("betComments", """[{"date":"2024-05-12","code":"123","desc":"Ev sahibi favori.","text":"Uzun analiz"}]""")
        backend.seed("odds", """[{"betHashKey":"tr_sl_s1","matchId":"m1","odds":[{"name":"Final 1","value":"1.85","min":"2"},
            {"name":"Final X","value":"3.40","min":"2"},{"name":"Final 2","value":"4.10","min":"2"}]}]""")
        // Before the test's own vote the counts are home 2, draw 1 and away 1.
        backend.seed("whoWinsVotes", """[{"matchId":"m1","home":2,"draw":1,"away":1}]""")

        // A match not yet started opens on ANALİZ.
        val detail = openMatch(match("m1", "NOT_STARTED"))
        // No page was set, yet the pager stands at 1 for this not-started match.
        assertEquals(1, detail.findViewById<ViewPager>(R.id.pager).currentItem)
        val page = tab<MatchAnalysisFragment>(detail)
        idleUntil { page.findViewById<View>(R.id.layout_who_wins).visibility == View.VISIBLE }
        // Stadium, referee and the code "123" come straight from the match JSON.
        assertEquals(listOf("Rams Park", "Ali Şansalan", "123"), listOf(page.text(R.id.txt_stadium), page.text(R.id.txt_refree), page.text(R.id.iddaa_code)))
        assertEquals(listOf("M", "M", "B", "G", "G"), texts(page.findViewById(R.id.list_analysis_home_last)))
        assertEquals(listOf("G", "G", "B"), texts(page.findViewById(R.id.list_analysis_away_last)))
        assertEquals("Ev sahibi favori.", page.text(R.id.txt_iddaa_comment))
        // The odds named "Final 1", "Final X" and "Final 2" are labelled MS 1, MS X and MS 2
        // beside their values, and "MBS: 2" comes from their "min" of "2".
        assertEquals(listOf("MS 1", "1.85", "MS X", "3.40", "MS 2", "4.10"),
            listOf(R.id.ms_1, R.id.ms_0, R.id.ms_2).flatMap { texts(page.findViewById(it)) })
        assertEquals("MBS: 2", page.text(R.id.txt_odds_mbs))
        // The full bet analysis is for signed-in users.
        val readMore = page.findViewById<View>(R.id.btn_read_iddaa_comment)
        // Tapped before signing in, the button only raises the login_required alert.
        readMore.performClick()
        assertEquals(app.getString(R.string.login_required), alert().message())
        AccountScreens.signIn("ali")
        readMore.performClick()
        // After signing in, the long "text" replaces the short "desc" shown at first.
        idleUntil { page.text(R.id.txt_iddaa_comment) == "Uzun analiz" }

        // A vote for the home side is counted by the backend and the shares are shown.
        page.findViewById<View>(R.id.md_ww_home).performClick()
        // The home vote makes 3 of 5 votes: 3/5 gives %60, and draw and away at 1/5 each give %20.
        idleUntil { page.text(R.id.txt_win_rate_1) == "%60" }
        assertEquals(listOf("%20", "%20", "3 OY", "1 OY", "1 OY"), listOf(R.id.txt_win_rate_0, R.id.txt_win_rate_2,
            R.id.txt_win_number_1, R.id.txt_win_number_0, R.id.txt_win_number_2).map { page.text(it) })
        assertEquals(View.GONE, page.findViewById<View>(R.id.layout_who_wins).visibility)
        // The stored home count has gone from 2 to 3, so the vote reached the backend and was not
        // only shown on screen.
        assertEquals(3, backend.get("whoWinsVotes").asJsonArray[0].asJsonObject["home"].asInt)
    }

    @Test
    fun commentaryListsTheLinesNewestFirstWithTheFirstHalfMarked() {
        backend.seed("matches", "[${match("m2", "SECOND_HALF")}]")
        // The m9 line belongs to another match and is left out, so four lines plus the first-half
        // mark make 5 items.
        backend.seed("commentary", """[{"matchId":"m2","minute":"12","value":"Maç başladı."},
            {"matchId":"m2","minute":"38","value":"Gol! Icardi.","type":"GOAL"},{"matchId":"m2","minute":"52","value":"İkinci yarı başladı."},
            {"matchId":"m2","minute":"67","value":"Sarı kart.","type":"YELLOW"},{"matchId":"m9","minute":"5","value":"Başka maç"}]""")
        val detail = openMatch(match("m2", "SECOND_HALF"))
        // Page 2 is the commentary. rvCommentary is taken from com.sysabex.gollercepte1903.R.
        val list = tab<CommentaryFragment>(detail, 2).findViewById<RecyclerView>(com.sysabex.gollercepte1903.R.id.rvCommentary)
        // Both counts must reach 5, so every row is laid out as a child before texts reads the
        // list.
        idleUntil { list.adapter!!.itemCount == 5 && list.childCount == 5 }
        // Each line gives its minute as "67 '" followed by its text. The İLK YARI row sits between
        // 52 and 38, above the first-half lines.
        assertEquals(listOf("67 '", "Sarı kart.", "52 '", "İkinci yarı başladı.", "İLK YARI", "38 '", "Gol! Icardi.", "12 '", "Maç başladı."),
            texts(list))
    }

    @Test
    fun commentaryRefreshShowsTheNewLineAndMovesTheFirstHalfMark() {
        backend.seed("matches", "[${match("m3", "SECOND_HALF")}]")
        backend.seed("commentary", """[{"matchId":"m3","minute":"12","value":"Maç başladı."},
            {"matchId":"m3","minute":"52","value":"İkinci yarı başladı."}]""")
        val detail = openMatch(match("m3", "SECOND_HALF"))
        val list = tab<CommentaryFragment>(detail, 2).findViewById<RecyclerView>(com.sysabex.gollercepte1903.R.id.rvCommentary)
        // There are two lines plus the mark.
        idleUntil { list.adapter!!.itemCount == 3 && list.childCount == 3 }
        // A new line on refresh pushes the first-half mark one row down.
        backend.seed("commentary", """[{"matchId":"m3","minute":"12","value":"Maç başladı."},
            {"matchId":"m3","minute":"52","value":"İkinci yarı başladı."},{"matchId":"m3","minute":"67","value":"Sarı kart.","type":"YELLOW"}]""")
        // onRefreshFragment is called on the fragment directly, and the same list view is expected
        // to show the new data.
        detail.supportFragmentManager.fragments.filterIsInstance<CommentaryFragment>().first().onRefreshFragment()
        idleUntil { list.adapter!!.itemCount == 4 && list.childCount == 4 }
        assertEquals(listOf("67 '", "Sarı kart.", "52 '", "İkinci yarı başladı.", "İLK YARI", "12 '", "Maç başladı."), texts(list))
    }

    /**
     * The 1400dp height lets every row fit on screen, since a RecyclerView only has children for
     * the rows it lays out and the test counts children.
     */
    @Test
    @Config(qualifiers = "h1400dp")
    fun lineupShowsEachTeamAndOpensThePlayer() {
        backend.seed("matches", "[${match("m3", "FIRST_HALF")}]")
        backend.seed("lineups", """[{"matchId":"m3",
            "homeTeam":[{"id":"p9","name":"Mauro Emanuel Icardi","no":"9","formation":"F"},{"id":"p1","name":"Fernando Muslera","no":"1","formation":"G"}],
            "awayTeam":[{"id":"p40","name":"Dominik Livakovic","no":"40","formation":"G"}],
            "homeTeamBench":[{"id":"p19","name":"Günay Güvenç","no":"19","formation":"G"}],"awayTeamBench":[]}]""")
        val detail = openMatch(match("m3", "FIRST_HALF"))
        val page = tab<MatchStaffFragment>(detail, 3)
        val list = page.findViewById<RecyclerView>(R.id.rv_match_staff)
        idleUntil { list.childCount == 7 }
        assertEquals(View.GONE, page.findViewById<View>(R.id.tv_no_staff).visibility)
        // The pitch puts the goalkeeper first; the list keeps the line-up's order.
        assertEquals(listOf("Galatasaray", "Fenerbahçe", "F. Muslera", "M. Icardi", "KADRO LİSTESİ", "9", "M.Emanuel Icardi", "Forvet",
            "1", "Fernando Muslera", "Kaleci", "YEDEK LİSTESİ", "19", "Günay Güvenç", "Kaleci"), texts(list))

        // btn_staff_away in the first row switches the list to the away team.
        list.getChildAt(0).findViewById<View>(R.id.btn_staff_away).performClick()
        idleUntil { list.childCount == 5 }
        // drop(2) skips the two team names, which stay on top. The empty awayTeamBench still gets
        // its YEDEK LİSTESİ header.
        assertEquals(listOf("D. Livakovic", "KADRO LİSTESİ", "40", "Dominik Livakovic", "Kaleci", "YEDEK LİSTESİ"), texts(list).drop(2))

        // Robolectric's clock moves on one second between the away button's click and the player
        // row's click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        list.getChildAt(2).performClick()
        val player = shadowOf(detail).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, player.component!!.className)
        // Child 2 is the row of Livakovic, the only away player, whose id reaches PlayerActivity
        // as the "playerId" extra.
        assertEquals("p40", player.getStringExtra("playerId"))
    }

    /** The poll: once voted on this device the shares show instead of the buttons; a started match shows only shares, none without votes. */
    @Test
    fun whoWinsVoteIsKeptPerDeviceAndClosesWhenTheMatchStarts() {
        // m4 has not started and has no votes; m5 has started and has votes 1, 0 and 2; m6 has
        // started and has odds but no votes.
        backend.seed("matches", "[${match("m4", "NOT_STARTED")}, ${match("m5", "FIRST_HALF")}, ${match("m6", "FIRST_HALF")}]")
        backend.seed("whoWinsVotes", """[{"matchId":"m5","home":1,"draw":0,"away":2}]""")
        backend.seed("odds", """[{"betHashKey":"tr_sl_s1","matchId":"m6","odds":[{"name":"Final 1","value":"1.85"}]}]""")
        val first = openMatch(match("m4", "NOT_STARTED"))
        val page = tab<MatchAnalysisFragment>(first)
        idleUntil { page.findViewById<View>(R.id.layout_who_wins).visibility == View.VISIBLE }
        // A draw vote on m4 is the only vote, so the draw share becomes %100.
        page.findViewById<View>(R.id.md_ww_draw).performClick()
        idleUntil { page.text(R.id.txt_win_rate_0) == "%100" }

        // Back on the match later: the shares, no second vote.
        val again = openMatch(match("m4", "NOT_STARTED"))
        val page2 = tab<MatchAnalysisFragment>(again)
        idleUntil { page2.findViewById<View>(R.id.layoutWhoWinsResult).visibility == View.VISIBLE }
        // Home and away stay at %0, and the draw count shows "1 OY".
        assertEquals(listOf("%0", "%100", "%0", "1 OY"), listOf(R.id.txt_win_rate_1, R.id.txt_win_rate_0, R.id.txt_win_rate_2,
            R.id.txt_win_number_0).map { page2.text(it) })
        assertEquals(View.GONE, page2.findViewById<View>(R.id.layout_who_wins).visibility)

        // For started matches page 1 is set here, while m4 opened on it by itself. Shares are
        // rounded: 1/3 gives "%33" and 2/3 gives "%67".
        val started = tab<MatchAnalysisFragment>(openMatch(match("m5", "FIRST_HALF")), 1)
        idleUntil { started.findViewById<View>(R.id.layoutWhoWinsResult).visibility == View.VISIBLE }
        assertEquals(listOf("%33", "%0", "%67"), listOf(R.id.txt_win_rate_1, R.id.txt_win_rate_0, R.id.txt_win_rate_2).map { started.text(it) })
        assertEquals(View.GONE, started.findViewById<View>(R.id.layout_who_wins).visibility)

        // m6 has no votes. Waiting for a view to stay gone would pass before the page had loaded,
        // so the wait is on the odds instead.
        val noVotes = tab<MatchAnalysisFragment>(openMatch(match("m6", "FIRST_HALF")), 1)
        idleUntil { noVotes.findViewById<View>(R.id.scroll_odds).visibility == View.VISIBLE } // all of the page's answers are in
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.layout_who_wins, R.id.layoutWhoWinsResult).map { noVotes.findViewById<View>(it).visibility })
    }
}
