/*
 * Tests card payment on the payment screen, reached through the AccountScreens helpers: each test
 * resets the account flags, seeds the packages, signs in a user, and then opens the package list
 * and buys its last row. byCard selects the card radio and returns the activity together with its
 * form list. fill and the consent checkboxes set the form, sheetButton opens the confirmation
 * sheet, and alert reads the dialogs that follow. One test completes a 3-D Secure payment through
 * the dialog's WebView, then deletes the saved card; the other checks that the pay button stays
 * disabled until every field is valid and both boxes are ticked. The tall screen qualifier keeps
 * every form row laid out.
 */
package com.sysabex.gollercepte.view

import android.app.Activity
import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.sysabex.gollercepte.view.AccountScreens.alert
import com.sysabex.gollercepte.view.AccountScreens.buy
import com.sysabex.gollercepte.view.AccountScreens.idleUntil
import com.sysabex.gollercepte.view.AccountScreens.message
import com.sysabex.gollercepte.view.AccountScreens.openPackages
import com.sysabex.gollercepte.view.AccountScreens.sheetButton
import com.sysabex.gollercepte.view.AccountScreens.texts
import com.sysabex.gollercepte.view.activities.PaymentActivity
import com.sysabex.gollercepte1903.R
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Card payment, from the payment screen a package's "Paketi Al" opens. Tall, so every row is laid out. */
@RunWith(RobolectricTestRunner::class)
@Config(application = GollerCepteBaseApp::class, qualifiers = "h1500dp")
class PaymentScreenTest {
    /**
     * The backend is stored on AccountScreens, where its helpers reach it.
     */
    companion object {
        @BeforeClass @JvmStatic fun start() { AccountScreens.backend = backend.StubBackend.start(0, null) }
        @AfterClass @JvmStatic fun stop() = AccountScreens.backend.stop()
    }

    /** The payment screen of silver (the only package offered once gold is bought), paying by card. */
    private fun byCard(rows: Int): Pair<PaymentActivity, RecyclerView> {
        // rows is the number of package rows openPackages should find, and the last of them is
        // bought.
        val payment = buy(openPackages(rows), rows - 1)
        val list = payment.findViewById<RecyclerView>(R.id.rvPayment)
        // The radio group sits inside a row of the payment list; first throws if no radio reads
        // "Kart ile Öde", failing the test.
        val radios = list.findViewById<ViewGroup>(R.id.lnrRadioGroup)
        (0 until radios.childCount).map { radios.getChildAt(it) as RadioButton }.first { it.text == "Kart ile Öde" }.isChecked = true
        return payment to list
    }

    /**
     * Sets all four fields on every call, so each call replaces the whole form and not just one
     * field.
     */
    private fun RecyclerView.fill(name: String, number: String, date: String, cvv: String) {
        listOf(R.id.edtName to name, R.id.edtNumber to number, R.id.edtDate to date, R.id.edtCVV to cvv)
            .forEach { (id, text) -> findViewById<EditText>(id).setText(text) }
    }

    /**
     * Resets with PAY_FLAGS before seeding and signing in, so the user starts without leftovers
     * from another test.
     */
    private fun start(user: String) {
        AccountScreens.reset(*AccountScreens.PAY_FLAGS)
        AccountScreens.seed("packages", AccountScreens.PACKAGES)
        AccountScreens.signIn(user)
    }

    @Test
    fun aCardAddedShowsInTheListAndCanBeDeleted() {
        start("5330000002")
        val (payment, form) = byCard(2)
        // The card's price, 25 TL, is shown on the screen before the sheet opens.
        assertEquals("25 TL", payment.findViewById<TextView>(R.id.tvPaymentPrice).text.toString())
        form.fill("Ali Veli", "5555-5555-5555-4444", "12/27", "123")
        form.findViewById<CheckBox>(R.id.cbSaveCard).isChecked = true
        form.findViewById<CheckBox>(R.id.cbUserAgreement).isChecked = true
        // The sheet confirms the card's price, not the list price (29).
        val confirm = sheetButton(payment)
        assertEquals("25 TL / Ay", confirm.rootView.findViewById<TextView>(R.id.tvPrice).text.toString())
        confirm.performClick()

        // The bank's 3-D Secure page opens; its confirm link saves the card and pays with it.
        fun page() = ShadowDialog.getShownDialogs().filter { it.isShowing }
            .mapNotNull { d -> (d.window!!.decorView as ViewGroup).let { web(it) } }.lastOrNull()
        idleUntil { page() != null }
        val web = page()!!
        // The first page the WebView loads is the 3ds-1 step.
        assertTrue(shadowOf(web).lastLoadedUrl.endsWith("/paycell/3d-secure/3ds-1"))
        // Calling the client's shouldOverrideUrlLoading with the success result URL acts as the
        // page's navigation; the app answers with the charge alert.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, AccountScreens.backend.url() + "/paycell/3d-secure/result?status=success")
        assertEquals("Kartınızdan 25 TL tahsil edildi, Gümüş paketiniz tanımlandı.", alert().message())
        alert().getButton(BUTTON_POSITIVE).performClick()
        // Confirming the alert finishes the payment screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(payment).resultCode)

        // The next payment screen lists the saved card.
        val (_, list) = byCard(1)
        val cards = list.findViewById<RecyclerView>(R.id.rvCardList)
        idleUntil { cards.childCount == 1 }
        // The saved card shows with its number masked except the first six and last four digits.
        assertEquals(listOf("Kredi Kartım", "555555******4444"), texts(cards))
        cards.findViewById<View>(R.id.imgDelete).performClick()
        // Deletion is confirmed through the alert's own btnPositive button.
        alert().findViewById<Button>(R.id.btnPositive)!!.performClick()
        idleUntil { cards.childCount == 0 }
        // Read again, there is no card: the new-card form shows.
        val (_, again) = byCard(1)
        // With no saved card, the new-card form is shown again.
        assertTrue(again.findViewById<View>(R.id.edtNumber).isShown)
    }

    @Test
    fun payButtonWaitsForEveryCardFieldAndBothConsents() {
        start("5330000005")
        val (payment, form) = byCard(2)
        // Opens the sheet, reads its button, then dismisses the dialog fragment tagged "payment"
        // and idles, so the next call opens a fresh sheet that reflects the form's current state.
        fun enabled(): Boolean {
            val button = sheetButton(payment)
            val on = button.isEnabled
            (payment.supportFragmentManager.findFragmentByTag("payment") as DialogFragment).dismiss()
            shadowOf(Looper.getMainLooper()).idle()
            return on
        }
        form.findViewById<CheckBox>(R.id.cbSaveCard).isChecked = true
        form.findViewById<CheckBox>(R.id.cbUserAgreement).isChecked = true
        // Both boxes ticked but every field empty: disabled.
        assertFalse(enabled())
        // Each fill below leaves exactly one field invalid: a 15-digit number, then a one-digit
        // year, an empty name and a two-digit CVV.
        form.fill("Ali Veli", "5555-5555-5555-444", "12/27", "123")
        assertFalse(enabled())
        form.fill("Ali Veli", "5555-5555-5555-4444", "12/2", "123")
        assertFalse(enabled())
        form.fill("", "5555-5555-5555-4444", "12/27", "123")
        assertFalse(enabled())
        form.fill("Ali Veli", "5555-5555-5555-4444", "12/27", "12")
        assertFalse(enabled())
        // All four fields valid and both boxes ticked: enabled.
        form.fill("Ali Veli", "5555-5555-5555-4444", "12/27", "123")
        assertTrue(enabled())
        // Unticking either box disables the button again, so saving the card counts as a required
        // consent here.
        form.findViewById<CheckBox>(R.id.cbSaveCard).isChecked = false
        assertFalse(enabled())
        form.findViewById<CheckBox>(R.id.cbSaveCard).isChecked = true
        form.findViewById<CheckBox>(R.id.cbUserAgreement).isChecked = false
        assertFalse(enabled())
    }

    /**
     * Returns the first WebView found depth-first, or null when the view tree holds none.
     */
    private fun web(v: View): WebView? = when (v) {
        is WebView -> v
        is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { web(v.getChildAt(it)) }.firstOrNull()
        else -> null
    }
}
