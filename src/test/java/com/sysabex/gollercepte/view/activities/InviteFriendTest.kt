/*
 * Tests the invite screen reached from the fun hub: its texts, the download share of each store
 * app, and the invite flow of warning, contact picker, server call and SMS. OneContact is
 * registered under the contacts authority, so the picked contact resolves to its single row. The
 * server keeps the invitations of each user, and picking the same number a second time is refused
 * with an alert.
 */
package com.sysabex.gollercepte.view.activities

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sysabex.gollercepte.view.AccountScreens
import com.sysabex.gollercepte.view.AccountScreens.alert
import com.sysabex.gollercepte.view.AccountScreens.idleUntil
import com.sysabex.gollercepte.view.AccountScreens.message
import com.sysabex.gollercepte.view.AccountScreens.seed
import com.sysabex.gollercepte.view.AccountScreens.texts
import com.sysabex.gollercepte.view.FunScreens
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The phone book as the contact picker leaves it: one contact. */
class OneContact : ContentProvider() {
    override fun onCreate() = true
    /**
     * Every query gets the same one row, whatever the uri, projection or selection, so the
     * trailing id of the picked uri does not matter.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        MatrixCursor(arrayOf(Phone.NUMBER, Phone.DISPLAY_NAME)).apply { addRow(arrayOf("0532 111 22 44", "Ali")) }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

/** Inviting a friend, opened from the fun hub's invite card. */
@RunWith(RobolectricTestRunner::class)
@Config(application = GollerCepteBaseApp::class)
class InviteFriendTest {
    companion object {
        @BeforeClass @JvmStatic fun start() = FunScreens.start()
        @AfterClass @JvmStatic fun stop() = FunScreens.stop()

        const val USER = "5321112233"
    }

    /** Picks the contact in the picker the invite button opened. */
    private fun pickContact(screen: Activity) {
        // The invite button first shows the seeded warningInfoText. Only that dialog's OK button
        // opens the picker.
        screen.findViewById<View>(R.id.btnInvite).performClick()
        val warning = alert()
        assertEquals("Rehberden bir kişi seçin.", warning.message())
        warning.getButton(BUTTON_POSITIVE).performClick()
        idleUntil { shadowOf(screen).peekNextStartedActivityForResult() != null }
        val picker = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, picker.intent.action)
        assertEquals(Phone.CONTENT_URI, picker.intent.data)
        // The result is a row uri under Phone.CONTENT_URI, which OneContact answers.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "1")))
    }

    @Test
    fun anInvitationGoesToTheServerAndThenBySms() {
        FunScreens.reset()
        seed("funInviteFriendInfo", """{"cardTitle":"Davet et","detailTitle":"Arkadaşını davet et","detailInfoText":"Her davete 1 GB",
            "warningTitle":"Dikkat","warningInfoText":"Rehberden bir kişi seçin.","open":true}""")
        // Download counts of 3 and 1 out of 4 give the 75.0 and 25.0 percent rows.
        seed("funStoreDownloads", """[{"appName":"GC 1903","downloadCount":3},{"appName":"GC 1905","downloadCount":1}]""")
        seed("funSmsText", """{"$USER":"GollerCepte'yi indir: https://gc.example/davet"}""")
        AccountScreens.signIn(USER)
        // The provider is registered before the screen opens, so the app's query of the picked uri
        // reaches OneContact.
        Robolectric.setupContentProvider(OneContact::class.java, ContactsContract.AUTHORITY)
        val hub = FunScreens.openHub()
        hub.findViewById<View>(R.id.clInviteFriend).performClick()
        // Robolectric lists every start among those for a result too (request code -1): taken from there.
        val screen = Robolectric.buildActivity(InviteFriendActivity::class.java, shadowOf(hub).nextStartedActivityForResult.intent).setup().get()
        // Waits for both percentage rows and for the detail title, shown in capitals in the
        // header.
        idleUntil { screen.findViewById<RecyclerView>(R.id.rvTeamPercent).childCount == 2 &&
            texts(screen.findViewById(R.id.team_name_tv)) == listOf("ARKADAŞINI DAVET ET") }
        assertEquals(listOf("Arkadaşını davet et", "Her davete 1 GB"), listOf(R.id.tvTitle, R.id.tvDetail).flatMap { texts(screen.findViewById(it)) })
        assertEquals(listOf("% 75.0", "% 25.0"), texts(screen.findViewById(R.id.rvTeamPercent)))

        // The picked number is sent to the server, then the SMS app opens with the invitation text.
        pickContact(screen)
        idleUntil { shadowOf(screen).peekNextStartedActivityForResult() != null }
        val sms = shadowOf(screen).nextStartedActivityForResult.intent
        // The contact's "0532 111 22 44" reaches the SMS app with its spaces removed.
        assertEquals(listOf(Intent.ACTION_SENDTO, "smsto:05321112244", "GollerCepte'yi indir: https://gc.example/davet"),
            listOf(sms.action, sms.dataString, sms.getStringExtra("sms_body")))
        val sent = AccountScreens.backend.get("funInvitations").asJsonObject[USER].asJsonArray.single().asJsonObject
        // The server gets the same spaceless number in a one-element list, with platform
        // "general".
        assertEquals("""{"msisdnList":["05321112244"],"platform":"general"}""", sent.toString())

        // Back from the SMS app, the same friend is not invited twice.
        shadowOf(screen).receiveResult(sms, Activity.RESULT_CANCELED, null)
        FunScreens.pause()
        pickContact(screen)
        // The alert names the number that was already invited.
        assertEquals("05321112244 daha önce davet edildi.", alert().message())
    }
}
