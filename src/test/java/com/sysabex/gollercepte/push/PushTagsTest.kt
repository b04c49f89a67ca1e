/*
 * Checks how PushNotificationManager moves tags between this device's push user and a signed-in
 * user, and that events reach the backend. After signing in, the signed-in user holds its own tags
 * plus the device's; after signing out, only the device's tags count locally again. The backend's
 * device record shows which user the installation currently belongs to, and sent events are stored
 * with the installation id.
 */
package com.sysabex.gollercepte.push

import com.obsalio.Obsalio
import com.sysabex.utils.ToplaKazanEventHelper
import com.weltato.sysabexGollerCepte.fragment.PushNotificationManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PushTagsTest {
    private val kit = PushKit()

    @After
    fun stop() = kit.stop()

    /**
     * The devices entry maps installation ids to their records; installation expects exactly one.
     */
    private val devices get() = kit.backend.get("obsalio-devices")?.asJsonObject?.entrySet()
    private val installation get() = devices!!.single().key

    /** The user the push server has for this installation. */
    private fun pushUser() = devices?.singleOrNull()?.value?.asJsonObject?.getAsJsonObject("user")?.get("userId")?.asString

    /** Signing in moves the push user (with the device's tags), signing out goes back; events reach the server. */
    @Test
    fun signInTakesTheDeviceTagsSignOutGoesBackAndEventsAreSent() {
        val app = RuntimeEnvironment.getApplication()
        val device = PushNotificationManager.getObsalioExternalId(app)
        // The user "ali" already holds "1_5_10" on the server before signing in.
        kit.seed("obsalioTags", """{"ali":["1_5_10"]}""")
        PushNotificationManager.addTag(app, "3_9")
        kit.idleUntil { kit.tags(device) == listOf("3_9") }

        var result: Boolean? = null
        // The callback reports true once the switch, with the device's tags merged in, has
        // succeeded.
        PushNotificationManager.changeObsalioUser(app, "ali", true) { result = it }
        kit.idleUntil { result == true }
        // The merged list keeps the user's own tag first, then adds the device's "3_9".
        assertEquals(listOf("1_5_10", "3_9"), kit.tags("ali"))
        assertTrue(PushNotificationManager.checkIfTagRegistered("1_5_"))
        kit.idleUntil { pushUser() == "ali" }

        // Signing out clears the external id and resets the user, so the installation goes back to
        // the device user.
        PushNotificationManager.removeObsalioExternalId()
        PushNotificationManager.resetUser(app)
        // The user's "1_5_10" is no longer registered locally, while the device's "3_9" still is.
        kit.idleUntil { !PushNotificationManager.checkIfTagRegistered("1_5_") }
        assertTrue(PushNotificationManager.checkIfTagEqualsRegistered("3_9"))
        kit.idleUntil { pushUser() == device }

        Obsalio.sendEvent(ToplaKazanEventHelper("android", "8.40.6"))
        // The event is sent asynchronously, so the test waits for the events key to appear.
        kit.idleUntil { kit.backend.get("obsalio-events") != null }
        assertEquals("""[{"code":"ToplaKazan","attributes":{"platform":"android","appVersion":"8.40.6"},"device":"$installation"}]""",
            kit.backend.get("obsalio-events").toString())
    }
}
