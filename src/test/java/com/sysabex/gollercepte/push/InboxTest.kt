/*
 * Drives InboxActivity under Robolectric, with PushKit supplying the backend, seeds, waits and
 * popup handling. The list test seeds four pushes for the "default" user and checks order,
 * dimming, opening, deleting through the long-press menu and "read all". Unread counts come from a
 * fresh PushViewModel each time. The empty-inbox test checks the placeholder and the read-all
 * dialog.
 */
package com.sysabex.gollercepte.push

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.sysabex.gollercepte.data.PushDataSource
import com.sysabex.gollercepte.view.activities.InboxActivity
import com.sysabex.gollercepte.view.activities.YaaniNewsDetailActivity
import com.sysabex.gollercepte.viewmodel.PushViewModel
import com.weltato.sysabexGollerCepte.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class InboxTest {
    private val kit = PushKit()

    @After
    fun stop() = kit.stop()

    private fun open(): Pair<InboxActivity, RecyclerView> {
        // setup() takes the activity through create, start and resume, so the list is laid out and
        // its first load has started.
        val inbox = Robolectric.buildActivity(InboxActivity::class.java).setup().get()
        return inbox to inbox.findViewById(R.id.rvNotification)
    }

    private fun unread(): Int? {
        // A new model on each call starts with a null count, so the wait below sees only a freshly
        // fetched value.
        val model = PushViewModel()
        model.fetchInboxCount(PushDataSource.PushStatus.UNREAD)
        kit.idleUntil { model.inboxCount.value != null }
        return model.inboxCount.value
    }

    private fun readAll(inbox: InboxActivity): AlertDialog {
        // The menu item is passed straight to onOptionsItemSelected; only its id matters here.
        inbox.onOptionsItemSelected(RoboMenuItem(com.sysabex.resourcemodule.R.id.read_all))
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /** Newest first, read ones dimmed, deleted ones left out; opening reads, a long press deletes, "read all" reads the rest. */
    @Test
    fun inboxListsOpensDeletesAndReadsAll() {
        kit.seed("obsalioInbox", """{"default":[
            {"pushId":1,"pushStyle":{"contentText":"Gol haberi"},"customJson":{"url":"https://news/1"}},
            {"pushId":2,"pushStyle":{"contentText":"Maç başlıyor"},"customJson":{},"inboxStatus":1},
            {"pushId":3,"pushStyle":{"contentText":"Kadro açıklandı"},"customJson":{},"inboxStatus":2},
            {"pushId":4,"pushStyle":{"contentText":"Silinen"},"customJson":{},"inboxStatus":4}]}""")
        val (inbox, list) = open()
        // Three rows, because the push with inboxStatus 4 is left out.
        kit.idleUntil { list.childCount == 3 }
        // Rows run by descending pushId: 3, 2, 1.
        assertEquals(listOf("Kadro açıklandı", "Maç başlıyor", "Gol haberi"), kit.texts(list))
        // Only the push with inboxStatus 1 is dimmed to 0.6.
        assertEquals(listOf(1f, 0.6f, 1f), (0..2).map { list.getChildAt(it).alpha })

        // Row 2 is pushId 1, the one with a URL. Opening it starts the news detail and marks it
        // read, so unread drops from 2 (pushIds 1 and 3) to 1.
        list.getChildAt(2).performClick()
        assertEquals(YaaniNewsDetailActivity::class.java.name, shadowOf(inbox).nextStartedActivity.component!!.className)
        kit.idleUntil { unread() == 1 }

        // Long-pressing "Maç başlıyor" opens the popup whose "Sil" item deletes it.
        list.getChildAt(1).performLongClick()
        kit.clickPopupItem(inbox, "Sil")
        kit.idleUntil { kit.texts(list) == listOf("Kadro açıklandı", "Gol haberi") }

        readAll(inbox).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // After "read all", nothing is unread and the top row, pushId 3, turns dimmed too.
        kit.idleUntil { unread() == 0 && list.getChildAt(0).alpha == 0.6f }
    }

    /** An empty inbox shows the placeholder, and "read all" only tells there is nothing to read. */
    @Test
    fun emptyInboxShowsPlaceholderAndReadAllOnlyTellsSo() {
        val (inbox, list) = open()
        val none = inbox.getString(com.sysabex.resourcemodule.R.string.message_no_pushes)
        // With no pushes, the list shows a single row holding the placeholder text.
        kit.idleUntil { kit.texts(list) == listOf(none) }
        val alert = readAll(inbox)
        assertEquals(none, alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // With nothing to read, the dialog keeps only its message and hides the negative button.
        assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
    }
}
