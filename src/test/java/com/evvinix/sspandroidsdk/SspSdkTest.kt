/*
 * End-to-end Robolectric tests of the ad SDK against a StubBackend that setUp starts and seeds
 * with two units, "b1" and "p1", holding fixed HTML, and that tearDown stops. Each test first
 * resets the SDK's singletons by reflection through newSdk; otherwise SspSdk and SspDeviceMetaData
 * would keep an earlier test's instance and context. Answers arrive after the request call
 * returns, so results are gathered in listener callbacks and polled with waitFor, which also runs
 * the main looper so that callbacks posted there can run. The tests cover initialization with
 * session registration, banner sizing in a container, an unknown unit's failure, and an
 * interstitial activity's show and dismiss reports.
 */
package com.evvinix.sspandroidsdk

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Looper
import android.util.Size
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import backend.StubBackend
import com.evvinix.sspandroidsdk.adunit.banner.SspBannerAd
import com.evvinix.sspandroidsdk.adunit.interstitial.SspInterstitialAd
import com.evvinix.sspandroidsdk.adunit.interstitial.SspInterstitialAdActivity
import com.evvinix.sspandroidsdk.adunit.util.CloseableLayout
import com.evvinix.sspandroidsdk.adunit.util.SingletonHolder
import com.evvinix.sspandroidsdk.common.SspBannerAdListener
import com.evvinix.sspandroidsdk.common.SspDeviceMetaData
import com.evvinix.sspandroidsdk.common.SspInterstitialAdListener
import com.evvinix.sspandroidsdk.common.SspSdkInitializationListener
import com.evvinix.sspandroidsdk.utilities.SspRequestResponse
import com.evvinix.sspandroidsdk.utilities.SspResult
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class SspSdkTest {
    private val banner = "<html><body>banner</body></html>"
    private val popUp = "<html><body>pop-up</body></html>"
    private lateinit var backend: StubBackend
    private val ctx: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        backend = StubBackend.start(0, null)
        // Each ad's HTML is JSON-encoded with the stub's Gson so it embeds as a string value. An
        // id missing from this map, like "unknown" below, gets no ad.
        backend.put("ads", JsonParser.parseString("""{"b1":${StubBackend.GSON.toJson(banner)},"p1":${StubBackend.GSON.toJson(popUp)}}"""))
    }

    @After
    fun tearDown() = backend.stop()

    // SspSdk and SspDeviceMetaData keep the first instance for good; each test builds fresh ones.
    private fun newSdk(listener: SspSdkInitializationListener? = null): SspSdk {
        // Clearing INSTANCE makes getInstance build a new SspSdk that carries this test's
        // listener.
        SspSdk::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        val ctor = SspDeviceMetaData::class.java.getDeclaredConstructor(Context::class.java).apply { isAccessible = true }
        // The holder behind SspDeviceMetaData gets its cached instance cleared and its creator
        // replaced with a lambda over the private constructor. The next lookup then builds
        // metadata for the current application.
        SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(SspDeviceMetaData, null)
        SingletonHolder::class.java.getDeclaredField("creator").apply { isAccessible = true }
            .set(SspDeviceMetaData, { c: Context -> ctor.newInstance(c) })
        return SspSdk.getInstance(ctx, SspSdkConfiguration.Builder().setInventoryId("2448").build(), null, listener)
    }

    /**
     * Polls done for up to 10 seconds. On timeout, check throws IllegalStateException, so a
     * request that never answers fails the test instead of hanging it.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Robolectric's main looper does not run posted tasks on its own, so each pass idles
            // it to deliver pending callbacks.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun initOpensSessionWithStoredDeviceId() {
        var result: String? = null
        val sdk = newSdk(object : SspSdkInitializationListener {
            override fun onInitializationSuccess() { result = "ok" }
            override fun onInitializationFailure(message: String) { result = message }
        })
        // Both callbacks set result, so the wait also ends on failure, and the assertion below
        // then shows the failure message.
        waitFor { result != null }
        assertEquals("ok", result)
        val meta = sdk.sspDeviceMetaData
        assertEquals(Build.MODEL, meta.deviceModel)
        assertEquals(ctx.packageName, meta.appPackageName)
        // The device id is stored in shared preferences. The backend's sessions map is keyed by
        // that id and holds the metadata's token.
        val id = ctx.getSharedPreferences("SSPAdKitDeviceData", 0).getString("SSPAdkitDeviceID", null)!!
        assertEquals(meta.getToken(), backend.get("sessions").asJsonObject[id].asString)
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun bannerIsShownInContainerAndUnknownUnitFails() {
        val sdk = newSdk()
        val got = mutableListOf<Any>()
        sdk.setBannerAdListener(object : SspBannerAdListener {
            override fun adFailedToLoad(identifer: Int?, reason: SspResult) { got += reason }
            override fun adReceived(identifer: Int?, bannerAd: SspBannerAd) { got += bannerAd }
        })
        // SUCCESS only means the request was accepted; the ad itself arrives later through
        // adReceived.
        assertEquals(SspRequestResponse.SUCCESS, sdk.requestBanner("b1", Size(320, 50), 1))
        waitFor { got.isNotEmpty() }
        val ad = got[0] as SspBannerAd
        // A laid-out container gives pixels; one not laid out falls back to the ad size in dips.
        val laidOut = FrameLayout(ctx).apply { layout(0, 0, 600, 90) }
        ad.show(laidOut)
        val web = laidOut.getChildAt(0) as WebView
        assertEquals(banner, shadowOf(web).lastLoadDataWithBaseURL.data)
        // The WebView takes the laid-out container's full 600 by 90 pixels.
        assertEquals(listOf(600, 90), web.layoutParams.run { listOf(width, height) })
        val empty = FrameLayout(ctx)
        ad.show(SspBannerAd.AD_TYPE.BANNER, empty)
        // Under xhdpi, with a density of 2, the 320 by 50 dip ad size becomes 640 by 100 pixels.
        assertEquals(listOf(640, 100), empty.getChildAt(0).layoutParams.run { listOf(width, height) })

        // This is the second request, so its failure reason lands as got's second element.
        sdk.requestBanner("unknown", Size(320, 50), 2)
        waitFor { got.size == 2 }
        assertEquals(SspResult.DIDNTRECEIVEANYADDS, got[1])
    }

    @Test
    fun interstitialStartsActivityThatReportsShowAndDismiss() {
        val sdk = newSdk()
        var ad: SspInterstitialAd? = null
        val events = mutableListOf<String>()
        sdk.setPopUpAdListener(object : SspInterstitialAdListener {
            override fun interstitialAdReceived(identifier: Int?, sspInterstitialAd: SspInterstitialAd) { ad = sspInterstitialAd }
            override fun interstitialAdFailedToLoad(identifier: Int?, reason: SspResult) { events += "fail" }
            override fun interstitialAdWillAppear(identifier: Int?) { events += "show" }
            override fun interstitialAdClosed(identifier: Int?) { events += "dismiss" }
        })
        sdk.requestInterstitial("p1", Size(320, 480))
        waitFor { ad != null }
        ad!!.show(ctx)
        // The launch is only recorded on the shadow application, so the activity is built by hand
        // from the recorded intent below.
        val intent = shadowOf(ctx).nextStartedActivity
        assertEquals(SspInterstitialAdActivity::class.java.name, intent.component!!.className)
        assertEquals(popUp, intent.getStringExtra(SspInterstitialAdActivity.AD_DATA_KEY))

        // setup drives the activity through create, start and resume. By the time it returns, the
        // listener has received exactly one show event.
        val activity = Robolectric.buildActivity(SspInterstitialAdActivity::class.java, intent).setup().get()
        assertEquals(listOf("show"), events)
        val layout = activity.findViewById<FrameLayout>(android.R.id.content).getChildAt(0) as CloseableLayout
        (0 until layout.childCount).map(layout::getChildAt).first { it is ImageButton }.performClick()
        assertEquals(listOf("show", "dismiss"), events)
        assertTrue(activity.isFinishing)
    }
}
