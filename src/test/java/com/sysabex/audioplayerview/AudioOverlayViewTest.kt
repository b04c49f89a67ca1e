package com.sysabex.audioplayerview

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AudioOverlayViewTest {

    /** Runs 600 ms of the main looper; fails when its work at one moment never runs out. */
    private fun settle() = repeat(30) {
        val looper = shadowOf(Looper.getMainLooper())
        var tasks = 0
        while (!looper.isIdle) {
            looper.runOneTask()
            assertTrue("endless main-thread work", ++tasks < 500)
        }
        ShadowSystemClock.advanceBy(Duration.ofMillis(20))
    }

    /**
     * Playing shows the mini player, which opens into the full sheet and leaves with stop; the
     * titled player lets the main thread rest (no layout requested from onLayout).
     */
    @Test
    fun miniPlayerOpensAndStopHidesIt() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val overlay = AudioOverlayView(activity, 40, false)
        activity.findViewById<ViewGroup>(android.R.id.content).addView(overlay)
        settle()
        val mini = overlay.findViewById<View>(R.id.micro_player_container)
        // Bottom margin: the 16dp base plus the offset.
        assertEquals(56, (mini.layoutParams as CoordinatorLayout.LayoutParams).bottomMargin)

        overlay.setCurrentTitle("Haber")
        overlay.audioPlaying(true)
        assertEquals(View.VISIBLE, mini.visibility)
        overlay.showPlayer(true)
        settle()
        assertEquals(2, AudioOverlayView.GlobalViewState)
        assertFalse(overlay.isCollapsed)
        assertEquals(2f, mini.scaleX)

        overlay.findViewById<Button>(R.id.ControllerStopPlayerButton).performClick()
        settle()
        assertEquals(3, AudioOverlayView.GlobalViewState)
        assertTrue(overlay.isCollapsed)
        assertEquals(View.INVISIBLE, mini.visibility)
    }
}
