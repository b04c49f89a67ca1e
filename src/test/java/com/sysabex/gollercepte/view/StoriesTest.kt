package com.sysabex.gollercepte.view

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.StubBackend
import com.google.android.exoplayer2.ui.PlayerView
import com.sysabex.gollercepte.view.activities.StoryDetailActivity
import com.sysabex.gollercepte.view.activities.VideoActivity
import com.sysabex.gollercepte.view.activities.VideoListActivity
import com.sysabex.gollercepte.view.activities.YoutubeActivity
import com.sysabex.gollercepte.view.adapters.StoryVideoAdapter
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.network.AuthenticationManager
import com.weltato.sysabexGollerCepte.network.services.video.MatchVideo
import com.weltato.sysabexGollerCepte.network.services.video.StoryVideoRow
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

/** V3 stories and V4 YouTube video, from the screens that open them. */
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
    fun storiesPlayInTurnSkipAVideoOutOfThePackageAndPageOn() {
        backend.seed("videos", """[{"videoId":"s1","packages":["gold"]},
            {"videoId":"s2","videoFullUrl":"http://x/s2.m3u8"},{"videoId":"s3","videoFullUrl":"http://x/s3.m3u8"}]""")
        fun video(id: String) = MatchVideo("m", null, id, id, null, null, null, null)
        val matches = arrayOf(StoryVideoRow("m1", "GS", "FB", null, listOf(video("s1"), video("s2"))),
            StoryVideoRow("m2", "BJK", "TS", null, listOf(video("s3"))))
        // No screen of the app shows the story strip yet: a bare activity hosts its adapter.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val strip = RecyclerView(host).apply { layoutManager = LinearLayoutManager(host) }
        host.setContentView(strip)
        strip.adapter = StoryVideoAdapter(matches, object : StoryVideoAdapter.OnLoginClickedListener { override fun onLoginClicked() {} })
        shadowOf(Looper.getMainLooper()).idle()
        // A guest is asked to log in first.
        strip.getChildAt(1).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        AuthenticationManager.getInstance().session.saveUserToken("t-user")
        strip.getChildAt(1).performClick()

        val story = Robolectric.buildActivity(StoryDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val pager = story.findViewById<ViewPager>(R.id.pagerStory)
        fun page() = story.supportFragmentManager.fragments.first { it.userVisibleHint }.requireView()
        fun playing() = (page().findViewById<PlayerView>(R.id.playerView).player?.currentMediaItem)?.playbackProperties?.uri.toString()
        // s1 is not in the user's packages: the notice shows, and after its wait s2 plays.
        idleUntil { page().findViewById<View>(R.id.layoutUnauthorized).visibility == View.VISIBLE }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100))
        idleUntil { playing() == "http://x/s2.m3u8" }
        assertTrue(StoryManager.isMatchWatched("m1"))
        // A tap on the right half after the last video moves on to the next match.
        val x = story.resources.displayMetrics.widthPixels - 1f
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            page().findViewById<View>(R.id.playerView).dispatchTouchEvent(MotionEvent.obtain(0, 0, it, x, 10f, 0))
        }
        idleUntil { pager.currentItem == 1 && playing() == "http://x/s3.m3u8" }
    }

    /** V4: a video of a YouTube category, on the videos screen and on its category's own, opens YoutubeActivity. */
    @Test
    fun youtubeVideoTappedInTheListsFallsBackToTheYoutuBeLink() {
        backend.seed("youtubeCategories", """[{"categoryKey":"yt","categoryName":"YouTube"}]""")
        backend.seed("youtubeVideos", """[{"videoId":"yt1","category":"yt","videoTitle":"Gol"}]""")
        val videos = Robolectric.buildActivity(VideoActivity::class.java).setup().get()
        val list = videos.findViewById<RecyclerView>(R.id.video_list)
        idleUntil { list.getChildAt(0)?.findViewById<RecyclerView>(R.id.match_list)?.getChildAt(0) != null }
        val row = list.getChildAt(0)
        row.findViewById<RecyclerView>(R.id.match_list).getChildAt(0).findViewById<View>(R.id.imageView).performClick()
        val youtube = Robolectric.buildActivity(YoutubeActivity::class.java, shadowOf(videos).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("https://youtu.be/yt1", shadowOf(youtube).nextStartedActivity.dataString)
        assertTrue(youtube.isFinishing)

        row.findViewById<View>(R.id._show_all_tv).performClick()
        val category = Robolectric.buildActivity(VideoListActivity::class.java, shadowOf(videos).nextStartedActivity).setup().get()
        val all = category.findViewById<RecyclerView>(R.id.match_list)
        idleUntil { all.getChildAt(0) != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) // the list takes no tap in 500 ms from its last one, at 0
        all.getChildAt(0).performClick()
        assertEquals("yt1", shadowOf(category).nextStartedActivity.getStringExtra(YoutubeActivity.VIDEO_KEY))
    }
}
