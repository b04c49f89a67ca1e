package com.sysabex.gollercepte.push

import android.app.Activity
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import backend.StubBackend
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.obsalio.NMInitializer
import com.sysabex.gollercepte.RepoManager
import com.sysabex.gollercepte.ViewModelFactory
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.fragment.PushNotificationManager
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

/** The push screens' test setup: the stand-in backend with the push seeds, waiting, popups, the user's tags. */
class PushKit {
    val backend: StubBackend = StubBackend.start(0, null)

    init {
        NMInitializer().create(RuntimeEnvironment.getApplication()) // the startup provider doesn't run here
        // A fresh process would build the view models' repositories against this backend
        ViewModelFactory::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null,
            ViewModelFactory::class.java.getDeclaredConstructor(RepoManager::class.java).apply { isAccessible = true }.newInstance(RepoManager()))
        seed("obsalio", """{"apiKeys":["${RuntimeEnvironment.getApplication().getString(R.string.gc_obsalio_sdk_key)}"]}""")
        seed("pushEventTypes", """[{"code":10,"description":"Gol","defaultOpen":true},
            {"code":20,"description":"Kırmızı kart","defaultOpen":false}]""")
    }

    fun stop() = backend.stop()

    fun seed(name: String, json: String) = backend.put(name, JsonParser.parseString(json))

    /** The tags the server keeps for a push user (this device by default). */
    fun tags(user: String = PushNotificationManager.getObsalioExternalId(RuntimeEnvironment.getApplication())): List<String> =
        (backend.get("obsalioTags")?.asJsonObject?.get(user) as? JsonArray)?.map { it.asString }.orEmpty()

    /** Runs the main looper about as fast as the clock (delayed posts too) until done holds, for at most 5 s. */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    /** The texts shown under view, in layout order. */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Picks the item titled title of the popup menu on screen. */
    fun clickPopupItem(activity: Activity, title: String) {
        shadowOf(Looper.getMainLooper()).idle()
        val list = Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager).views.reversed().firstNotNullOf { listIn(it) }
        list.performItemClick(null, (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).title == title }, 0)
    }

    private fun listIn(view: View): ListView? = view as? ListView
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { listIn(g.getChildAt(it)) } }
}
