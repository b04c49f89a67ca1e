package com.sysabex.gollercepte.view

import android.os.Looper
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.weltato.sysabexGollerCepte.MainActivity
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.utils.GCGlobalsBase
import com.weltato.sysabexGollerCepte.utils.GeneralLoadingProgress
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Setup of the fun screens' tests, on top of AccountScreens. */
object FunScreens {
    /** The stand-in backend, up before the Application is created. */
    fun start() { AccountScreens.backend = backend.StubBackend.start(0, null) }

    /** Stops the backend; the app's settings and what the fun screens keep in statics go back to a fresh start. */
    fun stop() {
        AccountScreens.backend.stop()
        AdvertisementManager.getInstance().clearAllAdvertisementData()
        GCGlobalsBase.isDepthInFun = false
        forgetScreens()
    }

    /** As a fresh process: these settings, new view models, no spinner of an earlier screen, no recent tap. */
    fun reset(vararg flags: String) {
        AccountScreens.reset(*flags)
        forgetScreens()
    }

    private fun forgetScreens() {
        GeneralLoadingProgress::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        com.sysabex.utils.mLastClickTime = 0L
    }

    /** The main screen on its fun tab, once the hub shows. */
    fun openHub(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.bottom_eglence
        AccountScreens.idleUntil { main.findViewById<View>(R.id.clFootchinko) != null }
        pause()
        return main
    }

    /** Waits as a user does between taps: the screens take taps within 0.5 s for double taps. */
    fun pause() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
}
