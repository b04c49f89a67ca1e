/*
 * Robolectric tests of the push SDK wired into the app: token registration through
 * FcmProviderComponent and FCMService, turning a data message into a notification, opening it
 * through ObsalioActivityPushOpen, and the notification-permission screen. A StubBackend seeded
 * from stubs/data/obsalio.json serves each test. Device records the SDK uploads are read back from
 * its "obsalio-devices" entry by polling in awaitDevice, because uploads finish off the test
 * thread. setUp reruns NMInitializer by hand for each new Application. Tests that need pushes
 * register the FCM component before Obsalio.init, and the callbacks record into the events queue
 * and the opened field.
 */
package com.obsalio

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import backend.StubBackend
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.obsalio.callbacks.NMProviderRegistrationCallback
import com.obsalio.callbacks.NMPushActionCallbacks
import com.obsalio.nmfcm.NMFCMProviderInitializer
import com.obsalio.nmhms.NMHMSProviderInitializer
import com.sysabex.gollercepte.FCMService
import com.sysabex.gollercepte.GCPushActionCallbacks
import com.sysabex.gollercepte.view.activities.Splash
import fcm.provider.component.FcmProviderComponent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.LinkedBlockingQueue

@RunWith(RobolectricTestRunner::class)
class ObsalioTest {
    private lateinit var backend: StubBackend
    private lateinit var app: Application
    /**
     * A concurrent queue, so callbacks on any thread can add to it.
     */
    private val events = LinkedBlockingQueue<String>()
    /**
     * Set by onPushOpen; the open test reads its customJson.
     */
    private var opened: ObsalioPushObject? = null

    /**
     * Only register, receive and open are recorded; the other callbacks do nothing.
     */
    private val callbacks = object : NMPushActionCallbacks {
        override fun onPushRegister(context: Context?, provider: String?, token: String?) { events.add("register $provider $token") }
        override fun onPushReceive(context: Context?, bundle: Bundle?, push: ObsalioPushObject?) { events.add("receive") }
        override fun onPushOpen(context: Context?, bundle: Bundle, push: ObsalioPushObject?) { opened = push }
        override fun onPushDismiss(context: Context?, bundle: Bundle?, push: ObsalioPushObject?) {}
        override fun onPushButtonClicked(context: Context?, bundle: Bundle?, push: ObsalioPushObject?) {}
        override fun onCarouselObjectSelected(c: Context?, b: Bundle?, p: ObsalioPushObject?, i: Int, o: ObsalioCarouselObject?) {}
    }

    @Before
    fun setUp() {
        backend = StubBackend.start(0, null)
        backend.put("obsalio", JsonParser.parseString(File("stubs/data/obsalio.json").readText())) // the start's accepted key
        app = RuntimeEnvironment.getApplication()
        NMInitializer().create(app) // the startup provider's run is kept by AppInitializer from an earlier test's app
    }

    @After
    fun tearDown() = backend.stop()

    /** The device record the server keeps, once check holds for it. */
    private fun awaitDevice(check: (JsonObject) -> Boolean): JsonObject {
        // Makes up to 100 tries 50 ms apart, about 5 seconds in all. Each try scans every stored
        // record, and the first match leaves awaitDevice through a non-local return. A missing
        // entry gives null through the safe calls, and the loop tries again.
        repeat(100) {
            backend.get("obsalio-devices")?.asJsonObject?.entrySet()?.map { it.value.asJsonObject }
                ?.firstOrNull(check)?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("the server has no such device record")
    }

    private fun registerFcm(): String {
        val outcome = LinkedBlockingQueue<String>()
        Obsalio.registerProviderComponent(FcmProviderComponent(app), object : NMProviderRegistrationCallback {
            override fun onSuccess() { outcome.add("success") }
            override fun onSuccessBySwitch() { outcome.add("switch") }
            override fun onFailure(error: String?) { outcome.add("failure $error") }
        })
        // poll returns without waiting, so registration must report before
        // registerProviderComponent returns. A later report leaves poll with null, which the
        // non-null String return type rejects with an exception.
        return outcome.poll()
    }

    /** The app's start (Obsalio.init with the key of core.xml), then the token Firebase hands to FCMService reaches the server. */
    @Test
    fun startRegistersTheTokenWithTheAppsKey() {
        NMFCMProviderInitializer().create(app) // no Play services here: nothing registered
        NMHMSProviderInitializer().create(app) // no HMS Core either
        assertEquals("success", registerFcm()) // Firebase is not set up here: the token fetch fails and is logged
        // Calls the service's token hook directly. The token it passes is the one awaitDevice then
        // looks for in the stored records.
        FCMService().onNewToken("fcm-token-1")

        // The provider field holds FcmProviderComponent.getProvider's value, "google".
        assertEquals("google", awaitDevice { it["token"]?.asString == "fcm-token-1" }["provider"].asString)
    }

    /** Only a "_nm" message becomes a notification; tapping it calls onPushOpen with the push. */
    @Test
    fun obsalioPushBecomesNotificationThatOpensThroughTheCallback() {
        registerFcm()
        // Passing this object as the callbacks makes receive and open visible to the test.
        Obsalio.init("gc-key", null, callbacks)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

        FCMService().onMessageReceived(RemoteMessage.Builder("gc@fcm").addData("title", "x").build())
        // This message has no KEY_PUSH_DATA entry, and nothing is posted for it.
        assertEquals(0, notifications.allNotifications.size)

        val nm = """{"pushId":7,"pushStyle":{"contentTitle":"Gol!","contentText":"Maç başladı"},"customJson":{"url":"https://news/1"}}"""
        FCMService().onMessageReceived(RemoteMessage.Builder("gc@fcm").addData("_nm", nm).build())
        // The notification is posted under the payload's pushId, 7.
        val notification = notifications.getNotification(7)
        assertEquals("Gol!", shadowOf(notification).contentTitle)
        assertEquals("Maç başladı", shadowOf(notification).contentText)
        assertTrue(events.contains("receive"))

        // savedIntent is the intent inside the notification's PendingIntent. Building
        // ObsalioActivityPushOpen from it replays a tap.
        val tap = shadowOf(notification.contentIntent).savedIntent
        val activity = Robolectric.buildActivity(ObsalioActivityPushOpen::class.java, tap).create().get()
        assertEquals("https://news/1", opened!!.customJson["url"].asString)
        // The activity finishes itself once it has passed the push to onPushOpen.
        assertTrue(activity.isFinishing)
    }

    /** In the app, the app's callbacks open Splash with the push's extras. */
    @Test
    fun appOpensSplashWithThePushExtras() {
        registerFcm()
        Obsalio.init("gc-key", null, GCPushActionCallbacks())
        val nm = """{"pushId":8,"pushStyle":{"contentTitle":"Haber","contentText":"Transfer"},"customJson":{"category":"news","id":"42"}}"""
        FCMService().onMessageReceived(RemoteMessage.Builder("gc@fcm").addData("_nm", nm).build())
        // The notification id is again the pushId, here 8.
        val tap = shadowOf(shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(8).contentIntent).savedIntent
        Robolectric.buildActivity(ObsalioActivityPushOpen::class.java, tap).create()

        val started = shadowOf(app).nextStartedActivity
        assertEquals(Splash::class.java.name, started.component!!.className)
        // hasPushNotification is true, and category and id come from customJson. The title extra
        // holds the contentText value, "Transfer", not contentTitle.
        assertEquals(listOf(true, "news", "42", "Transfer"), listOf(started.getBooleanExtra("hasPushNotification", false),
            started.getStringExtra("category"), started.getStringExtra("id"), started.getStringExtra("title")))
    }

    /**
     * On API 35, with notifications off the SDK's start opens the screen, once; the first time the
     * dialog asks, after a denial the settings screen opens.
     */
    @Test
    fun permissionScreenAsksOrOpensSettingsAndReports() {
        val permission = Manifest.permission.POST_NOTIFICATIONS
        // With notifications disabled, the SDK's start must open the permission activity.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        NMInitializer().create(app) // the start
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(ObsalioActivityPushNotificationPermission::class.java.name, opened.component!!.className)
        NMInitializer().create(app) // a later start
        // A second start finds the screen already shown and starts nothing.
        assertNull(shadowOf(app).nextStartedActivity)

        val asking = Robolectric.buildActivity(ObsalioActivityPushNotificationPermission::class.java, opened).setup()
        // On its first launch the activity asks for POST_NOTIFICATIONS through the system dialog.
        assertEquals(permission, shadowOf(asking.get()).lastRequestedPermission.requestedPermissions[0])
        // A grant reported through the result callback sends permission.1 as true to the server
        // and finishes the activity.
        asking.get().onRequestPermissionsResult(1, arrayOf(permission), intArrayOf(PackageManager.PERMISSION_GRANTED))
        awaitDevice { it["permission.1"]?.asBoolean == true }
        assertTrue(asking.get().isFinishing)

        // A true rationale flag marks an earlier denial, so a fresh activity sends the user to the
        // app's notification settings instead of asking again.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(permission, true)
        val settings = Robolectric.buildActivity(ObsalioActivityPushNotificationPermission::class.java).setup()
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(settings.get()).nextStartedActivity.action)
        // Notifications are still off on return, so permission.1 is recorded as false and the
        // activity finishes.
        settings.pause().resume() // back from the settings screen
        awaitDevice { it["permission.1"]?.asBoolean == false }
        assertTrue(settings.get().isFinishing)
    }
}
