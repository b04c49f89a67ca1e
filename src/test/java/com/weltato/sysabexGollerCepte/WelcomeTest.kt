/*
 * Opens Welcome with two onboarding items seeded into the class's StubBackend, checks the pages
 * the pager builds from them, then tries the two buttons. The test waits until the adapter counts
 * two items and the pager also holds two page views, since texts() can only read views that exist.
 * A click on w_next moves the pager from page 0 to page 1. A click on w_startext finishes the
 * activity without starting another, after which Splash reports the welcome screen as shown.
 */
package com.weltato.sysabexGollerCepte

import android.view.View
import androidx.viewpager.widget.ViewPager
import backend.StubBackend
import com.sysabex.gollercepte.view.AccountScreens
import com.sysabex.gollercepte.view.AccountScreens.idleUntil
import com.sysabex.gollercepte.view.AccountScreens.texts
import com.sysabex.gollercepte.view.activities.Splash
import com.sysabex.gollercepte.view.seed
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The onboarding pages of Welcome, from the backend through OnBoardViewModel / OnBoardingRepo. */
@RunWith(RobolectricTestRunner::class)
@Config(application = GollerCepteBaseApp::class)
class WelcomeTest {

    companion object {
        lateinit var backend: StubBackend
        @BeforeClass @JvmStatic fun start() { backend = StubBackend.start(0, null) }
        @AfterClass @JvmStatic fun stop() = backend.stop()
    }

    @Test
    fun onboardingPagesShowAndStartClosesIt() {
        AccountScreens.reset()
        backend.seed("onboarding", """[{"title":"Canlı Skor","description":"Tüm maçlar anında.","imageUrl":""},
            {"title":"Videolar","description":"Maç özetleri ve goller.","imageUrl":""}]""")
        val welcome = Robolectric.buildActivity(Welcome::class.java).setup().get()
        val pager = welcome.findViewById<ViewPager>(R.id.w_pager)
        idleUntil { pager.adapter!!.count == 2 && pager.childCount == 2 }
        // containsAll ignores order and any other texts on the pages, so each title and
        // description only has to appear somewhere.
        assertTrue(texts(pager).containsAll(listOf("Canlı Skor", "Tüm maçlar anında.", "Videolar", "Maç özetleri ve goller.")))

        welcome.findViewById<View>(R.id.w_next).performClick()
        assertEquals(1, pager.currentItem)
        welcome.findViewById<View>(R.id.w_startext).performClick()
        // It closes onto the screen below it (Splash puts it over MainActivity), opening none.
        assertTrue(welcome.isFinishing)
        assertNull(shadowOf(welcome).nextStartedActivity)
        assertTrue(Splash.isWelcomeScreenShown())
    }
}
