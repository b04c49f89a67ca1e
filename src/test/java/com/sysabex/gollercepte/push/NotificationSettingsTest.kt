/*
 * Exercises NotificationSettingsActivity and UpcomingTeamSettingsActivity with PushKit. Before
 * each test, one tournament, its standing and one team are seeded, so pickTeam can drive
 * CountrySelection through league and then team. In the add path, settings starts the picker for a
 * result, the picker starts New_NotificationRegisterActivity, and that activity's sheet saves the
 * team's tag. The result is then delivered back to settings by hand. Tags are read back from the
 * backend through kit.tags.
 */
package com.sysabex.gollercepte.push

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.GridView
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.sysabex.gollercepte.view.activities.NotificationSettingsActivity
import com.sysabex.gollercepte.view.activities.UpcomingTeamSettingsActivity
import com.weltato.sysabexGollerCepte.CountrySelection
import com.weltato.sysabexGollerCepte.New_NotificationRegisterActivity
import com.weltato.sysabexGollerCepte.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationSettingsTest {
    private val kit = PushKit()

    @Before
    fun seedLeague() {
        // The stage hash key ties the tournament to its standing, which is where the team list
        // comes from.
        kit.seed("tournaments", """[{"name":"Süper Lig","seasons":[{"stages":[{"stageHashKey":"st1"}]}]}]""")
        kit.seed("standings", """[{"stageHashKey":"st1","type":"general","standingList":[{"teamId":"7","name":"Kartallar"}]}]""")
        kit.seed("notificationTeams", """[{"teamId":"7","name":"Kartallar"}]""")
    }

    @After
    fun stop() = kit.stop()

    /** CountrySelection started with intent: picks the league, then its team. */
    private fun pickTeam(intent: Intent): Activity {
        val picker = Robolectric.buildActivity(CountrySelection::class.java, intent).setup().get()
        val list = picker.findViewById<ListView>(R.id.lvSelection)
        for (name in listOf("Süper Lig", "Kartallar")) {
            // Each list loads asynchronously, so the test waits for the expected first row before
            // clicking it: the league first, then the team.
            kit.idleUntil { list.adapter?.getItem(0) == name }
            list.performItemClick(null, 0, 0)
        }
        // Choosing the team ends the picker.
        assertTrue(picker.isFinishing)
        return picker
    }

    /** The followed match and programme are listed; a bell removes one; a team added through the sheet joins. */
    @Test
    fun settingsListRemovesAMatchAndShowsATeamAddedThroughTheSheet() {
        // The default user follows match 501 (tag "2_501_10") and programme 9 (tag "3_9"); the
        // match and programme seeds use those ids so both rows show.
        kit.seed("obsalioTags", """{"default":["2_501_10","3_9"]}""")
        kit.seed("notificationMatches", """[{"matchId":"501","name":"Ev - Dep","matchDate":"2030-01-01T20:00:00"}]""")
        kit.seed("notificationTvPrograms", """[{"todayInTvId":"9","name":"Maç Önü","channel":"TRT","rawDate":"2030-01-01T19:00:00"}]""")
        val settings = Robolectric.buildActivity(NotificationSettingsActivity::class.java).setup().get()
        val list = settings.findViewById<RecyclerView>(R.id.rvNotificationSettings)
        kit.idleUntil { kit.texts(list).contains("Maç Önü") }

        // findViewById returns the first bell in layout order, which belongs to the match row.
        list.findViewById<View>(R.id.imgBell).performClick() // the match's bell
        kit.idleUntil { !kit.texts(list).contains("Ev - Dep") }
        // Removing the match drops only its tag.
        assertEquals(listOf("3_9"), kit.tags())

        list.findViewById<View>(R.id.btnAddNotification).performClick()
        // The request is kept so its intent can start the picker, and so the result can be handed
        // back later.
        val request = shadowOf(settings).nextStartedActivityForResult
        val register = Robolectric.buildActivity(New_NotificationRegisterActivity::class.java,
            shadowOf(pickTeam(request.intent)).nextStartedActivity).setup().get()
        // The sheet is a DialogFragment tagged "no" inside the child fragment manager of the
        // register screen's first fragment.
        kit.idleUntil { register.supportFragmentManager.fragments.firstOrNull()?.childFragmentManager?.findFragmentByTag("no") != null }
        val sheet = register.supportFragmentManager.fragments[0].childFragmentManager.findFragmentByTag("no") as DialogFragment
        val grid = sheet.requireView().findViewById<GridView>(R.id.ns_list)
        // Two cards, one for each event type PushKit seeds.
        kit.idleUntil { grid.childCount == 2 }
        sheet.requireView().findViewById<View>(R.id.save_notification).performClick()
        kit.idleUntil { register.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(register).resultCode)
        // Saving adds "1_7_10": team 7 with event 10, the only type open by default.
        assertEquals(listOf("3_9", "1_7_10"), kit.tags())

        // Robolectric does not deliver results on its own, so the settings screen receives the
        // picker's result directly.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, null) // forwarded past the picker
        kit.idleUntil { kit.texts(list).contains("Kartallar") }
    }

    /** A team picked for upcoming matches is listed; removing it brings the info text back. */
    @Test
    fun upcomingTeamPickedIsListedAndRemoved() {
        val screen = Robolectric.buildActivity(UpcomingTeamSettingsActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.btnAddNotification).performClick()
        val request = shadowOf(screen).nextStartedActivityForResult
        pickTeam(request.intent)
        // The result is handed back by hand so the screen reloads with the picked team.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null)
        val list = screen.findViewById<RecyclerView>(R.id.rvTeamNotification)
        kit.idleUntil { kit.texts(list) == listOf("Kartallar") }
        // The info text is hidden while a team is listed.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tvInfo).visibility)

        // The team row's settings icon opens the popup, and "Sil" removes the team.
        list.findViewById<View>(R.id.imgSettings).performClick()
        kit.clickPopupItem(screen, "Sil")
        kit.idleUntil { list.adapter?.itemCount == 0 }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tvInfo).visibility)
    }
}
