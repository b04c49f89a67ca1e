/*
 * Robolectric checks of two banner-SDK rules: the initial WebView scale that SspBannerAd computes
 * on a 1080-pixel-wide screen, and which messages SspLogger passes to Log at each level. The
 * private getScale is reached by reflection, and log output is read back through ShadowLog.
 */
package com.evvinix.sspandroidsdk

import android.util.Log
import android.util.Size
import com.evvinix.sspandroidsdk.adunit.banner.SspBannerAd
import com.evvinix.sspandroidsdk.common.SspBannerAdListener
import com.evvinix.sspandroidsdk.rest.AdResponse
import com.evvinix.sspandroidsdk.utilities.SspLogger
import com.evvinix.sspandroidsdk.utilities.SspLoggerLevel
import com.evvinix.sspandroidsdk.utilities.SspResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SspRulesTest {
    @Test
    @Config(qualifiers = "w360dp-xxhdpi")
    fun initialScaleFitsTheCreativeWidthToTheScreen() {
        val ad = SspBannerAd(AdResponse(SspResult.SUCCESS, ad = "x"), object : SspBannerAdListener {
            override fun adFailedToLoad(identifer: Int?, reason: SspResult) {}
            override fun adReceived(identifer: Int?, bannerAd: SspBannerAd) {}
        }, null, SspLogger(), Size(300, 250))
        // getScale is private, so it is looked up by name and made accessible. The first method
        // with that name is taken.
        val scale = SspBannerAd::class.java.declaredMethods.first { it.name == "getScale" }.apply { isAccessible = true }
        // 1080 px screen: 1080 / 320 and 1080 / 300, in percent.
        assertEquals(337, scale.invoke(ad, RuntimeEnvironment.getApplication(), SspBannerAd.AD_TYPE.BANNER))
        // The banner case works out to 337.5 percent but is expected as 337, so the result is
        // truncated, not rounded. The square case, 360, comes out exact.
        assertEquals(360, scale.invoke(ad, RuntimeEnvironment.getApplication(), SspBannerAd.AD_TYPE.SQUARE))
    }

    @Test
    fun loggerPrintsMessagesAtOrAboveItsLevel() {
        // ShadowLog is cleared first, so each call sees only its own three messages. Their
        // priorities are returned in the order they were logged.
        fun printed(level: SspLoggerLevel): List<Int> {
            ShadowLog.clear()
            SspLogger(level).run { d("d"); w("w"); e("e") }
            return ShadowLog.getLogsForTag(SspLogger.SSP_LOG_TAG).map { it.type }
        }
        assertEquals(listOf(Log.DEBUG, Log.WARN, Log.ERROR), printed(SspLoggerLevel.DEBUG))
        // ERROR level drops both the debug and the warning message; NONE, below, drops all three.
        assertEquals(listOf(Log.ERROR), printed(SspLoggerLevel.ERROR))
        assertEquals(emptyList<Int>(), printed(SspLoggerLevel.NONE))
    }
}
