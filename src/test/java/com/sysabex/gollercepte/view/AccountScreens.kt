package com.sysabex.gollercepte.view

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.media.MediaBrowserServiceCompat
import androidx.recyclerview.widget.RecyclerView
import backend.StubBackend
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.obsalio.NMInitializer
import com.sysabex.audioplayermedia.AudioService
import com.sysabex.gollercepte.RepoManager
import com.sysabex.gollercepte.ViewModelFactory
import com.sysabex.gollercepte.view.activities.PaymentActivity
import com.sysabex.gollercepte.view.activities.PremiumPackagesActivity
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.network.AuthenticationManager
import com.weltato.sysabexGollerCepte.service.task.APITaskManager
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Shared setup of the account screens' tests: the stand-in backend, a signed-in user, the app's settings. */
object AccountScreens {
    lateinit var backend: StubBackend

    /** Gold outranks silver (lower priority value); each is paid by Play, the phone bill or a card. */
    const val PACKAGES = """[
        {"id":1,"packageName":"Altın","packageOfferId":"gold","packagePriority":1,"price":"49","localCurrency":"TL","chargingPeriod":"Ay",
         "methods":[{"platform":"GOOGLE","price":"49"},{"platform":"SYSABEX","price":"49"},{"platform":"CARD","price":"45"}]},
        {"id":2,"packageName":"Gümüş","packageOfferId":"silver","packagePriority":2,"price":"29","localCurrency":"TL","chargingPeriod":"Ay",
         "methods":[{"platform":"GOOGLE","price":"29"},{"platform":"SYSABEX","price":"27"},{"platform":"CARD","price":"25"}]}]"""

    /** The app's settings that show packages and let them be paid. */
    val PAY_FLAGS = arrayOf("feature.isPackageViewVisible.android", "feature.isPackagePayActive.android",
        "feature.iap.login.validate.android")

    /** Each test starts as a fresh app process would: these settings, no running requests, the SDKs started. */
    fun reset(vararg flags: String) {
        AdvertisementManager.getInstance().clearAllAdvertisementData()
        AdvertisementManager.getInstance().putAllAdvertisementData(flags.associate { "$it.enabled" to "true" })
        // View models on repositories of this test's backend, and no request left running.
        ViewModelFactory::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null,
            ViewModelFactory::class.java.getDeclaredConstructor(RepoManager::class.java).apply { isAccessible = true }.newInstance(RepoManager()))
        APITaskManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val app = RuntimeEnvironment.getApplication()
        NMInitializer().create(app)
        // The screens' audio player binds the app's AudioService, as Android would.
        val audio = Robolectric.buildService(AudioService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AudioService::class.java),
            audio.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
    }

    fun seed(name: String, json: String) = backend.put(name, JsonParser.parseString(json))

    /** Signs the user in as the login does: a token the backend knows, kept in the session. */
    fun signIn(user: String) {
        val tokens = backend.get("tokens") as? JsonArray ?: JsonArray()
        tokens.add(JsonParser.parseString("""{"token":"tok-$user","username":"$user"}"""))
        backend.put("tokens", tokens)
        AuthenticationManager.getInstance().session.run { saveUserToken("tok-$user"); saveUserName(user) }
    }

    /** Runs the main looper until done holds, at most 10 s (answers come from OkHttp's threads). */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!runCatching(done).getOrDefault(false) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    /** The alert on top, once one shows. */
    fun alert(): AlertDialog {
        idleUntil { ShadowDialog.getShownDialogs().any { it is AlertDialog && it.isShowing } }
        return ShadowDialog.getShownDialogs().last { it is AlertDialog && it.isShowing } as AlertDialog
    }

    fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)?.text.toString()

    /** The texts a view shows, in order. */
    fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotEmpty() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The packages screen once its list has rows. */
    fun openPackages(rows: Int): PremiumPackagesActivity {
        val packages = Robolectric.buildActivity(PremiumPackagesActivity::class.java).setup().get()
        idleUntil { packages.findViewById<RecyclerView>(R.id.containerSubscriptions).childCount == rows }
        return packages
    }

    /** "Paketi Al" on a row of the packages screen; the payment screen it opens, once its methods show. */
    fun buy(packages: Activity, row: Int): PaymentActivity {
        packages.findViewById<RecyclerView>(R.id.containerSubscriptions).getChildAt(row)
            .findViewById<View>(com.sysabex.gollercepte1903.R.id.tvBtnPackageDetail).performClick()
        val payment = Robolectric.buildActivity(PaymentActivity::class.java,
            shadowOf(packages).peekNextStartedActivityForResult().intent).setup().get()
        idleUntil { payment.findViewById<View>(com.sysabex.gollercepte1903.R.id.cbUserAgreement) != null }
        return payment
    }

    /** Opens the confirmation sheet; its "Satın Al" button. */
    fun sheetButton(payment: PaymentActivity): Button {
        payment.findViewById<View>(com.sysabex.gollercepte1903.R.id.btnPay).performClick()
        idleUntil { payment.supportFragmentManager.findFragmentByTag("payment")?.view != null }
        return payment.supportFragmentManager.findFragmentByTag("payment")!!.requireView().findViewById(R.id.btnPurchase)
    }
}
