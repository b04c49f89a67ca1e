/*
 * Covers stories and YouTube videos under Robolectric, with a StubBackend held in the companion
 * for the class. The story test seeds three videos over two matches, one of them limited to the
 * "gold" package. It then walks the news tab's strip as a guest and then signed in, and follows
 * StoryDetailActivity's pages through each PlayerView's current media item. The YouTube test seeds
 * a category with one video and taps it on the videos screen and on the category's own list. In
 * both places it checks the intent the tap starts. setUp calls unbindAudio before each test.
 */
package com.sysabex.gollercepte.view

import android.content.DialogInterface
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.StubBackend
import com.google.android.exoplayer2.ui.PlayerView
import com.obsalio.NMInitializer
import com.sysabex.gollercepte.view.activities.StoryDetailActivity
import com.sysabex.gollercepte.view.activities.VideoActivity
import com.sysabex.gollercepte.view.activities.VideoListActivity
import com.sysabex.gollercepte.view.activities.YoutubeActivity
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.LoginSDKActivity
import com.weltato.sysabexGollerCepte.MainActivity
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.network.AuthenticationManager
import com.weltato.sysabexGollerCepte.utils.StoryManager
import java.time.Duration
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Stories and YouTube video, from the screens that open them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = GollerCepteBaseApp::class)
class StoriesTest {

    /** The stand-in backend, up before the Application is created. */
    companion object {
        lateinit var backend: StubBackend
        @BeforeClass @JvmStatic fun start() { backend = StubBackend.start(0, null) }
        @AfterClass @JvmStatic fun stop() = backend.stop()
    }

    @Before
    fun setUp() = unbindAudio()

    @Test
    fun newsTabStripOpensStoriesThatPlayInTurnSkipAVideoOutOfThePackageAndPageOn() {
        // s1 and s2 share match m1 and s3 belongs to m2; s1 has no URL and needs the "gold"
        // package.
        backend.seed("videos", """[{"videoId":"s1","matchId":"m1","homeTeamShortName":"GS","awayTeamShortName":"FB","packages":["gold"]},
            {"videoId":"s2","matchId":"m1","videoFullUrl":"http://x/s2.m3u8"},
            {"videoId":"s3","matchId":"m2","homeTeamShortName":"BJK","awayTeamShortName":"TS","videoFullUrl":"http://x/s3.m3u8"}]""")
        NMInitializer().create(app) // the startup provider doesn't run here
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val feed = main.findViewById<RecyclerView>(R.id.rv_recent_news)
        // The news tab's strip sits under the match strip: "Tüm Videolar", then a circle a match.
        fun strip() = feed.getChildAt(1)?.findViewById<RecyclerView>(R.id.rv_match_list)
        // Three circles: "Tüm Videolar" plus one for each distinct match, m1 and m2.
        idleUntil { strip()?.childCount == 3 }
        val strip = strip()!!
        // A match circle takes the short names of its first video, GS and FB from s1.
        assertEquals("GS-FB", strip.getChildAt(1).findViewById<TextView>(R.id.video_short_name).text)
        // Cleared so the next check sees only the start caused by the tap.
        shadowOf(main).clearNextStartedActivities()
        strip.getChildAt(0).performClick()
        assertEquals(VideoActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // A guest is asked to log in first.
        strip.getChildAt(1).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The guest's confirm button leads to LoginSDKActivity.
        assertEquals(LoginSDKActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // With a token saved, the next tap on the same circle opens the story instead of the
        // sign-in prompt.
        AuthenticationManager.getInstance().session.saveUserToken("t-user")
        strip.getChildAt(1).performClick()

        val story = Robolectric.buildActivity(StoryDetailActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val pager = story.findViewById<ViewPager>(R.id.pagerStory)
        // The visible page is the fragment whose userVisibleHint is set.
        fun page() = story.supportFragmentManager.fragments.first { it.userVisibleHint }.requireView()
        // Gives the URI of the player's current item as a string, or "null" when there is no
        // player or item.
        fun playing() = (page().findViewById<PlayerView>(R.id.playerView).player?.currentMediaItem)?.playbackProperties?.uri.toString()
        // s1 is not in the user's packages: the notice shows, and after its wait s2 plays.
        idleUntil { page().findViewById<View>(R.id.layoutUnauthorized).visibility == View.VISIBLE }
        // Moves the main looper's clock 3.1 s on, so the notice's delayed step runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100))
        idleUntil { playing() == "http://x/s2.m3u8" }
        assertTrue(StoryManager.isMatchWatched("m1"))
        // A tap on the right half after the last video moves on to the next match.
        val x = story.resources.displayMetrics.widthPixels - 1f
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            // A down then an up at the same point, both at time 0, forms a tap on the player.
            page().findViewById<View>(R.id.playerView).dispatchTouchEvent(MotionEvent.obtain(0, 0, it, x, 10f, 0))
        }
        // Page 1 holds match m2, so s3 should be playing there.
        idleUntil { pager.currentItem == 1 && playing() == "http://x/s3.m3u8" }
    }

    /** A video of a YouTube category, on the videos screen and on its category's own, opens YoutubeActivity. */
    @Test
    fun youtubeVideoTappedInTheListsFallsBackToTheYoutuBeLink() {
        backend.seed("youtubeCategories", """[{"categoryKey":"yt","categoryName":"YouTube"}]""")
        backend.seed("youtubeVideos", """[{"videoId":"yt1","category":"yt","videoTitle":"Gol"}]""")
        val videos = Robolectric.buildActivity(VideoActivity::class.java).setup().get()
        val list = videos.findViewById<RecyclerView>(R.id.video_list)
        // The nested row list fills after the outer list, so the wait is on its first child.
        idleUntil { list.getChildAt(0)?.findViewById<RecyclerView>(R.id.match_list)?.getChildAt(0) != null }
        val row = list.getChildAt(0)
        row.findViewById<RecyclerView>(R.id.match_list).getChildAt(0).findViewById<View>(R.id.imageView).performClick()
        val youtube = Robolectric.buildActivity(YoutubeActivity::class.java, shadowOf(videos).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // YoutubeActivity passes the video on as a youtu.be link built from the id, then finishes.
        assertEquals("https://youtu.be/yt1", shadowOf(youtube).nextStartedActivity.dataString)
        assertTrue(youtube.isFinishing)

        // The category's show-all link opens VideoListActivity for that category.
        row.findViewById<View>(R.id._show_all_tv).performClick()
        val category = Robolectric.buildActivity(VideoListActivity::class.java, shadowOf(videos).nextStartedActivity).setup().get()
        val all = category.findViewById<RecyclerView>(R.id.match_list)
        idleUntil { all.getChildAt(0) != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) // the list takes no tap in 500 ms from its last one, at 0
        all.getChildAt(0).performClick()
        // On this list, the tap hands YoutubeActivity the video id through VIDEO_KEY.
        assertEquals("yt1", shadowOf(category).nextStartedActivity.getStringExtra(YoutubeActivity.VIDEO_KEY))
    }
}
