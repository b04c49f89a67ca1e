/*
 * Tests SspManager with the SSP SDK talking to a stub backend: the session opened by init, banner
 * delivery with its null fallback, and interstitial frequency caps. setUp serves two ad bodies
 * keyed by SSP id and resets, by reflection, the singletons that would otherwise carry state
 * between tests. It then stores ad settings under "ad.<name>" keys, including one banner with an
 * empty SSP id. The cap counters sit in SharedPrefHandler under keys ending in the ad's androidId,
 * and the test rewinds them instead of waiting.
 */
package com.sysabex.utils

import android.app.Application
import android.content.Context
import android.os.Looper
import android.util.Size
import android.webkit.WebView
import android.widget.FrameLayout
import backend.StubBackend
import com.evvinix.sspandroidsdk.SspSdk
import com.evvinix.sspandroidsdk.adunit.banner.SspBannerAd
import com.evvinix.sspandroidsdk.adunit.interstitial.SspInterstitialAd
import com.evvinix.sspandroidsdk.adunit.util.SingletonHolder
import com.evvinix.sspandroidsdk.common.SspDeviceMetaData
import com.google.gson.JsonParser
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.utils.SharedPrefHandler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SspManagerTest {
    private lateinit var backend: StubBackend
    private lateinit var manager: SspManager
    /**
     * A getter, so every read returns the application of the test that is running.
     */
    private val ctx: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        backend = StubBackend.start(0, null)
        // Each ad body is served under the SSP id that the settings below point at.
        backend.put("ads", JsonParser.parseString("""{"b1":"<html>banner</html>","p1":"<html>pop-up</html>"}"""))
        // SspSdk, SspDeviceMetaData and SharedPrefHandler keep their first instance for good.
        SspSdk::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        // The private constructor is captured here so that the holder's creator can build fresh
        // metadata with the new context.
        val ctor = SspDeviceMetaData::class.java.getDeclaredConstructor(Context::class.java).apply { isAccessible = true }
        // Clearing the holder's instance and replacing its creator makes the next lookup build new
        // metadata rather than reuse an earlier test's.
        SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(SspDeviceMetaData, null)
        SingletonHolder::class.java.getDeclaredField("creator").apply { isAccessible = true }
            .set(SspDeviceMetaData, { c: Context -> ctor.newInstance(c) })
        SharedPrefHandler.instance = null
        // Settings and caps from earlier tests are cleared before this test's settings are stored.
        AdvertisementManager.getInstance().clearAllAdvertisementData()
        AdvertisementManager.getInstance().putAllAdvertisementData(mapOf(
            "ad.bannerTest.androidSspId" to "b1", "ad.bannerTest.sspEnabled" to "true",
            "ad.bannerBad.androidSspId" to "", "ad.bannerBad.sspEnabled" to "true",
            "ad.interstitialTest.androidSspId" to "p1", "ad.interstitialTest.sspEnabled" to "true",
            "ad.interstitialTest.androidId" to "dfp-1"))
        manager = SspManager()
        // init runs in setUp, so every test starts after the session request has been made.
        manager.init(ctx)
    }

    @After
    fun tearDown() = backend.stop()

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            // The short sleep gives SDK threads time to post their results between looper runs.
            Thread.sleep(10)
        }
    }

    @Test
    fun initOpensTheSdkSession() {
        // The device id is read from the SDK's own prefs, and the !! fails if init has not stored
        // one.
        val id = ctx.getSharedPreferences("SSPAdKitDeviceData", 0).getString("SSPAdkitDeviceID", null)!!
        waitFor { backend.get("sessions")?.asJsonObject?.has(id) == true }
        // The session is registered under that device id and holds the metadata's token.
        assertEquals(manager.sspSdk.sspDeviceMetaData.getToken(), backend.get("sessions").asJsonObject[id].asString)
    }

    @Test
    fun stickyBannerLandsInItsContainerAndABadIdCallsBackForTheFallback() {
        val container = FrameLayout(ctx)
        // Unit marks "not called yet" because the callback may legitimately pass null.
        var got: Any? = Unit
        manager.requestStickyBanner("ad.bannerTest", Size(320, 50), container) { got = it }
        waitFor { got != Unit }
        assertTrue(got is SspBannerAd)
        // The banner is added as the container's first child, a WebView loaded with the served
        // HTML.
        assertEquals("<html>banner</html>", shadowOf(container.getChildAt(0) as WebView).lastLoadDataWithBaseURL.data)

        got = Unit
        manager.requestStickyBanner("ad.bannerBad", Size(320, 50), FrameLayout(ctx)) { got = it }
        waitFor { got != Unit }
        // The empty SSP id makes the callback pass null, which is the fallback signal.
        assertNull(got)
    }

    /** Shows the test interstitial if the caps let it: true when it was shown. */
    private fun interstitial(): Boolean {
        var got: Any? = Unit
        manager.requestInterstitial("ad.interstitialTest", Size(320, 480), ctx) { got = it }
        // A capped request may never call back, so the test waits only 1.5 s and treats silence as
        // "not shown".
        val end = System.currentTimeMillis() + 1_500
        while (got == Unit && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // The cast fails for any other type, and assertNotNull fails on a null callback.
        if (got != Unit) assertNotNull(got as SspInterstitialAd?)
        return got != Unit
    }

    /**
     * The period and interval are in milliseconds, and the limit counts shows per period.
     */
    private fun caps(period: Long, limit: Int, interval: Long) = AdvertisementManager.getInstance().putAllAdvertisementData(mapOf(
        "ad.interstitialTest.cappingPeriod" to "$period", "ad.interstitialTest.cappingLimit" to "$limit",
        "ad.interstitialTest.cappingInterval" to "$interval"))

    @Test
    fun interstitialCappingLimitsShowsPerPeriodAndSpacesThem() {
        caps(3_600_000, 2, 0)
        // The period is one hour, the limit 2, and there is no interval, so the third request is
        // refused.
        assertEquals(listOf(true, true, false), List(3) { interstitial() })
        // once the period is over the count starts again
        val prefs = SharedPrefHandler.getInstance(ctx)
        // Setting the period start one millisecond beyond an hour ago starts a new period, so the
        // count restarts at 1.
        prefs.putLong("interstitialPeriodStartTimedfp-1", System.currentTimeMillis() - 3_600_001)
        assertTrue(interstitial())
        assertEquals(1, prefs.getInt("interstitialCurrentShowCountForLimitdfp-1", 0))

        caps(3_600_000, 5, 60_000)
        // The last show was just now, which is inside the new one-minute interval, even though the
        // raised limit of 5 allows more.
        assertEquals(false, interstitial()) // within the interval of the last show
        // Moving the last show to 60,001 ms ago puts it just outside the interval.
        prefs.putLong("interstitialLastShowTimeForIntervaldfp-1", System.currentTimeMillis() - 60_001)
        assertTrue(interstitial())
    }
}
