/*
 * Drives the feed, article, gallery and listening screens under Robolectric against one
 * StubBackend shared by the class. Each screen test seeds JSON into the backend under a key,
 * builds the activity, and polls the main looper with idleUntil until the expected rows are
 * attached before reading their TextViews. The listening test binds a Robolectric-built
 * AudioService into the shadow application, so MediaSessionConnection connects in-process, and
 * then pushes session reports into its LiveData. The banner test skips the screens and builds
 * RecentNewsRVAdapter directly, varying AdvertisementManager's data. Tests that change singletons
 * put them back in finally blocks.
 */
package com.sysabex.gollercepte.view

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.widget.TextView
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.StubBackend
import com.obsalio.NMInitializer
import com.sysabex.audioplayermedia.AudioService
import com.sysabex.audioplayermedia.MediaSessionConnection
import com.sysabex.audioplayerview.AudioOverlayView
import com.sysabex.gollercepte.view.activities.GalleryActivity
import com.sysabex.gollercepte.view.activities.NewsDetailActivity
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.MainActivity
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.adapter.RecentNewsRVAdapter
import com.weltato.sysabexGollerCepte.adapter.UpcomingMatchRVAdapter
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.network.services.fixture.matchdetailresponse.DailyMatch
import com.weltato.sysabexGollerCepte.network.services.news.yaaniresponse.YaaniNews
import java.time.Duration
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Feed, detail, gallery and listening, from their screens, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@Config(application = GollerCepteBaseApp::class)
class NewsFeedTest {

    /**
     * One backend serves every test of the class: it is started before the first test and stopped
     * after the last, so each test reseeds the keys it reads rather than relying on a fresh
     * backend.
     */
    companion object {
        lateinit var backend: StubBackend
        @BeforeClass @JvmStatic fun start() { backend = StubBackend.start(0, null) }
        @AfterClass @JvmStatic fun stop() = backend.stop()
    }

    /** idleUntil with room for the home screen's first start on a busy machine. */
    private fun idleLong(done: () -> Boolean) = repeat(4) { if (!done()) runCatching { idleUntil(done) } }.also { assertTrue(done()) }

    /**
     * A row without a view of that id makes the text access throw, which fails the test at that
     * row rather than returning an empty string.
     */
    private fun text(row: android.view.View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /**
     * Returns the setup() controller, so callers take the activity with get(); the article id is
     * the only argument the tests vary.
     */
    private fun openDetail(id: String) = Robolectric.buildActivity(NewsDetailActivity::class.java,
        NewsDetailActivity.newIntent(app, id, "News", "Güncel", NewsDetailActivity.IntentType.Internal)).setup()

    /**
     * The press news of all teams under the match strip with its live match; more on scrolling.
     * (The stand-in's streams end after their events, upon which the feed fetches the strip again at
     * once, so a streamed match is left out here: its score would show only between two fetches.)
     */
    @Test
    fun feedShowsPressNewsUnderTheLiveStripAndLoadsMore() {
        unbindAudio()
        NMInitializer().create(app) // the startup provider doesn't run here
        // The day field is the item number padded to two digits, so item 25 carries the latest day
        // and is expected first, and item 1 the earliest and last.
        backend.seed("pressNews", (1..25).joinToString(",", "[", "]") {
            """{"title":"Basın $it","url":"https://press/$it","displayURL":"Spor","category":"gs","pubDate":"${"%02d".format(it)}.01.2024 10:00:00"}"""
        })
        // One live match with the score and minute the strip assertions read back: "0 - 0" from
        // the Current score entry and "30'" from minutes.
        backend.seed("upcomingMatches", """[{"matchId":"7","status":"FIRST_HALF","minutes":30,"isStreamable":false,
            "startDate":"2024-01-26 20:00","homeTeam":{"name":"Galatasaray"},"awayTeam":{"name":"Fenerbahçe"},
            "scores":[{"type":"Current","homeTeam":"0","awayTeam":"0"}]}]""")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val feed = main.get().findViewById<RecyclerView>(R.id.rv_recent_news)
        // The strip, the story strip, the settings row, then the 20 newest.
        idleLong { feed.adapter?.itemCount == 23 && feed.childCount > 3 }
        // Index 3 is the first news row after the three header rows, and the newest item comes
        // first.
        assertEquals("Basın 25", text(feed.getChildAt(3), R.id.news_item_title))
        // Child 0 is the match strip row, which holds its own RecyclerView of matches.
        val strip = feed.getChildAt(0).findViewById<RecyclerView>(R.id.rv_match_list)
        assertEquals("Galatasaray", text(strip.getChildAt(0), R.id.tvHomeTeamName))
        assertEquals("0 - 0", text(strip.getChildAt(0), R.id.tvScore))
        assertEquals("30'", text(strip.getChildAt(0), R.id.tvMatchDate))

        // Scrolling far past the end triggers the next page: 23 rows grow to 28, the remaining 5
        // of the 25 seeded items.
        feed.scrollBy(0, 100000)
        idleUntil { feed.adapter?.itemCount == 28 }
        // A second scroll lays out the rows just appended, so the last attached child is the
        // oldest item.
        feed.scrollBy(0, 100000)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Basın 1", text(feed.getChildAt(feed.childCount - 1), R.id.news_item_title))
        // Runs the activity through pause, stop and destroy before the next test builds its own
        // screens.
        main.pause().stop().destroy()
    }

    /** The article, the next one on scrolling to the end, and its gallery opened full screen. */
    @Test
    fun detailPagesToTheNextArticleAndOpensTheGallery() {
        unbindAudio()
        // n2 is the opened article, with a two-image gallery; n1 is the older article that paging
        // to the end should bring in.
        backend.seed("news", """[
            {"newsId":"n2","title":"Derbi kazanıldı","headLine":"Üç puan","body":"Birinci","dateValue":"2024-01-02 10:00:00",
             "date":"2024-01-02 10:00:00","commentCount":{"count":4},"galleryImages":["http://img/1.jpg","http://img/2.jpg"]},
            {"newsId":"n1","title":"Transfer","dateValue":"2024-01-01 10:00:00"}]""")
        val detail = openDetail("n2").get()
        val list = detail.findViewById<RecyclerView>(R.id.rvNewsDetail)
        // Only the opened article is shown until the end of the list is reached.
        idleUntil { list.childCount == 1 }
        val row = list.getChildAt(0)
        // The date row shows dateValue reformatted with a two-digit year and the time after a
        // dash.
        assertEquals(listOf("Derbi kazanıldı", "Üç puan", "Birinci", "02.01.24 - 10:00", "1 Görüntüleme"),
            listOf(R.id.tvNewsTitle, R.id.tvSubtitle, R.id.tvContent, R.id.tvNewsDate, R.id.tvReadCount).map { text(row, it) })

        // Coming to rest at the end of the article asks for the next one.
        list.smoothScrollBy(0, 5000)
        // smoothScrollBy animates on the main looper, so two seconds of looper time let the scroll
        // finish and come to rest, which is when the next article is requested.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        idleUntil { list.adapter!!.itemCount == 2 }
        // A plain scroll lays out the appended row so it becomes the last attached child.
        list.scrollBy(0, 5000)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Transfer", text(list.getChildAt(list.childCount - 1), R.id.tvNewsTitle))

        // row still refers to the first article's view, captured before the scrolling.
        val gallery = row.findViewById<ViewPager>(R.id.vpGallery)
        // Clicking the first gallery page starts an activity, and the detail's shadow records that
        // intent; it is handed to GalleryActivity unchanged.
        gallery.getChildAt(0).findViewById<android.view.View>(R.id.gallery_image).performClick()
        val opened = shadowOf(detail).nextStartedActivity
        val screen = Robolectric.buildActivity(GalleryActivity::class.java, opened).setup().get()
        val pager = screen.findViewById<ViewPager>(R.id.vpGallery)
        // Both seeded images become pages, and both page views are attached at once.
        assertEquals(2, pager.adapter!!.count)
        assertEquals(2, pager.childCount)
    }

    /**
     * Listening sends the article's audio to AudioService's session and opens the player; what the
     * session then reports shows in the mini player (the platform's session server is not hosted
     * here, so its report is posted where MediaSessionConnection receives it). Without audio, an alert.
     */
    @Test
    fun listeningOpensThePlayerAndShowsWhatTheSessionPlays() {
        // MediaSessionConnection keeps a static instance, so clearing it through reflection makes
        // the detail screen create a new connection to the service bound below; the finally block
        // clears it again for later tests.
        val instance = MediaSessionConnection::class.java.getDeclaredField("instance").apply { isAccessible = true }
        instance.set(null, null)
        try {
            // The service's binder for the MediaBrowserServiceCompat interface is registered with
            // the shadow application, so a bindService call for that component receives it
            // in-process.
            val service = Robolectric.buildService(AudioService::class.java).create().get()
            shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AudioService::class.java),
                service.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
            // Maps the process uid to the app's package, so a package lookup for the calling uid
            // finds the app.
            shadowOf(app.packageManager).setPackagesForUid(Process.myUid(), app.packageName)
            // n3 carries an active TTS URL; n4 has none and should produce the alert.
            backend.seed("news", """[{"newsId":"n3","title":"Sesli haber","dateValue":"2024-01-03 10:00:00",
                "newsTtsDTO":{"url":"http://audio/n3.mp3","active":true}},{"newsId":"n4","title":"Sessiz","dateValue":"2024-01-04 10:00:00"}]""")
            val detail = openDetail("n3").get()
            val connection = detail.mediaSessionConnection!!
            val list = detail.findViewById<RecyclerView>(R.id.rvNewsDetail)
            // transportControls throws until the connection is usable; runCatching turns that into
            // false, so the click waits for both the row and the session.
            idleUntil { list.childCount == 1 && runCatching { connection.transportControls }.isSuccess }
            list.getChildAt(0).findViewById<TextView>(R.id.btnReader).performClick()
            val overlay = detail.audioOverlayView!!
            // Half a second of looper time lets the overlay open before its collapsed state is
            // checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            assertFalse(overlay.isCollapsed)

            // postValue delivers on the main looper, so the reports reach observers only on the
            // idling below.
            connection.nowPlaying.postValue(MediaMetadataCompat.Builder().putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "n3")
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, "Sesli haber").putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 60_000).build())
            connection.playbackStateCompat.postValue(PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_PLAYING, 0, 1f).build())
            // Waits for the view model's derived state rather than the LiveData value, since the
            // overlay reads the view model.
            idleUntil { detail.nowPlayingFragmentViewModel!!.mediaMetadata.value?.isPLaying == true }
            assertEquals("Sesli haber", overlay.findViewById<TextView>(com.sysabex.audioplayerview.R.id.ControllerSubtitle).text)

            // Opening a second detail screen for n4 shows the alert, read from the latest dialog.
            val silent = openDetail("n4").get()
            val rows = silent.findViewById<RecyclerView>(R.id.rvNewsDetail)
            idleUntil { rows.childCount == 1 }
            rows.getChildAt(0).findViewById<TextView>(R.id.btnReader).performClick()
            assertEquals("Bu haber için sesli dinleme özelliği henüz bulunmamaktadır.",
                ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text)
        } finally {
            // Clears the static connection again and sets AudioOverlayView.GlobalViewState back to
            // 3, whatever this test left there.
            instance.set(null, null)
            AudioOverlayView.GlobalViewState = 3
        }
    }

    /** Ad slots of the feed: none while off, else a banner before news item listOffset and every listPeriod after. */
    @Test
    fun feedBannersFollowTheirOffsetAndPeriod() {
        // AdvertisementManager is a singleton; a copy of its current map is kept so the finally
        // block can restore it.
        val ads = AdvertisementManager.getInstance()
        val kept = ads.allAdvertisementData?.let { HashMap(it) }
        // The adapter needs both listeners, so one object implements both interfaces with empty
        // bodies.
        val listener = object : RecentNewsRVAdapter.OnNewsTeamSelectionListener, UpcomingMatchRVAdapter.OnCurrentLiveMatchOpenListener {
            override fun onNewsTeamSelection() {}
            override fun onCurrentMatchOpen(currentMatch: DailyMatch) {}
        }
        val news = ArrayList((0 until 12).map { YaaniNews("Basın $it", null, null, null, "Spor", "https://press/$it") })
        // Builds a fresh adapter on each call, so each call reads AdvertisementManager's current
        // data; items are encoded as B for a banner, N for news and - for anything else.
        fun rows() = RecentNewsRVAdapter(listener, listener).apply { updateData(null, news) }.items.joinToString("") {
            when (it) { is RecentNewsRVAdapter.BannerItemData -> "B"; is RecentNewsRVAdapter.YaaniNewsItemData -> "N"; else -> "-" }
        }
        try {
            // With no ad data there is one leading non-news item, then the 12 news items and no
            // banner.
            assertEquals("-NNNNNNNNNNNN", rows())
            // Offset 2 and period 5 put a banner after the 2nd news item and again after each
            // further 5: NN B NNNNN B NNNNN, which is 12 news items and 2 banners.
            ads.putAllAdvertisementData(mapOf("ad.bannerYaaniNewsList.enabled" to "true",
                "ad.bannerYaaniNewsList.listOffset" to "2", "ad.bannerYaaniNewsList.listPeriod" to "5"))
            assertEquals("-NNBNNNNNBNNNNN", rows())
        } finally {
            // Clears first, so keys this test added do not remain, then restores the copy when
            // there was one.
            ads.clearAllAdvertisementData()
            kept?.let { ads.putAllAdvertisementData(it) }
        }
    }
}
