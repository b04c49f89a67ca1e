/*
 * Checks the notification sheet that the bell on MatchDetailActivity opens for a seeded upcoming
 * match 501. The local sheet function opens it, waits for both seeded event types, taps the given
 * cards, saves, and returns the sheet title followed by the event names shown. The first call adds
 * the red card next to the goal, which is open by default. The second call turns both off, which
 * removes the match's tags.
 */
package com.sysabex.gollercepte.push

import android.content.Intent
import android.view.View
import android.widget.GridView
import androidx.fragment.app.DialogFragment
import com.sysabex.gollercepte.view.activities.MatchDetailActivity
import com.weltato.sysabexGollerCepte.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NotificationSheetTest {
    private val kit = PushKit()

    @After
    fun stop() = kit.stop()

    /** The match's bell opens the sheet; what it saves lights the bell, clearing it all removes the match's tags. */
    @Test
    fun matchSheetSavesTheChosenEventsAndClearingRemovesThem() {
        kit.seed("matches", """[{"matchId":"501","status":"NOT_STARTED","startDate":"2030-01-01T20:00:00",
            "homeTeam":{"teamId":"1","name":"Ev"},"awayTeam":{"teamId":"2","name":"Dep"}}]""")
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(MatchDetailActivity::class.java,
            Intent(app, MatchDetailActivity::class.java).putExtra("MatchId", "501")).setup().get()
        val bell = activity.findViewById<View>(R.id.notification_bell)
        // The bell becomes visible only after the match has loaded.
        kit.idleUntil { bell.visibility == View.VISIBLE }

        /** Opens the sheet, taps the cards of the given positions once the event types show, saves. */
        fun sheet(vararg taps: Int): List<String> {
            bell.performClick()
            // The sheet is found by its "no" fragment tag.
            kit.idleUntil { activity.supportFragmentManager.findFragmentByTag("no") != null }
            val view = (activity.supportFragmentManager.findFragmentByTag("no") as DialogFragment).requireView()
            val grid = view.findViewById<GridView>(R.id.ns_list)
            kit.idleUntil { grid.childCount == 2 }
            val shown = kit.texts(grid)
            for (position in taps) {
                grid.getChildAt(position).findViewById<View>(R.id.settings_card).performClick()
                // Each tap redraws the grid, so the test waits for both cards to be back before
                // the next tap.
                kit.idleUntil { grid.childCount == 2 }
            }
            view.findViewById<View>(R.id.save_notification).performClick()
            kit.idleUntil { activity.supportFragmentManager.findFragmentByTag("no") == null }
            // The sheet's view is still readable after dismissal; its first text is the title.
            return kit.texts(view).take(1) + shown
        }

        // Gol is open by default; Kırmızı kart is tapped on.
        assertEquals(listOf("EV-DEP BİLDİRİM AYARLARI", "Gol", "Kırmızı kart"), sheet(1))
        // The bell lights once tags for the match are registered.
        kit.idleUntil { bell.isActivated }
        // One tag per chosen event, "2_501_" followed by the event code: 10 and 20.
        assertEquals(listOf("2_501_10", "2_501_20"), kit.tags())

        sheet(0, 1) // both registered events tapped off
        // Clearing every event removes the match's notification, and a toast says so.
        assertEquals("Bildirim silindi!", ShadowToast.getTextOfLatestToast())
        kit.idleUntil { !bell.isActivated }
        assertEquals(emptyList<String>(), kit.tags())
    }
}
