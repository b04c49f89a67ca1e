/*
 * Drives the campaign offer on the main screen through to the rewarded campaign page, and checks
 * what that page shows and loads. The settings stored in AdvertisementManager supply every
 * campaign text. The saved API token comes back as the rules web view's Authorization header.
 * Clicking confirm in the offer dialog starts an activity, and the test rebuilds that activity
 * from the started intent.
 */
package com.sysabex.gollercepte.view.activities

import android.webkit.WebView
import android.widget.TextView
import com.sysabex.gollercepte.view.AccountScreens
import com.sysabex.gollercepte.view.FunScreens
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.MainActivity
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.network.AuthenticationManager
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The rewarded campaign, offered by the main screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = GollerCepteBaseApp::class)
class RewardedCampaignTest {
    /**
     * FunScreens.start and FunScreens.stop bracket the whole class, not each test.
     */
    companion object {
        @BeforeClass @JvmStatic fun start() = FunScreens.start()
        @AfterClass @JvmStatic fun stop() = FunScreens.stop()
    }

    @Test
    fun theOfferOpensTheCampaignWithItsRules() {
        // The reset gets the same "campaign.iphone" key that prefixes every setting stored on the
        // next line.
        FunScreens.reset("campaign.iphone")
        // Each text ends up in a different place: the subtitle becomes the dialog's detail, and
        // the title and date appear on the campaign page.
        AdvertisementManager.getInstance().putAllAdvertisementData(mapOf("campaign.iphone.title" to "iPhone kazan",
            "campaign.iphone.subTitle" to "Her gol bir şans", "campaign.iphone.buttonText" to "KATIL", "campaign.iphone.date" to "31.12.2026"))
        AuthenticationManager.getInstance().session.saveApiToken("t-app") // the app's token, fetched at start
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // single fails if no shown dialog, or more than one, has a confirm button, so setup must
        // raise exactly one offer.
        val offer = ShadowDialog.getShownDialogs().single { it.findViewById<TextView>(com.sysabex.gollercepte1903.R.id.btnConfirm) != null }
        assertEquals("Her gol bir şans", offer.findViewById<TextView>(com.sysabex.gollercepte1903.R.id.tvDetail).text.toString())
        // The click starts RewardedCampaignActivity, and nextStartedActivity below reads the
        // intent it starts with.
        offer.findViewById<TextView>(com.sysabex.gollercepte1903.R.id.btnConfirm).performClick()

        // A guest sees the campaign's page: its prize, date and rules.
        val campaign = Robolectric.buildActivity(RewardedCampaignActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals(listOf("KAMPANYA DETAY", "iPhone kazan", "31.12.2026"),
            listOf(R.id.team_name_tv, R.id.tvBenefit, R.id.tvCampaignDate).map { campaign.findViewById<TextView>(it).text.toString() })
        val rules = shadowOf(campaign.findViewById<WebView>(R.id.wvParticipationRules))
        // The rules URL is built on the stub backend's base URL, with the campaign's name from the
        // settings prefix in its path.
        assertEquals("${AccountScreens.backend.url()}/web/kampanya/iphone/cs", rules.lastLoadedUrl)
        assertEquals(mapOf("Authorization" to "t-app"), rules.lastAdditionalHttpHeaders)
    }
}
