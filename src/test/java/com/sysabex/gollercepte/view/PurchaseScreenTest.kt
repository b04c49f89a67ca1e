/*
 * Exercises the packages screen and payment under Robolectric on a tall screen, with a StubBackend
 * held in AccountScreens.backend for the whole class. Each test resets the flags and seeds the
 * package catalogue. It signs a user in, opens the packages screen through openPackages and
 * reaches PaymentActivity through buy. pay fills the payment sheet and confirms it. owned reads
 * the profile straight from the backend, so each purchase is checked on the server side as well as
 * on screen. Results are moved from PaymentActivity back to the packages screen by hand through
 * the shadows.
 */
package com.sysabex.gollercepte.view

import android.app.Activity
import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.sysabex.gollercepte.view.AccountScreens.alert
import com.sysabex.gollercepte.view.AccountScreens.buy
import com.sysabex.gollercepte.view.AccountScreens.idleUntil
import com.sysabex.gollercepte.view.AccountScreens.message
import com.sysabex.gollercepte.view.AccountScreens.openPackages
import com.sysabex.gollercepte.view.AccountScreens.seed
import com.sysabex.gollercepte.view.AccountScreens.sheetButton
import com.sysabex.gollercepte.view.AccountScreens.texts
import com.sysabex.gollercepte.view.activities.PaymentActivity
import com.sysabex.gollercepte1903.R
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.network.api.ServiceGenerator
import com.weltato.sysabexGollerCepte.network.services.profile.ProfileService
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Packages and purchase, from the packages screen. Tall, so every row of a list is laid out. */
@RunWith(RobolectricTestRunner::class)
@Config(application = GollerCepteBaseApp::class, qualifiers = "h1500dp")
class PurchaseScreenTest {
    companion object {
        @BeforeClass @JvmStatic fun start() { AccountScreens.backend = backend.StubBackend.start(0, null) }
        @AfterClass @JvmStatic fun stop() = AccountScreens.backend.stop()
    }

    /**
     * Makes a blocking call for the profile and fails the test on an empty body; it returns the
     * display names of the user's packages.
     */
    private fun owned() = ServiceGenerator.createService(ProfileService::class.java).getProfileInfo().execute().body()!!
        .userPackages.map { it.displayName }

    /** Pays by the method once the sheet shows its price. */
    private fun pay(payment: PaymentActivity, method: String, price: String) {
        val list = payment.findViewById<RecyclerView>(R.id.rvPayment)
        // The agreement box is ticked and a method is chosen before confirming, the state a user
        // would reach on the sheet.
        list.findViewById<CheckBox>(R.id.cbUserAgreement).isChecked = true
        list.findViewById<ViewGroup>(R.id.lnrRadioGroup).let { group ->
            (0 until group.childCount).map { group.getChildAt(it) as RadioButton }.first { it.text == method }.isChecked = true
        }
        val confirm = sheetButton(payment)
        // The price sits on the sheet that holds the confirm button, formatted as "<price> TL /
        // Ay", e.g. "29 TL / Ay".
        assertEquals("$price TL / Ay", confirm.rootView.findViewById<TextView>(R.id.tvPrice).text.toString())
        confirm.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun packagesAreListedAndAPlayPurchaseEndsUnpaid() {
        // Adds the feature.iap.login.renew.android flag on top of the usual payment flags.
        AccountScreens.reset(*AccountScreens.PAY_FLAGS, "feature.iap.login.renew.android")
        seed("packages", AccountScreens.PACKAGES)
        AccountScreens.signIn("5330000001")
        val packages = openPackages(3)
        val list = packages.findViewById<RecyclerView>(com.weltato.sysabexGollerCepte.R.id.containerSubscriptions)
        // The first row's first three texts are its name, price with currency and period.
        assertEquals(listOf("Altın", "49 TL", "/Ay"), texts(list.getChildAt(0)).take(3))
        // Opening the list must leave no dialog on screen.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        // Play has no purchase of this user to restore.
        list.getChildAt(2).findViewById<View>(R.id.tvRestorePurchase).performClick()
        assertEquals("Satın aldığınız herhangi bir store paketi bulunmamaktadır.", alert().message())
        alert().dismiss()

        val payment = buy(packages, 1)
        // buy opens the second package, Gümüş, whose base price is 29 TL.
        assertEquals("29 TL", payment.findViewById<TextView>(R.id.tvPaymentPrice).text.toString())
        // Play Billing is the real client, which finds no Play Store here: nothing is charged.
        pay(payment, "Google Play ile Öde", "29")
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && it is AlertDialog })
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).resultCode)
        // The failed Play flow cancels the payment and leaves the server with no package for the
        // user.
        assertEquals(emptyList<String>(), owned())

        // Paying by bill shows 27 on the sheet for the same package, 2 less than through Play.
        pay(payment, "Faturama Yansıt", "27")
        assertEquals("Paketiniz faturanıza yansıtılarak yüklenecektir.", alert().message())
        alert().getButton(BUTTON_POSITIVE).performClick()
        idleUntil { payment.isFinishing }
        // After the bill payment, the server lists Gümüş as owned.
        assertEquals(listOf("Gümüş"), owned())
        // Back on the packages screen, the paid result closes it as done.
        shadowOf(packages).receiveResult(shadowOf(packages).nextStartedActivityForResult.intent, shadowOf(payment).resultCode, null)
        assertEquals(Activity.RESULT_OK, shadowOf(packages).resultCode)
        assertTrue(packages.isFinishing)
    }

    @Test
    fun anOwnedPackageBlocksBuyingALowerOne() {
        AccountScreens.reset(*AccountScreens.PAY_FLAGS)
        seed("packages", AccountScreens.PACKAGES)
        // Two users: one owns Altın (package 1), the other Gümüş (package 2).
        seed("ownedPackages", """{"5330000003":[{"packageId":1,"subscriptionId":"s-1","displayName":"Altın"}],
            "5330000004":[{"packageId":2,"subscriptionId":"s-2","displayName":"Gümüş"}]}""")
        AccountScreens.signIn("5330000003")
        val gold = openPackages(1)
        gold.findViewById<View>(R.id.tvBtnPackageDetail).performClick()
        assertEquals(gold.getString(R.string.package_cannot_downgrage), alert().message())
        // The downgrade alert stands in place of payment: nothing was started for result.
        assertNull(shadowOf(gold).nextStartedActivityForResult)

        AccountScreens.signIn("5330000004")
        val silver = openPackages(1)
        // The Gümüş owner can still buy the first row, Altın, at 49 TL.
        assertEquals("49 TL", buy(silver, 0).findViewById<TextView>(R.id.tvPaymentPrice).text.toString())
    }
}
