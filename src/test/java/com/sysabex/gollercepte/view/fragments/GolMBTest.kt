/*
 * Tests the "100 MB per goal" list, which is opened from the hub's card. It covers playing an open
 * match under the user's weekly rights and claiming the MB of a played match. claims seeds the
 * rights and can be called again mid-test, and the next click answers with the new rights.
 * openGoalMB seeds one open match and one played match, signs in, opens the card, and waits for
 * the list. action finds a row by its match-name text, so clicks do not depend on row positions.
 */
package com.sysabex.gollercepte.view.fragments

import android.content.DialogInterface.BUTTON_POSITIVE
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysabex.gollercepte.view.AccountScreens
import com.sysabex.gollercepte.view.AccountScreens.alert
import com.sysabex.gollercepte.view.AccountScreens.idleUntil
import com.sysabex.gollercepte.view.AccountScreens.message
import com.sysabex.gollercepte.view.AccountScreens.seed
import com.sysabex.gollercepte.view.AccountScreens.texts
import com.sysabex.gollercepte.view.FunScreens
import com.sysabex.gollercepte.view.activities.ConfirmationActivity
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.MainActivity
import com.weltato.sysabexGollerCepte.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** "100 MB per goal", opened from the fun hub's card. */
@RunWith(RobolectricTestRunner::class)
@Config(application = GollerCepteBaseApp::class)
class GolMBTest {
    companion object {
        @BeforeClass @JvmStatic fun start() = FunScreens.start()
        @AfterClass @JvmStatic fun stop() = FunScreens.stop()

        /**
         * USER keys every seed and the sign-in, so the hub finds the seeded data for the signed-in
         * user.
         */
        const val USER = "5321112233"
    }

    /** The user's rights: used of the week's 3, with the server's message. */
    private fun claims(canPlay: Boolean, used: Int, message: String = "${'$'}matchName${'$'} maçına katılmak istiyor musunuz?") =
        seed("funClaims", """{"$USER":{"canPlay":$canPlay,"sysabexSubscriber":true,"message":"$message",
            "userClaims":{"packagePlayableCount":3,"weekPlayedCount":$used}}}""")

    /** The game's list in the fun tab, reached from the hub's card. */
    private fun openGoalMB(vararg flags: String): RecyclerView {
        FunScreens.reset("feature.isHg100mbVisible.android", *flags)
        seed("funMatches", """[{"name":"Süper Lig","matches":[{"matchId":"7","roundHashKey":"r1","name":"A - B","startDate":"20.12 19:00"}]}]""")
        seed("funPlayedMatches", """{"$USER":[{"playedGameId":1,"matchId":"5","name":"E - F","startDate":"13.12 19:00","earnedMb":200}]}""")
        AccountScreens.signIn(USER)
        val main = FunScreens.openHub()
        idleUntil { main.findViewById<View>(R.id.funlist_hergol).visibility == View.VISIBLE }
        main.findViewById<View>(R.id.funlist_hergol).performClick()
        idleUntil { main.findViewById<RecyclerView>(R.id.rvPlayedMatches)?.childCount == 4 }
        FunScreens.pause()
        return main.findViewById(R.id.rvPlayedMatches)
    }

    /**
     * Only rows currently attached as children are searched, and first throws if no row shows that
     * match name.
     */
    private fun RecyclerView.action(match: String): TextView = (0 until childCount).map { getChildAt(it) }
        .first { it.findViewById<TextView>(com.sysabex.gollercepte1903.R.id.tvMatchName)?.text == match }
        .findViewById(com.sysabex.gollercepte1903.R.id.tvbAction)

    @Test
    fun openMatchesAPaidPlayAsksForTheCodeAndPlayedMBIsClaimed() {
        // All 3 of the 3 weekly rights are used. With the extra-pay flag on, playing asks for an
        // SMS code instead of refusing.
        claims(canPlay = true, used = 3)
        val list = openGoalMB("feature.isExtraClaimPayActive.android")
        assertEquals(listOf("Süper Lig", "A - B", "20.12 19:00", "OYNA", "Oynadığım Maçlar", "E - F", "13.12 19:00", "MB'Nİ AL"), texts(list))

        // No free right is left: playing asks for the SMS code of the match.
        list.action("A - B").performClick()
        val ask = alert()
        // The seeded message's $matchName$ placeholder is replaced by the clicked row's match
        // name.
        assertEquals("A - B maçına katılmak istiyor musunuz?", ask.message())
        ask.getButton(BUTTON_POSITIVE).performClick()
        FunScreens.pause()
        val main = list.context as MainActivity
        val confirmation = shadowOf(main).nextStartedActivity
        assertEquals(ConfirmationActivity::class.java.name, confirmation.component!!.className)
        assertEquals(listOf("7", "r1"), listOf("matchId", "roundHashKey").map { confirmation.getStringExtra(it) })

        // The rewarded ad shows nothing here, so the MB is claimed at once.
        FunScreens.pause()
        list.action("E - F").performClick()
        val claimed = alert()
        // Because the rewarded ad shows nothing, the claim goes straight to the backend and the
        // earned amount is reported.
        assertEquals("200 MB hattınıza tanımlandı.", claimed.message())
        claimed.getButton(BUTTON_POSITIVE).performClick()
        FunScreens.pause()
        // After the claim, the button text changes and the button is disabled, so a second claim
        // cannot start from it.
        idleUntil { list.action("E - F").text == "MB ALINDI" }
        assertEquals(false, list.action("E - F").isEnabled)
    }

    @Test
    fun aPlayFollowsTheUsersRights() {
        // canPlay false wins over any count, and the server's own message is shown unchanged.
        claims(canPlay = false, used = 3, message = "Bu hafta oyun yok.")
        val list = openGoalMB()
        val main = list.context as MainActivity
        // The server refuses: its message, nothing played.
        list.action("A - B").performClick()
        // The alert is dismissed so that the next alert() call does not return this stale dialog.
        assertEquals("Bu hafta oyun yok.", alert().message().also { alert().dismiss() })

        // Rights used up and extra rights not sold: no code is asked for.
        claims(canPlay = true, used = 3)
        FunScreens.pause()
        list.action("A - B").performClick()
        assertEquals("Hakkınız kalmamıştır.", alert().message().also { alert().dismiss() })
        assertNull(shadowOf(main).nextStartedActivity)

        // A free right left: the match is played at once and moves to the played ones.
        claims(canPlay = true, used = 2)
        FunScreens.pause()
        list.action("A - B").performClick()
        val ask = alert()
        ask.getButton(BUTTON_POSITIVE).performClick()
        // The comparison is by identity: the wait ends when a new dialog replaces the question.
        idleUntil { alert() !== ask }
        val played = alert()
        assertEquals("A - B maçına katıldınız.", played.message())
        played.getButton(BUTTON_POSITIVE).performClick()
        // The open section disappears, and A - B joins the played list after E - F, with its own
        // claim button.
        idleUntil { texts(list) == listOf("Oynadığım Maçlar", "E - F", "13.12 19:00", "MB'Nİ AL", "A - B", "20.12 19:00", "MB'Nİ AL") }
        // The backend's weekly count went from 2 to 3, so the play was recorded on the server and
        // not only in the list.
        assertEquals(3, AccountScreens.backend.get("funClaims").asJsonObject[USER].asJsonObject["userClaims"].asJsonObject["weekPlayedCount"].asInt)
    }
}
