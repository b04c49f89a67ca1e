/*
 * Checks that UserDataHelper's three fetches, analytics config, content texts and PTA data, each
 * store their result where the app reads it. The data comes from a stub backend seeded in setUp.
 * Each fetch is asynchronous, so waitFor drives the main looper until the stored value appears or
 * ten seconds pass, and otherwise fails with "timed out".
 */
package com.sysabex.utils

import android.os.Looper
import backend.StubBackend
import com.google.gson.JsonParser
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.utils.PrefsEncrypted
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserDataHelperTest {
    private lateinit var backend: StubBackend

    @Before
    fun setUp() {
        backend = StubBackend.start(0, null)
        // UserDataHelper keeps the repository (and base URL) of its first use, maybe an earlier test's backend.
        UserDataHelper::class.java.getDeclaredField("userRepo").apply { isAccessible = true }.set(null, UserDataHelper.Companion.UserRepo())
        backend.put("userConfig", JsonParser.parseString("""{"default":{"customAnalyticKeys":{"alias":"a-7","userPackage":"Gold"},
            "remoteConfigs":[{"key":"ad.bannerNewsList.enabled","value":"true"},{"key":"broken","value":null}]}}"""))
        backend.put("staticTexts", JsonParser.parseString("""{"feature_commentWarning_text":"Saygılı olun."}"""))
        backend.put("pta", JsonParser.parseString("""{"default":{"segment":"sports"}}"""))
    }

    @After
    fun tearDown() = backend.stop()

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun fetchesAreStoredWhereTheAppReadsThem() {
        // The "stale" entry is absent afterwards, which shows the fetch replaces the stored
        // settings rather than merging with them.
        AdvertisementManager.getInstance().putAllAdvertisementData(mapOf("stale" to "x"))
        var configured = false
        UserDataHelper.fetchAnalyticsConfig { configured = true }
        waitFor { configured }
        assertEquals("a-7", UserDataHelper.getUserAnalyticsKeys()?.alias)
        // The alias is readable both through the analytics keys and as its own property.
        assertEquals("a-7", UserDataHelper.alias)
        // the stored settings are replaced, entries without a value dropped
        assertEquals(mapOf("ad.bannerNewsList.enabled" to "true"), AdvertisementManager.getInstance().allAdvertisementData)
        // isEnabled takes the bare ad name and finds the stored ".enabled" entry for it.
        assertEquals(true, AdvertisementManager.getInstance().isEnabled("ad.bannerNewsList"))

        UserDataHelper.fetchContentText()
        waitFor { PrefsEncrypted.getString(UserDataHelper.KEY_WARNING_TEXT, null) != null }
        assertEquals("Saygılı olun.", PrefsEncrypted.getString(UserDataHelper.KEY_WARNING_TEXT, null))

        // ptaData is cleared first so the wait below can only end on this fetch's result.
        UserDataHelper.ptaData = null
        UserDataHelper.fetchPta()
        waitFor { UserDataHelper.ptaData != null }
        assertEquals(mapOf("segment" to "sports"), UserDataHelper.ptaData)
        assertEquals("", backend.get("ptaDevices").asJsonArray[0].asString) // no advertising id yet
    }
}
