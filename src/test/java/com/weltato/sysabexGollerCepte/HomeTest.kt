/*
 * Robolectric tests of MainActivity against one StubBackend, which both tests share through the
 * companion object. The first test saves a user token and seeds news, a tournament chain, a match
 * dated today, game claims and two inbox messages. It then opens MainActivity, waits for the news
 * and a badge of 2, switches through three bottom tabs waiting for a seeded text on each, and
 * checks that the toolbar's home item starts ProfileDetail. The second test checks which activity
 * each link's intent filter reaches, and that the "to" and "deepKey" extras and the web link each
 * select a tab. Each test calls AccountScreens.reset first and opens every screen through open().
 */
package com.weltato.sysabexGollerCepte

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import backend.StubBackend
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sysabex.gollercepte.view.AccountScreens
import com.sysabex.gollercepte.view.AccountScreens.idleUntil
import com.sysabex.gollercepte.view.AccountScreens.texts
import com.sysabex.gollercepte.view.app
import com.sysabex.gollercepte.view.activities.Splash
import com.sysabex.gollercepte.view.fragments.TodayOnTvFragment
import com.sysabex.gollercepte.view.seed
import com.weltato.sysabexGollerCepte.network.AuthenticationManager
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem

/** MainActivity's bottom tabs, toolbar and routing against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@Config(application = GollerCepteBaseApp::class)
class HomeTest {

    companion object {
        lateinit var backend: StubBackend
        @BeforeClass @JvmStatic fun start() { backend = StubBackend.start(0, null) }
        @AfterClass @JvmStatic fun stop() = backend.stop()
    }

    /**
     * setup() takes the activity through create, start and resume. Idling the main looper
     * afterwards runs what was posted during start-up before the caller reads any view. The
     * default intent, with no extras, is the plain launch.
     */
    private fun open(intent: Intent = Intent(app, MainActivity::class.java)): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    private fun MainActivity.nav() = findViewById<BottomNavigationView>(R.id.bottom_navigation)

    @Test
    fun eachBottomTabShowsItsScreenWithData() {
        AccountScreens.reset("feature.isHg100mbVisible.android")
        AuthenticationManager.getInstance().session.saveUserToken("tok-ali")
        // The date formatted this way puts the match's startDate on the day the test runs, at
        // 20:00.
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        backend.seed("pressNews", """[{"title":"Derbi öncesi son durum","displayURL":"spor.example","url":"https://spor.example/1",
            "pubDate":"10.08.2024 12:30:00","category":"gc"}]""")
        // The keys chain the seeds together: the round names the stage "st1" of this tournament,
        // and the match names the round "r1".
        backend.seed("tournaments", """[{"name":"Süper Lig","shortName":"SL","seasons":[{"name":"2025/2026","seasonHashKey":"s1",
            "stages":[{"name":"Normal Sezon","stageHashKey":"st1"}]}]}]""")
        backend.seed("rounds", """[{"roundId":1,"roundHashKey":"r1","stageHashKey":"st1"}]""")
        backend.seed("matches", """[{"matchId":"9","name":"Göztepe - Samsunspor","tournamentName":"Süper Lig","roundHashKey":"r1",
            "startDate":"$today 20:00","status":"NOT_STARTED","homeTeam":{"teamId":"5","name":"Göztepe"},
            "awayTeam":{"teamId":"6","name":"Samsunspor"},"scores":[]}]""")
        // packageExpireInfo is the text later awaited on the bottom_eglence tab.
        backend.seed("funClaims", """{"default":{"canPlay":true,"sysabexSubscriber":true,"packageExpireInfo":"Haklarınız pazartesi yenilenir.",
            "userClaims":{"packagePlayableCount":3,"weekPlayedCount":1},"userExtraClaims":{"packagePlayableCount":0,"weekPlayedCount":0}}}""")
        backend.seed("obsalio", """{"apiKeys":["${app.getString(R.string.gc_obsalio_sdk_key)}"]}""")
        // There are two inbox entries under "default", which is why the badge is awaited as "2".
        backend.seed("obsalioInbox", """{"default":[{"pushId":1,"pushStyle":{"contentText":"Gol!"},"customJson":{}},
            {"pushId":2,"pushStyle":{"contentText":"Maç başladı"},"customJson":{}}]}""")

        val main = open()
        val pager = main.findViewById<View>(R.id.tab_pager)
        idleUntil { "Derbi öncesi son durum" in texts(pager) }
        // The ?. lets the wait go on while tvBadge is not yet in the layout, instead of throwing.
        idleUntil { main.findViewById<TextView>(R.id.tvBadge)?.text == "2" }
        // Each pair is a tab and a seeded text expected on its screen: the home team's name, the
        // away team's name and the claim text.
        for ((tab, shown) in listOf(R.id.bottom_canliskor to "Göztepe", R.id.bottom_fikstur to "Samsunspor",
                R.id.bottom_eglence to "Haklarınız pazartesi yenilenir.")) {
            main.nav().selectedItemId = tab
            idleUntil { texts(pager).any { shown in it } }
        }
        // The toolbar's profile button opens the profile.
        main.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        // nextStartedActivity takes the intent the activity last started; the !! fails the test if
        // that intent names no component.
        assertEquals(ProfileDetail::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun toDeepKeyAndLinksOpenTheirPages() {
        AccountScreens.reset()
        val main = Intent(app, MainActivity::class.java)
        // Each link reaches one screen: the web link to the live scores MainActivity, the app's own scheme Splash.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.gollercepte.example/canliSkor"))
        // Lists, by class name, the activities whose manifest intent filters match the intent.
        fun screens(intent: Intent) = app.packageManager.queryIntentActivities(intent, 0).map { it.activityInfo.name }
        assertEquals(listOf(MainActivity::class.java.name), screens(link))
        assertEquals(listOf(Splash::class.java.name), screens(Intent(Intent.ACTION_VIEW, Uri.parse("gollercepte://app/open-fun"))))
        // The web link is also aimed at the one activity it resolves to, so single() fails the
        // test if the link reaches none or several.
        for ((intent, tab) in listOf(Intent(main).putExtra("to", "2") to R.id.bottom_canliskor,
                Intent(main).putExtra("deepKey", "open-fun") to R.id.bottom_eglence,
                Intent(link).setClassName(app, screens(link).single()) to R.id.bottom_canliskor)) {
            // Each intent opens a new MainActivity, so the selected tab comes from that intent
            // alone.
            assertEquals(tab, open(intent).nav().selectedItemId)
        }
        // Page 10 (today on TV) opens on its own, the bottom tabs hidden.
        val tv = open(Intent(main).putExtra("to", "10"))
        assertEquals(View.GONE, tv.nav().visibility)
        assertTrue(tv.supportFragmentManager.fragments.any { it is TodayOnTvFragment })
    }
}
