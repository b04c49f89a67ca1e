/*
 * Runs the launcher Splash under Robolectric, against a StubBackend held in the companion for the
 * class, up to the screen it hands over to. It covers the first run and a returning user, a forced
 * update, and opening screens from a push and from deep links. setUp resets shared state and seeds
 * no version rules before each test, and tearDown clears the login token property after it.
 * started drains the shadow's queue of started activities. startFrom builds Splash and waits for
 * it to finish. It then insists that exactly one screen was started.
 */
package com.sysabex.gollercepte.view

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import backend.StubBackend
import com.sysabex.dssgate.DGLoginActivity
import com.sysabex.gollercepte.view.AccountScreens.alert
import com.sysabex.gollercepte.view.AccountScreens.idleUntil
import com.sysabex.gollercepte.view.AccountScreens.message
import com.sysabex.gollercepte.view.activities.NewsDetailActivity
import com.sysabex.gollercepte.view.activities.NewsSettingsActivity
import com.sysabex.gollercepte.view.activities.NotificationSettingsActivity
import com.sysabex.gollercepte.view.activities.Splash
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.MainActivity
import com.weltato.sysabexGollerCepte.Welcome
import com.weltato.sysabexGollerCepte.network.AuthenticationManager
import com.weltato.sysabexGollerCepte.utils.PrefsEncrypted
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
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

/** The launcher Splash against the stand-in backend, up to the screen it opens. */
@RunWith(RobolectricTestRunner::class)
@Config(application = GollerCepteBaseApp::class)
class SplashTest {

    companion object {
        /**
         * Set in start before any test runs and stopped once after the last.
         */
        lateinit var backend: StubBackend
        @BeforeClass @JvmStatic fun start() { backend = StubBackend.start(0, null) }
        @AfterClass @JvmStatic fun stop() = backend.stop()
    }

    private val session get() = AuthenticationManager.getInstance().session

    @Before
    fun setUp() {
        AccountScreens.reset()
        // An empty version list means no update prompt, so Splash goes on to its normal start.
        backend.seed("versions", "[]")
    }

    @After
    fun tearDown() { System.clearProperty("dssgate.login_token") }

    /** The screens splash started, the last first. */
    private fun started(splash: Splash) = generateSequence { shadowOf(splash).nextStartedActivity }.toList()

    /** Starts Splash with intent and gives the one screen it starts. */
    private fun startFrom(intent: Intent = Intent(app, Splash::class.java)): Intent {
        val splash = Robolectric.buildActivity(Splash::class.java, intent).setup().get()
        idleUntil { splash.isFinishing }
        // single fails if Splash started no screen or more than one.
        return started(splash).single()
    }

    @Test
    fun firstRunSignsInAndAReturningUserGoesStraightToMain() {
        backend.seed("logins", """[{"login_token":"lt-ali","username":"ali"}]""")
        System.setProperty("dssgate.login_token", "lt-ali")
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        idleUntil { shadowOf(splash).peekNextStartedActivityForResult() != null }
        val login = shadowOf(splash).nextStartedActivityForResult
        // Splash starts DGLoginActivity itself for result, with request code 888.
        assertEquals(DGLoginActivity::class.java.name to 888, login.intent.component!!.className to login.requestCode)
        val sdk = Robolectric.buildActivity(DGLoginActivity::class.java, login.intent).setup().get()
        // The sign-in result goes straight back to Splash through its shadow.
        shadowOf(splash).receiveResult(login.intent, shadowOf(sdk).resultCode, shadowOf(sdk).resultIntent)
        idleUntil { splash.isFinishing }
        // The first run opens the onboarding over the main screen, where it lands when it closes.
        assertEquals(listOf(Welcome::class.java, MainActivity::class.java, DGLoginActivity::class.java).map { it.name },
            started(splash).map { it.component!!.className })
        assertEquals("ali" to true, session.userName to session.isLoggedIn)
        // The onboarding is recorded as shown, which keeps it from appearing on the next start.
        assertTrue(Splash.isWelcomeScreenShown())

        // The next start finds the stored session: no sign-in, no onboarding, straight to the main screen.
        System.clearProperty("dssgate.login_token")
        // With the token property gone, only the stored session can take this start to the main
        // screen.
        assertEquals(MainActivity::class.java.name, startFrom().component!!.className)
        assertEquals("ali", session.userName)
    }

    @Test
    fun forceUpdateOpensTheStoreAndCloses() {
        // A minVersion of 9.0.0 is above the app's own version, so the update is required.
        backend.seed("versions", """[{"appId":"gollercepte1903","platform":"ANDROID","minVersion":"9.0.0",
            "latestVersion":"9.0.0","updateMessage":"Yeni sürümü yükleyin."}]""")
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        val dialog = alert()
        assertEquals("Yeni sürümü yükleyin.", dialog.message())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val store = shadowOf(splash).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "market://details?id=${app.packageName}", store.action to store.dataString)
        assertTrue(splash.isFinishing)
        // After the store intent, Splash finishes and starts nothing more.
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun aPushAndDeepLinksOpenTheirScreens() {
        session.saveUserToken("tok-ali")
        // A saved token and the onboarding flag let Splash skip both sign-in and onboarding.
        PrefsEncrypted.putBoolean("welcomeScreenShown", true)
        val push = startFrom(Intent(app, Splash::class.java).putExtra("hasPushNotification", true)
            .putExtra("category", "news").putExtra("id", "n7"))
        assertEquals(NewsDetailActivity::class.java.name, push.component!!.className)
        // The test pins only that the id n7 is among the extras' values, not the key it is stored
        // under.
        assertTrue("n7" in push.extras!!.keySet().map { push.extras!!.get(it).toString() })

        // Each deep link reaches MainActivity with its key, which opens the screen the key names.
        for ((key, screen) in listOf("open-notifications" to NotificationSettingsActivity::class.java,
                "open-filters" to NewsSettingsActivity::class.java)) {
            val main = startFrom(Intent(Intent.ACTION_VIEW, Uri.parse("gollercepte://app/$key"), app, Splash::class.java))
            assertEquals(MainActivity::class.java.name to key, main.component!!.className to main.getStringExtra("deepKey"))
            val home = Robolectric.buildActivity(MainActivity::class.java, main).setup().get()
            // MainActivity acts on deepKey during setup and starts the matching screen.
            assertEquals(screen.name, shadowOf(home).nextStartedActivity.component!!.className)
        }
    }
}
