/*
 * Drives the help and settings entries of ProfileDetail under Robolectric, with a StubBackend held
 * in AccountScreens.backend for the class. Each test builds a signed-out profile with no feature
 * flags and taps an entry. It then builds the activity the tap started from the shadow's next
 * started intent. One test walks the FAQ list and its search, the about page and the terms page.
 * The other checks that the contact form rejects a missing subject or a blank message before it
 * sends a mail intent.
 */
package com.sysabex.gollercepte.view

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.sysabex.gollercepte.view.AccountScreens.alert
import com.sysabex.gollercepte.view.AccountScreens.idleUntil
import com.sysabex.gollercepte.view.AccountScreens.message
import com.sysabex.gollercepte.view.AccountScreens.texts
import com.sysabex.gollercepte.view.activities.ContactUsActivity
import com.sysabex.gollercepte.view.activities.FAQuestionsActivity
import com.sysabex.gollercepte.view.activities.HelpDetailActivity
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.ProfileDetail
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.component.AboutActivity
import com.weltato.sysabexGollerCepte.utils.URLs
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Settings and help: the profile's help and settings tabs and the screens they open. */
@RunWith(RobolectricTestRunner::class)
@Config(application = GollerCepteBaseApp::class)
class SettingsScreenTest {
    companion object {
        @BeforeClass @JvmStatic fun start() { AccountScreens.backend = backend.StubBackend.start(0, null) }
        @AfterClass @JvmStatic fun stop() = AccountScreens.backend.stop()
    }

    private fun profile(): ProfileDetail {
        // Reset with no flags, so the screen comes up with no payment features and no signed-in
        // user.
        AccountScreens.reset()
        return Robolectric.buildActivity(ProfileDetail::class.java).setup().get()
    }

    @Test
    fun helpTabOpensTheQuestionsAboutAndAgreements() {
        // Two questions with their answers, the rows the FAQ list is expected to show.
        AccountScreens.seed("faq", """[{"question":"Paketimi nasıl iptal ederim?","answer":"Profil sayfasından."},
            {"question":"Şifremi unuttum","answer":"Giriş ekranından."}]""")
        val profile = profile()
        // With packages off in the app's settings, their help entries are hidden.
        assertEquals(View.GONE, profile.findViewById<View>(R.id.tv_package_cancel_layout).visibility)

        profile.findViewById<View>(R.id.s_sss).performClick()
        val faq = Robolectric.buildActivity(FAQuestionsActivity::class.java, shadowOf(profile).nextStartedActivity).setup().get()
        val list = faq.findViewById<RecyclerView>(R.id.ss_rv)
        // The questions load asynchronously; two rows means both seeded entries arrived.
        idleUntil { list.childCount == 2 }
        assertEquals(listOf("Paketimi nasıl iptal ederim?", "Şifremi unuttum"), texts(list))
        // An upper-case query still leaves the one matching question, so the filter does not
        // compare case exactly.
        faq.findViewById<SearchView>(R.id.search).setQuery("ŞİFRE", false)
        idleUntil { list.childCount == 1 }
        list.getChildAt(0).performClick()
        // Tapping the row opens it, so its texts now hold the question and then its answer.
        assertEquals(listOf("Şifremi unuttum", "Giriş ekranından."), texts(list))

        profile.findViewById<View>(R.id.lnrAbout).performClick()
        val about = Robolectric.buildActivity(AboutActivity::class.java, shadowOf(profile).nextStartedActivity).setup().get()
        assertEquals("HAKKINDA", about.findViewById<TextView>(R.id.tvTopBarMainTitle).text.toString())

        profile.findViewById<View>(R.id.s_userAgreement).performClick()
        val help = Robolectric.buildActivity(HelpDetailActivity::class.java, shadowOf(profile).nextStartedActivity).setup().get()
        val page = help.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        // The terms page is a WebView at the first child of the content root, and its shadow
        // records the URL it loaded.
        assertEquals(URLs.TERMS_URL, shadowOf(page).lastLoadedUrl)
    }

    @Test
    fun contactFormNeedsASubjectAndAMessage() {
        val profile = profile()
        profile.findViewById<View>(R.id.tvContactUs).performClick()
        val contact = Robolectric.buildActivity(ContactUsActivity::class.java, shadowOf(profile).nextStartedActivity).setup().get()
        assertEquals("BİZE ULAŞIN", contact.findViewById<TextView>(R.id.social_title).text.toString())
        val send = contact.findViewById<View>(R.id.btn_send)
        val message = contact.findViewById<EditText>(R.id.edt_message)

        send.performClick()
        // With no subject chosen, sending shows an alert and checks nothing else.
        assertEquals("Lütfen görüşünüz ile alakalı bir konu seçiniz", alert().message())
        contact.findViewById<Spinner>(R.id.spin_subject).setSelection(2)
        // A message of only spaces and a newline counts as empty: the field gets the error and no
        // activity starts.
        message.setText("  \n ")
        send.performClick()
        assertEquals(contact.getString(com.sysabex.resourcemodule.R.string.error_empty_message), message.error)
        assertNull(shadowOf(contact).nextStartedActivity)

        val mail = ComponentName("com.example.mail", "com.example.mail.Compose")
        // A mail activity with an ACTION_SENDTO filter for mailto is registered in the shadow
        // package manager, so the send intent has something to resolve to.
        shadowOf(contact.packageManager).addActivityIfNotPresent(mail)
        shadowOf(contact.packageManager).addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_SENDTO).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("mailto")
        })
        message.setText("Bildirimler gelmiyor.")
        send.performClick()
        val sent = shadowOf(contact).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sent.action)
        // The subject is built from the app's preferences name followed by " Ödeme".
        assertEquals(GollerCepteBaseApp.getInstance().globals.preferencesName + " Ödeme", sent.getStringExtra(Intent.EXTRA_SUBJECT))
        // The body's first line is the message as typed, with the app details on later lines.
        assertEquals("Bildirimler gelmiyor.", sent.getStringExtra(Intent.EXTRA_TEXT)!!.substringBefore("\n"))
        // the app line carries the manifest's version, the one the version check is sent
        assertEquals("Uygulama: ${GollerCepteBaseApp.getInstance().globals.appName} 8.40.6",
            sent.getStringExtra(Intent.EXTRA_TEXT)!!.lines().single { it.startsWith("Uygulama") })
    }
}
