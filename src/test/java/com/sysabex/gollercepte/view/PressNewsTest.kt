/*
 * Covers press news, press sources, the press article reader, news settings and today's TV
 * listings under Robolectric, against one StubBackend shared by the class. Each test seeds the
 * JSON the screen fetches, builds the activity, and waits with idleUntil until the attached rows
 * show the expected texts. Screens reached by a click are built from the intent recorded on the
 * previous activity's shadow. Results are delivered back by hand with receiveResult. Saved choices
 * are checked by building the same screen again and reading its switches. State left in singletons
 * or statics is reset in finally blocks.
 */
package com.sysabex.gollercepte.view

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.StubBackend
import com.obsalio.NMInitializer
import com.google.android.material.switchmaterial.SwitchMaterial
import com.sysabex.gollercepte.view.activities.AllNewsActivity
import com.sysabex.gollercepte.view.activities.NewsDetailActivity
import com.sysabex.gollercepte.view.activities.NewsSettingsActivity
import com.sysabex.gollercepte.view.activities.NewsSourceSelectionActivity
import com.sysabex.gollercepte.view.activities.TodayOnTvActivity
import com.sysabex.gollercepte.view.activities.YaaniNewsDetailActivity
import com.sysabex.gollercepte.view.fragments.RecentNewsFragment
import com.sysabex.utils.UserDataHelper
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.MainActivity
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.adapter.RecentNewsRVAdapter
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.fragment.PushNotificationManager
import java.time.LocalDate
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Press news and sources, press article, news settings, today on TV, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@Config(application = GollerCepteBaseApp::class)
class PressNewsTest {

    /**
     * One backend serves every test of the class and is stopped after the last one.
     */
    companion object {
        lateinit var backend: StubBackend
        @BeforeClass @JvmStatic fun start() { backend = StubBackend.start(0, null) }
        @AfterClass @JvmStatic fun stop() = backend.stop()
    }

    /**
     * unbindAudio runs before each test.
     */
    @Before
    fun setUp() = unbindAudio()

    /**
     * Reads only attached children and skips those without the id, so the result depends on which
     * rows are laid out.
     */
    private fun texts(list: RecyclerView, id: Int) = (0 until list.childCount).mapNotNull {
        list.getChildAt(it).findViewById<TextView?>(id)?.text?.toString()
    }

    /**
     * From the news tab: the press card where the settings the start fetches put it opens the
     * all-news tabs; a row of "Gündem" opens its article.
     */
    @Test
    fun pressCardOpensAllNewsWhoseGundemRowOpensTheArticle() {
        // Remote configs that enable the press card with offset 1 and period 2.
        backend.seed("userConfig", """{"default":{"remoteConfigs":[{"key":"feature.bannerYaaniCard.enabled","value":"true"},
            {"key":"feature.bannerYaaniCard.listOffset","value":"1"},{"key":"feature.bannerYaaniCard.listPeriod","value":"2"}]}}""")
        backend.seed("pressNews", (1..4).joinToString(",", "[", "]") { """{"title":"Basın $it","url":"https://press/$it","pubDate":"0$it.01.2024 10:00:00"}""" })
        backend.seed("news", """[{"newsId":"n1","title":"Gündem haberi","dateValue":"2024-01-01 10:00:00"}]""")
        NMInitializer().create(app) // the startup provider doesn't run here
        var fetched = false
        // The main screen is built only after the callback has set the flag.
        UserDataHelper.fetchAnalyticsConfig { fetched = true } // as Splash does before the main screen
        idleUntil { fetched }
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val feed = main.findViewById<RecyclerView>(R.id.rv_recent_news)
            val adapter = { feed.adapter as RecentNewsRVAdapter }
            idleUntil { adapter().items.any { it is RecentNewsRVAdapter.YaaniNewsItemData } }
            // With offset 1 and period 2, the four press items come out as N C N N C N; other item
            // types are left out of the string.
            assertEquals("NCNNCN", adapter().items.joinToString("") {
                when (it) { is RecentNewsRVAdapter.YaaniItemData -> "C"; is RecentNewsRVAdapter.YaaniNewsItemData -> "N"; else -> "" }
            })
            shadowOf(Looper.getMainLooper()).idle()
            (0 until feed.childCount).map { feed.getChildAt(it) }.first { feed.getChildViewHolder(it) is RecentNewsRVAdapter.YaaniViewHolder }.performClick()
            val allNews = Robolectric.buildActivity(AllNewsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            // Page 1 of the pager is the tab whose rv_recent_news list should show the seeded
            // "Gündem" article.
            allNews.findViewById<ViewPager>(R.id.pager).currentItem = 1
            val gundem = allNews.findViewById<RecyclerView>(R.id.rv_recent_news)
            idleUntil { texts(gundem, R.id.news_item_title) == listOf("Gündem haberi") }
            gundem.getChildAt(0).performClick()
            val detail = Robolectric.buildActivity(NewsDetailActivity::class.java, shadowOf(allNews).nextStartedActivity).setup().get()
            val article = detail.findViewById<RecyclerView>(R.id.rvNewsDetail)
            idleUntil { texts(article, R.id.tvNewsTitle) == listOf("Gündem haberi") }
        } finally {
            // Clears AdvertisementManager's data, so the next test starts with none.
            AdvertisementManager.getInstance().clearAllAdvertisementData()
        }
    }

    /** The "Basından" tab lists the press news; a source switched off is saved and filtered out. */
    @Test
    fun pressNewsListAndASourceSwitchedOff() {
        // Two items from different sources and categories; the newer one is expected first.
        backend.seed("pressNews", """[
            {"title":"Fotomaç haberi","summary":"Özet","displayURL":"FOTOMAC","url":"https://fotomac/1","category":"gs","pubDate":"02.01.2024 10:00:00"},
            {"title":"Sporx haberi","displayURL":"SPORX","url":"https://sporx/1","category":"fb","pubDate":"01.01.2024 10:00:00"}]""")
        // The intent built with 2 lands on the list titled "Basından", as asserted below.
        val allNews = Robolectric.buildActivity(AllNewsActivity::class.java, AllNewsActivity.newIntent(app, 2)).setup().get()
        val list = allNews.findViewById<RecyclerView>(R.id.rvRSSNews)
        idleUntil { texts(list, R.id.tvRssTitle) == listOf("Fotomaç haberi", "Sporx haberi") }
        assertEquals("Basından", allNews.findViewById<TextView>(R.id.tvVideoTitle).text)

        allNews.findViewById<View>(R.id.btnChangeSource).performClick()
        // The intent recorded for a result is reused below, so receiveResult can match the
        // request.
        val request = shadowOf(allNews).nextStartedActivityForResult.intent
        val sources = Robolectric.buildActivity(NewsSourceSelectionActivity::class.java, request).setup().get()
        val switches = sources.findViewById<RecyclerView>(R.id.list)
        // The sources are listed with the second item's source first.
        assertEquals(listOf("SPORX", "FOTOMAC"), texts(switches, R.id.tvNewsSourceTitle))
        // Turns off the source of the first press item, which is the second switch.
        switches.getChildAt(1).findViewById<SwitchMaterial>(R.id.switchNewsSource).performClick()
        sources.onBackPressed()
        // Going back finishes the sources screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(sources).resultCode)
        // Robolectric does not carry the result back to the list screen, so it is delivered by
        // hand; the list then reloads without the switched-off source.
        shadowOf(allNews).receiveResult(request, Activity.RESULT_OK, null)
        idleUntil { texts(list, R.id.tvRssTitle) == listOf("Sporx haberi") }

        // The choice is read back on the next visit.
        val again = Robolectric.buildActivity(NewsSourceSelectionActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.list)
        assertEquals(listOf(true, false), (0..1).map { again.getChildAt(it).findViewById<SwitchMaterial>(R.id.switchNewsSource).isChecked })
    }

    /** A press article opens its URL in the web view; a link of another scheme goes to the device. */
    @Test
    fun pressArticleLoadsItsUrl() {
        val reader = Robolectric.buildActivity(YaaniNewsDetailActivity::class.java,
            YaaniNewsDetailActivity.newIntent(app, "https://fotomac/1", "Fotomaç haberi", "FOTOMAC")).setup().get()
        // The fragment's root view is the WebView, which is loaded with the URL from the intent.
        val web = reader.supportFragmentManager.findFragmentById(R.id.rss_detail)!!.requireView() as WebView
        assertEquals("https://fotomac/1", shadowOf(web).lastLoadedUrl)
        assertEquals("BASINDAN", reader.findViewById<TextView>(R.id.team_name_tv).text)
        // For a tel: link the client returns true, handling it itself, and starts an ACTION_VIEW
        // intent carrying the same URI.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "tel:4441903"))
        val external = shadowOf(reader).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "tel:4441903", external.action to external.dataString)
    }

    /** Team switches are saved and read back on the next visit; the app's own choice stays on and locked. */
    @Test
    fun newsSettingsAreSavedAndReadBack() {
        try {
            val settings = Robolectric.buildActivity(NewsSettingsActivity::class.java).setup().get()
            assertEquals("HABER AYARLARI", settings.findViewById<TextView>(R.id.team_name_tv).text)
            // FB is clicked once and TS twice, so the read-back below finds FB changed and TS
            // where it began.
            settings.findViewById<Switch>(R.id.switchNewsFB).performClick()
            settings.findViewById<Switch>(R.id.switchNewsTS).performClick()
            settings.findViewById<Switch>(R.id.switchNewsTS).performClick()

            // A second settings screen shows the saved states.
            val again = Robolectric.buildActivity(NewsSettingsActivity::class.java).setup().get()
            assertEquals(listOf(false, true, false, false), listOf(R.id.switchNewsBJK, R.id.switchNewsFB, R.id.switchNewsGS, R.id.switchNewsTS)
                .map { again.findViewById<Switch>(it).isChecked })
            val other = again.findViewById<Switch>(R.id.switchNewsOther)
            // The "other" switch is checked but not enabled, so it cannot be turned off.
            assertTrue(other.isChecked && !other.isEnabled)
        } finally {
            // Sets the static sourceSelectionFlag back to false whatever the test left there.
            RecentNewsFragment.sourceSelectionFlag = false
        }
    }

    /** Today's broadcasts in time order; the bell of a coming one adds then removes its push tag 3_{id}. */
    @Test
    fun todayOnTvListsAndTheBellTogglesItsTag() {
        // The dates come from the device clock, so two entries fall on today and the third on a
        // past day that should not be listed.
        val today = LocalDate.now().toString()
        backend.seed("todayOnTv", """[
            {"id":42,"date":"$today","hour":"23:59","name":"Derbi","type":"CANLI","channel":"beIN Sports"},
            {"id":41,"date":"$today","hour":"00:00","name":"Özet","type":"TEKRAR","channel":"TRT Spor"},
            {"id":40,"date":"2000-01-01","hour":"12:00","name":"Eski","channel":"TRT Spor"}]""")
        val tv = Robolectric.buildActivity(TodayOnTvActivity::class.java).setup().get()
        val list = tv.findViewById<ListView>(R.id.tv_list)
        val rows = { (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<TextView?>(R.id.tv_name) != null } }
        // Only rows with a tv_name view count, and only today's two entries appear.
        idleUntil { rows().size == 2 }
        // Rows are ordered by hour, so 00:00 comes before 23:59; the TEKRAR type shows in
        // parentheses after the name, while the CANLI row shows the name alone.
        assertEquals(listOf("00:00 Özet (TEKRAR) TRT Spor", "23:59 Derbi beIN Sports"),
            rows().map { r -> listOf(R.id.tv_hour, R.id.tv_name, R.id.tv_channel).joinToString(" ") { r.findViewById<TextView>(it).text } })
        // The 00:00 row's bell is invisible, while the 23:59 row's bell is used below.
        assertEquals(View.INVISIBLE, rows()[0].findViewById<View>(R.id.notification_bell).visibility)

        // The backend keeps push tags per external id, so this device's id selects its tag list.
        val device = PushNotificationManager.getObsalioExternalId(app)
        val tags = { backend.get("obsalioTags")?.asJsonObject?.get(device)?.asJsonArray?.map { it.asString } }
        val bell = { rows()[1].findViewById<View>(R.id.notification_bell) }
        (bell().parent as View).performClick()
        idleUntil { tags() == listOf("3_42") && bell().isActivated }
        (bell().parent as View).performClick()
        idleUntil { tags() == emptyList<String>() && !bell().isActivated }
    }
}
