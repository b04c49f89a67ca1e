package com.weltato.sysabexGollerCepte

import android.app.Activity
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView
import backend.StubBackend
import com.sysabex.gollercepte.view.AccountScreens.idleUntil
import com.sysabex.gollercepte.view.AccountScreens.texts
import com.sysabex.gollercepte.view.app
import com.sysabex.gollercepte.view.unbindAudio
import java.io.File
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README "Start"): the stand-in backend with the start's data folder, then the
 * app as Android runs it: the Application of the manifest, the launcher activity, and each screen
 * it starts, up to MainActivity with the news tab. Prints the activities reached and saves the
 * main screen as target/start-main.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = GollerCepteBaseApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest {

    companion object {
        lateinit var backend: StubBackend
        @BeforeClass @JvmStatic fun start() { backend = StubBackend.start(0, File("stubs/data")) }
        @AfterClass @JvmStatic fun stop() = backend.stop()
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: android.content.Intent): Activity {
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        println("Started: ${activity.javaClass.name}")
        return activity
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun launcherReachesTheNewsOfTheDataFolder() {
        unbindAudio()
        // Android creates the manifest's content providers (androidx.startup's among them) as the
        // process starts; Robolectric creates only the Application.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA)
            .providers.forEach { Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it) }
        var screen = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        while (screen !is MainActivity) {
            idleUntil { shadowOf(screen).peekNextStartedActivityForResult() != null }
            val next = shadowOf(screen).nextStartedActivityForResult
            val started = launch(next.intent)
            // A screen that answers at once (the sign-in) hands its result back to its caller.
            if (next.requestCode >= 0 && started.isFinishing) {
                shadowOf(screen).receiveResult(next.intent, shadowOf(started).resultCode, shadowOf(started).resultIntent)
            } else {
                screen = started
            }
        }
        val news = screen.findViewById<RecyclerView>(R.id.rv_recent_news)
        val title = backend.get("pressNews").asJsonArray[0].asJsonObject["title"].asString
        idleUntil { news.childCount > 0 && title in texts(news) }
        println("News shown: " + texts(news).joinToString(" | "))

        val root = screen.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start-main.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved: ${png.absolutePath}")
        assertTrue(png.length() > 0)
    }
}
