/*
 * Drives the profile screen, its logout and the sign-in gate under Robolectric, against a
 * StubBackend that is started once for the class and kept in AccountScreens.backend. Each test
 * resets AccountScreens with the payment flags and seeds backend data by key. It signs in only
 * when the case needs it, then builds the activity and uses idleUntil to wait for the screen's
 * asynchronous loads. signInThrough runs the whole sign-in chain by hand. It feeds each shadow
 * result back to the activity that asked for it. The session getter rereads
 * AuthenticationManager's shared session, so its assertions see what the flow left behind.
 */
package com.sysabex.gollercepte.view

import android.app.Activity
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysabex.dssgate.DGLoginActivity
import com.sysabex.gollercepte.view.AccountScreens.alert
import com.sysabex.gollercepte.view.AccountScreens.idleUntil
import com.sysabex.gollercepte.view.AccountScreens.message
import com.sysabex.gollercepte.view.AccountScreens.seed
import com.sysabex.gollercepte.view.AccountScreens.texts
import com.sysabex.gollercepte.view.activities.PremiumPackagesActivity
import com.sysabex.gollercepte.view.activities.Splash
import com.sysabex.gollercepte.view.fragments.SubscriptionDetailActivity
import com.sysabex.gollercepte1903.R
import com.weltato.sysabexGollerCepte.AllRozettesActivity
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.LoginSDKActivity
import com.weltato.sysabexGollerCepte.ProfileDetail
import com.weltato.sysabexGollerCepte.network.AuthenticationManager
import com.weltato.sysabexGollerCepte.network.services.premium.SubscriptionInfoResponse.OrderDetailInfo
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Profile and login, from the profile screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = GollerCepteBaseApp::class)
class ProfileScreenTest {
    companion object {
        /**
         * Runs once before the first test; the same instance is stopped in stop after the last
         * one.
         */
        @BeforeClass @JvmStatic fun start() { AccountScreens.backend = backend.StubBackend.start(0, null) }
        @AfterClass @JvmStatic fun stop() = AccountScreens.backend.stop()
    }

    /**
     * A getter rather than a stored value, so each read sees the session as sign-in or logout left
     * it.
     */
    private val session get() = AuthenticationManager.getInstance().session

    /**
     * Seeding and sign-in come before the activity is built, so the screen's first profile read
     * already finds the user and the package they own.
     */
    private fun profileOf(user: String): ProfileDetail {
        AccountScreens.reset(*AccountScreens.PAY_FLAGS)
        seed("packages", AccountScreens.PACKAGES)
        // The owned list is keyed by phone number, so only this user owns package 1, and it is
        // seeded as cancelable.
        seed("ownedPackages", """{"$user":[{"packageId":1,"subscriptionId":"s-1","displayName":"Altın","price":"49",
            "localCurrency":"TL","chargingPeriod":"Ay","cancelable":true}]}""")
        AccountScreens.signIn(user)
        return Robolectric.buildActivity(ProfileDetail::class.java).setup().get()
    }

    @Test
    fun profileShowsTheUsersPackagesAndACancelShowsOnTheNextRead() {
        val profile = profileOf("5321234567")
        val owned = profile.findViewById<RecyclerView>(R.id.containerOwnedSubscription)
        val offered = profile.findViewById<RecyclerView>(com.weltato.sysabexGollerCepte.R.id.containerSubscriptions)
        // Both lists fill after a network read; one owned row and one offered row mean both reads
        // have landed.
        idleUntil { owned.childCount == 1 && offered.childCount == 1 }
        // The number is masked from its first three and last two digits: 5321234567 becomes 532,
        // four stars, then 67.
        assertEquals("532****67", profile.findViewById<TextView>(R.id.gsm_num).text.toString())
        assertEquals(listOf("Altın", "49 TL", "/Ay", "Üyeliği Görüntüle"), texts(owned))
        // What the user owns is not offered again.
        assertEquals("Gümüş", texts(offered).first())
        profile.findViewById<View>(R.id.all_rozettes_text).performClick()
        // nextStartedActivity takes the intent off the shadow's queue, so later checks see only
        // starts that come after this one.
        assertEquals(AllRozettesActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)

        // Because the package is cancelable, its button asks to cancel instead of opening details.
        owned.getChildAt(0).findViewById<View>(R.id.tvBtnPackageDetail).performClick()
        val ask = alert()
        assertEquals("Altın paketinizi iptal etmek istediğinize emin misiniz?", ask.message())
        ask.getButton(BUTTON_POSITIVE).performClick()
        // The cancel answer replaces the dialog, so the wait ends when alert() returns a dialog
        // other than the question.
        idleUntil { alert() !== ask }
        val cancelled = "Aboneliğiniz iptal edildi. Paketinizi dönem sonuna kadar kullanabilirsiniz."
        assertEquals(cancelled, alert().message())
        alert().getButton(BUTTON_POSITIVE).performClick()

        // The page reads the profile again; the package now opens its details instead of a cancel.
        idleUntil { owned.childCount == 1 }
        owned.getChildAt(0).findViewById<View>(R.id.tvBtnPackageDetail).performClick()
        // The detail start follows a fresh profile read; peeking waits for it without taking it
        // off the queue.
        idleUntil { shadowOf(profile).peekNextStartedActivity() != null }
        val detail = shadowOf(profile).nextStartedActivity
        assertEquals(SubscriptionDetailActivity::class.java.name, detail.component!!.className)
        // The detail screen gets the order as a serializable OrderDetailInfo whose detail carries
        // the cancel notice text.
        assertEquals(cancelled, (detail.getSerializableExtra(SubscriptionDetailActivity.ORDER_DETAIL_INFO) as OrderDetailInfo).detail)
    }

    @Test
    fun logoutEndsTheSessionAndStartsTheAppOver() {
        val profile = profileOf("5321234568")
        idleUntil { profile.findViewById<RecyclerView>(R.id.containerOwnedSubscription).childCount == 1 }
        // Changing the number asks first.
        profile.findViewById<View>(R.id.gsm_edit_button).performClick()
        assertEquals("Mevcut kullanıcı yerine farklı bir numara ile giriş yapmak istediğinize emin misiniz?", alert().message())
        // The negative button only closes the question, and the user stays signed in for the
        // logout below.
        alert().getButton(BUTTON_NEGATIVE).performClick()
        profile.findViewById<View>(R.id.btnLogout).performClick()
        // Confirming logout finishes the screen, starts Splash and leaves the session signed out.
        alert().getButton(BUTTON_POSITIVE).performClick()
        idleUntil { profile.isFinishing }
        assertEquals(Splash::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
        assertFalse(session.isLoggedIn)
    }

    /** The login stand-in signs in with the token of dssgate.login_token; its result comes back to the caller. */
    private fun signInThrough(gate: Activity, token: String): Activity {
        // The property is set before the looper runs, so it is in place when the login screens are
        // built.
        System.setProperty("dssgate.login_token", token)
        // Idling lets the gate post its pending start-for-result, which is read next.
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(gate).nextStartedActivityForResult
        // LoginSDKActivity is built from the gate's intent and in turn starts DGLoginActivity for
        // result.
        val login = Robolectric.buildActivity(LoginSDKActivity::class.java, started.intent).setup().get()
        val sdk = shadowOf(login).nextStartedActivityForResult
        // DGLoginActivity settles its result during setup; its shadow gives the code and intent to
        // pass back.
        val answer = shadowOf(Robolectric.buildActivity(DGLoginActivity::class.java, sdk.intent).setup().get())
        shadowOf(login).receiveResult(sdk.intent, answer.resultCode, answer.resultIntent)
        idleUntil { login.isFinishing }
        // Cleared here so a token cannot carry over into a later sign-in in the same JVM.
        System.clearProperty("dssgate.login_token")
        // The gate receives only the login screen's result code, with no data intent.
        shadowOf(gate).receiveResult(started.intent, shadowOf(login).resultCode, null)
        return login
    }

    @Test
    fun loginGateOpensTheLoginAndPassesOnceSignedIn() {
        AccountScreens.reset(*AccountScreens.PAY_FLAGS)
        // Maps the token dg-7 to the user 5339998877, the name the session should hold after
        // sign-in.
        seed("logins", """[{"login_token":"dg-7","username":"5339998877"}]""")
        val profile = Robolectric.buildActivity(ProfileDetail::class.java).setup().get()
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.profile_not_login_bg).visibility)
        // With no one signed in, the signed-out background shows and the profile content is gone.
        assertEquals(View.GONE, profile.findViewById<View>(R.id.profile_detail_cont).visibility)

        profile.findViewById<View>(R.id.not_login_button).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(signInThrough(profile, "dg-7")).resultCode)
        assertEquals("5339998877", session.userName)
        // Signed in, the profile screen is opened again in place of this one.
        assertTrue(profile.isFinishing)
        // The replacement screen is built from the intent the finished one started; 5339998877
        // shows masked as 533****77.
        val again = Robolectric.buildActivity(ProfileDetail::class.java, shadowOf(profile).nextStartedActivity).setup().get()
        idleUntil { again.findViewById<TextView>(R.id.gsm_num).text.toString() == "533****77" }
    }

    @Test
    fun refusedLoginKeepsThePackagesGateClosed() {
        AccountScreens.reset(*AccountScreens.PAY_FLAGS)
        // Built signed out, the packages screen shows its sign-in gate during setup.
        val packages = Robolectric.buildActivity(PremiumPackagesActivity::class.java).setup().get()
        val gate = alert()
        assertEquals("Bu özelliği kullanabilmek için giriş yapmalısınız.", gate.message())
        gate.getButton(BUTTON_POSITIVE).performClick()

        // No seeded login carries the token "unknown", so the sign-in is refused.
        val login = signInThrough(packages, "unknown")
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).resultCode)
        assertEquals(login.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast())
        assertFalse(session.isLoggedIn)
        // Still signed out, the screen asks again; refusing leaves it.
        val again = alert()
        // A new dialog is opened rather than the first one being shown again.
        assertTrue(again !== gate)
        again.getButton(BUTTON_NEGATIVE).performClick()
        idleUntil { packages.isFinishing }
    }
}
