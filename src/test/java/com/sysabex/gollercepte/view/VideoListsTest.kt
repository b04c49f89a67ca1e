/*
 * Opens the video screens under Robolectric against a StubBackend seeded per test. It checks
 * paging, the package upsell, the login gate and the watch-time report. Each next screen is built
 * from the intent the current one started. The test drives the main looper, its clock and the
 * activity lifecycle by hand, so replies, timers and pauses take effect only when the test lets
 * them. setUp runs before each test because Robolectric gives every test a new application, on
 * which AudioService must again be made unbindable.
 */
package com.sysabex.gollercepte.view

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AppCompatActivity
import backend.StubBackend
import com.google.android.exoplayer2.ui.PlayerView
import com.sysabex.gollercepte.view.activities.PremiumPackagesActivity
import com.sysabex.gollercepte.view.activities.VideoActivity
import com.sysabex.gollercepte.view.activities.VideoDetailActivity
import com.sysabex.gollercepte.view.activities.VideoListActivity
import com.sysabex.gollercepte.viewmodel.VideoPlayerViewModel
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.network.AuthenticationManager
import java.time.Duration
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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

/** Video lists and playback, from the screens that open them, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@Config(application = GollerCepteBaseApp::class)
class VideoListsTest {

    /** The stand-in backend, up before the Application is created. */
    companion object {
        lateinit var backend: StubBackend
        @BeforeClass @JvmStatic fun start() { backend = StubBackend.start(0, null) }
        @AfterClass @JvmStatic fun stop() = backend.stop()
    }

    @Before
    fun setUp() = unbindAudio()

    @Test
    fun videoListsPageOnAndA403OpensThePackages() {
        backend.seed("videoCategories", """[{"categoryKey":"goals","categoryName":"Goller"}]""")
        // Twelve videos, v1 to v12 titled "Gol 1" to "Gol 12", all in the one seeded category.
        // That is more than the first page shows.
        backend.seed("videos", (1..12).joinToString(",", "[", "]") {
            """{"videoId":"v$it","category":"goals","videoTitle":"Gol $it","videoFullUrl":"http://x/v$it.m3u8","packages":["gold"]}"""
        })
        // Every video needs the "gold" package, which this user does not hold.
        AuthenticationManager.getInstance().session.saveUserToken("t-none")
        val activity = Robolectric.buildActivity(VideoActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.video_list)
        // The row must be both in the adapter and laid out, since its views are read next.
        idleUntil { list.adapter!!.itemCount == 1 && list.getChildAt(0) != null }
        val row = list.getChildAt(0)
        assertEquals("Goller", row.findViewById<TextView>(R.id.name_of_match).text)
        val videos = row.findViewById<RecyclerView>(R.id.match_list)
        // Scrolling the inner list to its end loads the next page. The second scroll, once all 12
        // are there, brings the last one into view as the last child.
        videos.scrollBy(10000, 0)
        idleUntil { videos.adapter!!.itemCount == 12 }
        videos.scrollBy(10000, 0)
        assertEquals("Gol 12", videos.getChildAt(videos.childCount - 1).findViewById<TextView>(R.id.team_name).text)

        // The token "t-none" holds no gold package, so this click ends in the upsell dialog
        // instead of playback.
        videos.getChildAt(0).findViewById<View>(R.id.imageView).performClick()
        idleUntil { ShadowDialog.getLatestDialog() != null }
        val upsell = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Bu içerik paketine dahil değil. Paketleri incelemek ister misin?", upsell.findViewById<TextView>(android.R.id.message)!!.text.toString())
        upsell.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets anything the positive button posted run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PremiumPackagesActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)

        // "TÜMÜ" opens the category on its own screen, which pages on as well.
        row.findViewById<View>(R.id._show_all_tv).performClick()
        val category = Robolectric.buildActivity(VideoListActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val all = category.findViewById<RecyclerView>(R.id.match_list)
        // The category screen's first page holds ten videos. Scrolling down loads the other two.
        idleUntil { all.adapter!!.itemCount == 10 }
        assertEquals("Goller", category.findViewById<TextView>(R.id.tvVideoTitle).text)
        all.scrollBy(0, 100000)
        idleUntil { all.adapter!!.itemCount == 12 }
    }

    @Test
    fun playbackGetsItsUrlAndReportsTheSecondsWatched() {
        // The URL is built from the backend's own url(), and the player is expected to get it
        // unchanged.
        backend.seed("videos", """[{"videoId":"v1","videoTitle":"Gol","videoFullUrl":"${backend.url()}/v1.m3u8"}]""")
        backend.seed("videoWatchData", "[]")
        AdvertisementManager.getInstance().putAllAdvertisementData(mapOf("campaign.videoWatching.enabled" to "true"))
        AuthenticationManager.getInstance().session.saveUserToken("t-user")
        // Given a video id, the list screen starts the detail screen by itself. The wait peeks at
        // it without taking it.
        val list = Robolectric.buildActivity(VideoActivity::class.java, VideoActivity.createIntentWithVideoId(app, "v1")).setup().get()
        idleUntil { shadowOf(list).peekNextStartedActivity() != null }
        // The controller is kept, not get(), so the test can pause the activity later.
        val detail = Robolectric.buildActivity(VideoDetailActivity::class.java, shadowOf(list).nextStartedActivity).setup()
        val player = detail.get().findViewById<PlayerView>(R.id.playerView).player!!
        assertEquals("${backend.url()}/v1.m3u8", player.currentMediaItem!!.playbackProperties!!.uri.toString())
        assertTrue(player.playWhenReady)

        // Leaving the screen after 3 s of playback reports the seconds watched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500))
        detail.pause()
        idleUntil { backend.get("videoWatchData").asJsonArray.size() == 1 }
        val report = backend.get("videoWatchData").asJsonArray[0].asJsonObject
        assertEquals(listOf("v1", "3", "t-user"), listOf("videoId", "readTime", "user").map { report[it].asString })
    }

    @Test
    fun aGuestLogsInBeforeTheVideoPlays() {
        // No token is saved before this screen opens, so the user is a guest.
        val intent = VideoDetailActivity.newIntent(app, "http://x/v1.m3u8", "v1", null, "Gol", null, "Videolar")
        val detail = Robolectric.buildActivity(VideoDetailActivity::class.java, intent).setup().get()
        val player = detail.findViewById<PlayerView>(R.id.playerView).player!!
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val login = shadowOf(detail).nextStartedActivityForResult
        // While the login result is pending, the player gets no media item.
        assertEquals(88, login.requestCode)
        assertNull(player.currentMediaItem)

        // The token is saved before RESULT_OK is delivered, since the screen loads the video only
        // once the login comes back.
        AuthenticationManager.getInstance().session.saveUserToken("t-user")
        shadowOf(detail).receiveResult(login.intent, Activity.RESULT_OK, null)
        assertEquals("http://x/v1.m3u8", player.currentMediaItem!!.playbackProperties!!.uri.toString())
    }

    /** The video player model (no screen creates it yet) follows the lifecycle it is given. */
    @Test
    fun playerModelPlaysTheUrlAndFollowsItsScreen() {
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        // The model is given the screen's lifecycle. Pausing the screen clears playWhenReady, and
        // destroying it releases the player.
        val model = VideoPlayerViewModel(app, screen.get().lifecycle)
        val player = model.exoPlayer.value!!
        model.playVideoURL("http://x/v.mp4")
        assertEquals("http://x/v.mp4", player.currentMediaItem!!.playbackProperties!!.uri.toString())
        assertTrue(player.playWhenReady)
        screen.pause()
        assertFalse(player.playWhenReady)
        // A null URL moves the state to ERROR instead of throwing.
        model.playVideoURL(null)
        assertEquals(VideoPlayerViewModel.MediaPlayerState.ERROR, model.playerState.value)
        screen.stop().destroy()
        assertEquals(VideoPlayerViewModel.MediaPlayerState.RELEASED, model.playerState.value)
        // After release the model no longer holds a player.
        assertNull(model.exoPlayer.value)
    }
}
