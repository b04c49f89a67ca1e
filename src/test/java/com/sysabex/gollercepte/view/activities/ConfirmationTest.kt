/*
 * Checks the SMS code screen for joining a match and for buying extra rights, against the backend
 * shared through FunScreens and AccountScreens. setUp seeds one open match and the confirmation
 * texts, including a 180-second expiry, and signs USER in. Each test then opens the screen from
 * one of its intent builders. The code the backend generated is read from its store, so a test can
 * type a wrong code or the right one, or replace it with a chosen value. Time passes only when the
 * test advances the main looper's clock, which drives the countdown.
 */
package com.sysabex.gollercepte.view.activities

import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.huawei.hms.support.sms.common.ReadSmsConstant
import com.sysabex.gollercepte.view.AccountScreens
import com.sysabex.gollercepte.view.AccountScreens.alert
import com.sysabex.gollercepte.view.AccountScreens.idleUntil
import com.sysabex.gollercepte.view.AccountScreens.message
import com.sysabex.gollercepte.view.AccountScreens.seed
import com.sysabex.gollercepte.view.FunScreens
import com.sysabex.gollercepte.view.app
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.R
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
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The SMS code confirmation of a paid play and of extra rights. */
@RunWith(RobolectricTestRunner::class)
@Config(application = GollerCepteBaseApp::class)
class ConfirmationTest {
    companion object {
        @BeforeClass @JvmStatic fun start() = FunScreens.start()
        @AfterClass @JvmStatic fun stop() = FunScreens.stop()

        const val USER = "5321112233"
    }

    @Before
    fun setUp() {
        FunScreens.reset()
        // Match "7" in round "r1" is the only open match. A play intent for any other id ends in
        // an error, as the last test shows.
        seed("funMatches", """[{"name":"Süper Lig","matches":[{"matchId":"7","roundHashKey":"r1","name":"A - B"}]}]""")
        // remaningExpireTime gives the countdown its 180 s. expiredDisplayMessage is the text of
        // the dialog shown when the countdown runs out.
        seed("funConfirmationTexts", """{"remaningExpireTime":180,"doubleOptinInfoMessage":"Telefonunuza gelen kodu girin.",
            "expiredDisplayMessage":"Kodun süresi doldu.","mainTitle":"EK HAK","title":"3 ek hak 12 TL"}""")
        AccountScreens.signIn(USER)
    }

    private fun open(intent: Intent): ConfirmationActivity {
        val screen = Robolectric.buildActivity(ConfirmationActivity::class.java, intent).setup().get()
        // The description comes from the backend, so while it is empty the screen has not finished
        // loading.
        idleUntil { screen.text(R.id.tvDescript).isNotEmpty() }
        return screen
    }

    private fun ConfirmationActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The seconds the countdown shows (mm:ss). */
    private fun ConfirmationActivity.secondsLeft() = text(R.id.tvTimer).split(":").let { (m, s) -> m.toInt() * 60 + s.toInt() }

    /**
     * Digit i goes into the i-th of the four fields. Fewer digits leave the remaining fields
     * empty, and a fifth digit would index past the list.
     */
    private fun ConfirmationActivity.type(code: String) =
        code.forEachIndexed { i, digit -> findViewById<EditText>(listOf(R.id.edtCode1, R.id.edtCode2, R.id.edtCode3, R.id.edtCode4)[i]).setText("$digit") }

    /** The code the backend sent the user. */
    private fun sentCode() = AccountScreens.backend.get("funConfirmations").asJsonObject[USER].asJsonObject["code"].asString

    @Test
    fun aPlayIsConfirmedOnlyWithTheCodeSent() {
        val screen = open(ConfirmationActivity.newPlayGoalIntent(app, "7", "r1"))
        // The phone line keeps the first three and the last two digits of 5321112233, with four
        // stars between them.
        assertEquals(listOf("Her Gole 100 MB", "Telefonunuza gelen kodu girin.", "Telefon: 532****33"),
            listOf(R.id.topMenuCenterText, R.id.tvDescript, R.id.tvPhone).map { screen.text(it) })
        val send = screen.findViewById<TextView>(R.id.tvbSend)
        // Sending waits for all four digits.
        assertFalse(send.isEnabled)
        // Adding one modulo 10000 always gives a different four-digit code: 9999 becomes "0000"
        // and 41 becomes "0042".
        val wrong = "%04d".format((sentCode().toInt() + 1) % 10000)
        screen.type(wrong.take(3))
        assertFalse(send.isEnabled)
        screen.type(wrong)
        assertTrue(send.isEnabled)
        send.performClick()
        val refused = alert()
        assertEquals("Doğrulama kodu hatalı ya da süresi dolmuş.", refused.message())
        refused.getButton(BUTTON_POSITIVE).performClick()
        // A refused code clears the fields and leaves the screen open for another try.
        assertEquals("", screen.text(R.id.edtCode1))
        assertFalse(screen.isFinishing)

        // The SMS with the code fills it in.
        app.sendBroadcast(Intent("com.huawei.hms.auth.api.phone.SMS_RETRIEVED")
            .putExtra(ReadSmsConstant.EXTRA_SMS_MESSAGE, "GollerCepte onay kodunuz: ${sentCode()}"))
        idleUntil { send.isEnabled }
        send.performClick()
        // The refused alert stays the latest dialog until another one is shown, so the wait is for
        // a different dialog object.
        idleUntil { alert() !== refused }
        assertEquals("A - B maçına katıldınız.", alert().message())
        alert().getButton(BUTTON_POSITIVE).performClick()
        idleUntil { screen.isFinishing }
        // Match 7 appears exactly once.
        val played = AccountScreens.backend.get("funPlayedMatches").asJsonObject[USER].asJsonArray
        assertEquals(listOf("7"), played.map { it.asJsonObject["matchId"].asString })
    }

    @Test
    fun extraRightsAreBoughtWithTheirCodeLeadingZeroAndAll() {
        seed("funExtraClaims", """{"packageInfo":"Ek hak paketleri","extraClaimPackages":[{"packageId":"1175","count":3}]}""")
        // The user starts with one playable extra right.
        seed("funClaims", """{"$USER":{"userExtraClaims":{"packagePlayableCount":1,"weekPlayedCount":1}}}""")
        val screen = open(ConfirmationActivity.newExtraClaimIntent(app, "1175"))
        assertEquals(listOf("EK HAK", "3 ek hak 12 TL"), listOf(R.id.topMenuCenterText, R.id.tv_title).map { screen.text(it) })
        // The stored code is replaced with "0042". A code sent as a number would lose its leading
        // zeros and no longer match.
        AccountScreens.backend.get("funConfirmations").asJsonObject[USER].asJsonObject.addProperty("code", "0042")
        screen.type("0042")
        screen.findViewById<TextView>(R.id.tvbSend).performClick()
        assertEquals("Ek hakkınız tanımlandı.", alert().message())
        alert().getButton(BUTTON_POSITIVE).performClick()
        idleUntil { screen.isFinishing }
        val extra = AccountScreens.backend.get("funClaims").asJsonObject[USER].asJsonObject["userExtraClaims"].asJsonObject
        // The package adds its count of 3 to the existing 1.
        assertEquals(4, extra["packagePlayableCount"].asInt)
    }

    @Test
    fun theCodeRunsOutAndASecondOneCanBeAskedFor() {
        val screen = open(ConfirmationActivity.newPlayGoalIntent(app, "7", "r1"))
        val start = screen.secondsLeft()
        // The first tick may already have run when the timer is read, so it shows 179 or 180.
        assertTrue(start in 179..180)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals(start - 60, screen.secondsLeft())
        // 60 + 121 = 181 s is past the 180-second limit, so the code has expired and input is
        // locked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121))
        assertFalse(screen.findViewById<EditText>(R.id.edtCode1).isEnabled)
        assertFalse(screen.findViewById<TextView>(R.id.tvbSend).isEnabled)
        val expired = ShadowDialog.getLatestDialog()
        assertEquals("Kodun süresi doldu.", expired.findViewById<TextView>(R.id.tvMessage).text.toString())

        // The expired dialog's send button asks for a new code. That restarts the countdown near
        // 180 and unlocks the fields.
        expired.findViewById<TextView>(R.id.tvbSendDialog).performClick()
        idleUntil { screen.secondsLeft() >= 179 }
        assertTrue(screen.findViewById<EditText>(R.id.edtCode1).isEnabled)
    }

    @Test
    fun aMatchNoLongerOpenEndsTheScreen() {
        // Match 9 is not among the seeded matches.
        val screen = Robolectric.buildActivity(ConfirmationActivity::class.java,
            ConfirmationActivity.newPlayGoalIntent(app, "9", "r1")).setup().get()
        val error = alert()
        assertEquals("Bir hata oluştu, lütfen tekrar deneyin.", error.message())
        error.getButton(BUTTON_POSITIVE).performClick()
        idleUntil { screen.isFinishing }
    }
}
