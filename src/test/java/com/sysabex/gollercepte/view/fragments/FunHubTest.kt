/*
 * Tests the fun tab's hub and the web game it can open. The feature flags given to
 * FunScreens.reset decide which tiles show. JSON seeded under the signed-in number decides what
 * the hub's cards say. The hub loads asynchronously, so idleUntil waits for each card before it is
 * checked. The extra-claim flow ends in a started ConfirmationActivity intent, which the test
 * inspects rather than runs.
 */
package com.sysabex.gollercepte.view.fragments

import android.view.View
import android.webkit.WebView
import android.widget.ListView
import com.sysabex.gollercepte.view.AccountScreens
import com.sysabex.gollercepte.view.AccountScreens.idleUntil
import com.sysabex.gollercepte.view.AccountScreens.seed
import com.sysabex.gollercepte.view.AccountScreens.texts
import com.sysabex.gollercepte.view.FunScreens
import com.sysabex.gollercepte.view.activities.ConfirmationActivity
import com.sysabex.gollercepte.view.activities.WebGameActivity
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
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

/** The fun hub in the main screen's fun tab, and the web game it opens. */
@RunWith(RobolectricTestRunner::class)
@Config(application = GollerCepteBaseApp::class)
class FunHubTest {
    companion object {
        @BeforeClass @JvmStatic fun start() = FunScreens.start()
        @AfterClass @JvmStatic fun stop() = FunScreens.stop()
    }

    @Test
    fun hubShowsTheUsersRightsAndOffersExtraRights() {
        FunScreens.reset("feature.isHg100mbVisible.android", "feature.isExtraClaimPayActive.android", "feature.game.android")
        seed("funClaims", """{"5321112233":{"canPlay":true,"sysabexSubscriber":true,"packageExpireInfo":"Paketiniz 30.06'da bitiyor",
            "userClaims":{"packagePlayableCount":5,"weekPlayedCount":2},
            "userExtraClaims":{"packagePlayableCount":3,"weekPlayedCount":1,"vrcClaimInfo":"Ek haklarınız","buttonName":"EK HAK AL"}}}""")
        seed("funPlayedMatches", """{"5321112233":[{"playedGameId":1,"matchId":"7","name":"A - B"}]}""")
        // The packages are listed in this order, so list position 1 is package "1175".
        seed("funExtraClaims", """{"packageInfo":"Ek hak paketleri","extraClaimPackages":[
            {"packageId":"1177","description":"1 ek hak 5 TL"},{"packageId":"1175","description":"3 ek hak 12 TL"}]}""")
        seed("funInviteFriendInfo", """{"cardTitle":"Davet et","cardText":"Arkadaşını davet et, MB kazan","open":true}""")
        AccountScreens.signIn("5321112233")
        // openHub runs after sign-in, so the hub loads this user's seeded data.
        val main = FunScreens.openHub()
        val goalCard = main.findViewById<View>(R.id.funlist_hergol)
        // The card fills in after its data arrives, so reading it earlier would find it hidden.
        idleUntil { goalCard.visibility == View.VISIBLE }
        // 3 of the week's 5 rights are left; 2 of the 3 extra rights.
        assertEquals(listOf("Her Gole 100 MB", "Takımın gol attıkça internet kazan", "3/5", "Paketiniz 30.06'da bitiyor",
            "2", "Ek haklarınız", "EK HAK AL"), texts(goalCard))
        // The invite card loads on its own, so it needs its own wait rather than the goal card's.
        idleUntil { texts(main.findViewById(R.id.clInviteFriend)) == listOf("Davet et", "Arkadaşını davet et, MB kazan") }
        // Tiles follow the settings: the quiz is on, Famobi off, Footchinko on unless turned off.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE),
            listOf(R.id.funlist_game, R.id.clFobi, R.id.clFootchinko).map { main.findViewById<View>(it).visibility })

        // Extra rights: the packages on offer, one picked opens its SMS confirmation.
        main.findViewById<View>(R.id.btnExtraClaims).performClick()
        // The packages dialog appears only after its data loads, and getLatestDialog can be null
        // before that, hence the safe calls.
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<ListView>(com.sysabex.gollercepte1903.R.id.lv_items) != null }
        val packages = ShadowDialog.getLatestDialog().findViewById<ListView>(com.sysabex.gollercepte1903.R.id.lv_items)
        // The adapter's items are the seeded description strings themselves, in seeded order.
        assertEquals(listOf("1 ek hak 5 TL", "3 ek hak 12 TL"), (0 until packages.count).map { packages.adapter.getItem(it) })
        FunScreens.pause()
        // Position 1 picks the second seeded package, so the intent must carry "1175".
        packages.performItemClick(null, 1, 1)
        val confirmation = shadowOf(main).nextStartedActivity
        assertEquals(ConfirmationActivity::class.java.name, confirmation.component!!.className)
        assertEquals("1175", confirmation.getStringExtra("packageId"))
        // The intent type tells ConfirmationActivity that this SMS code is for an extra-claim
        // package rather than a match.
        assertEquals(ConfirmationActivity.IntentType.EXTRA_CLAIM, confirmation.getSerializableExtra(ConfirmationActivity.ARG_INTENT_TYPE))
    }

    @Test
    fun famobiTileOpensItsGameInTheWebView() {
        FunScreens.reset("feature.famobi.android")
        AdvertisementManager.getInstance().putAllAdvertisementData(mapOf("feature.famobi.url" to "https://games.example/famobi"))
        val main = FunScreens.openHub()
        main.findViewById<View>(R.id.clFobi).performClick()
        val started = shadowOf(main).nextStartedActivity
        // The game activity is built from the intent that the tile click started, so it receives
        // whatever extras the hub put in.
        val game = Robolectric.buildActivity(WebGameActivity::class.java, started).setup().get()
        val web = shadowOf(game.findViewById<WebView>(R.id.wvGame))
        assertEquals("https://games.example/famobi", web.lastLoadedUrl)
        // The game page is requested with both no-cache headers.
        assertEquals(mapOf("Pragma" to "no-cache", "Cache-Control" to "no-cache"), web.lastAdditionalHttpHeaders)
        assertEquals(true, game.findViewById<WebView>(R.id.wvGame).settings.javaScriptEnabled)
    }
}
