/*
 * Wraps an SSP ad SDK in a lazily created singleton that loads banner and interstitial ads for
 * named ad units. It finds each unit's SSP id and enabled flag in AdvertisementManager's config
 * map. init must run first, because every request method uses the lateinit sspSdk. Each request
 * registers a fresh listener on the shared SDK, then asks for an ad, and reports the ad or null
 * through the caller's callback. Interstitials also pass a frequency cap (period, show limit,
 * interval, request offset), whose counters live in SharedPrefHandler. exportAdLog dumps the
 * SharedPrefHandlerAd store to a CSV file.
 */
package com.sysabex.utils

import android.content.Context
import android.os.Handler
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import com.google.gson.reflect.TypeToken
import com.evvinix.sspandroidsdk.SspSdk
import com.evvinix.sspandroidsdk.SspSdkConfiguration
import com.evvinix.sspandroidsdk.adunit.banner.SspBannerAd
import com.evvinix.sspandroidsdk.adunit.interstitial.SspInterstitialAd
import com.evvinix.sspandroidsdk.common.SspBannerAdListener
import com.evvinix.sspandroidsdk.common.SspInterstitialAdListener
import com.evvinix.sspandroidsdk.utilities.SspLoggerLevel
import com.evvinix.sspandroidsdk.utilities.SspRequestResponse
import com.evvinix.sspandroidsdk.utilities.SspResult
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.utils.SharedPrefHandler
import com.weltato.sysabexGollerCepte.utils.SharedPrefHandlerAd
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.io.OutputStreamWriter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SspManager {

    /**
     * Set only by init; reading it before init, or after init caught an exception, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sspSdk: SspSdk

    companion object {
        val BANNER_NEWS_LIST = "BANNER_NEWS_LIST"

        /**
         * Writes one line per key: the key, then each element of its stored JSON string list, each
         * followed by a comma. For example, key "a" holding ["x","y"] becomes "a,x,y,", and a key
         * with nothing stored falls back to "[]" and becomes "a,". Closing the writer also closes
         * outputStream.
         */
        private fun writeCsv(outputStream: OutputStream, context: Context, keys: Set<String>) {
            val csvWriter =
                BufferedWriter(OutputStreamWriter(outputStream, Charsets.UTF_8))
            keys.forEach {
                csvWriter.write("$it,")
                val myList: List<String> = SharedPrefHandlerAd.getInstance(context)
                    .getJson(
                        it, "[]", object : TypeToken<List<String>>() {}.type
                    ) as List<String>

                myList.forEach {
                    csvWriter.write("$it,")
                }

                csvWriter.newLine()
            }
            csvWriter.flush()
            csvWriter.close()
        }

        /**
         * Kotlin's lazy defaults to synchronized initialization, so concurrent first calls still
         * share one SspManager.
         */
        val instance: SspManager by lazy {
            SspManager()
        }
        /**
         * Java callers see this accessor under the name manager().
         */
        @JvmName("manager") fun getInstance() = instance
    }

    /**
     * Builds the key "<adUnit>.androidSspId", so adUnit "home" reads "home.androidSspId". Returns
     * null when the config map or that entry is absent, and the cast assumes any present value is
     * a String.
     */
    private fun getAdId(adUnit: String): String? {
        if (AdvertisementManager.getInstance()
                .allAdvertisementData == null || AdvertisementManager.getInstance().allAdvertisementData
                .get("$adUnit.androidSspId") == null
        ) {
            return null
        }
        return AdvertisementManager.getInstance()
            .allAdvertisementData["$adUnit.androidSspId"] as String
    }

    /**
     * The inventory id is fixed here. If getInstance throws, the exception is only printed and
     * sspSdk stays unset.
     */
    fun init(appContext: Context) {
        val sspSdkConfiguration = SspSdkConfiguration.Builder()
            .setInventoryId("2448")
            .setSspLogLevel(SspLoggerLevel.ERROR)
            .build()
        try {
            sspSdk = SspSdk.getInstance(appContext, sspSdkConfiguration)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Defaults to true only while the config map is null. Once the map exists, a missing
     * "<tab>.sspEnabled" entry counts as "false". The comparison ignores case, so "TRUE" gives
     * true and any other text gives false.
     */
    fun isEnabled(tab: String): Boolean {
        var sspEnabled = true
        if (AdvertisementManager.getInstance().allAdvertisementData != null) {
            val value =
                AdvertisementManager.getInstance().allAdvertisementData["$tab.sspEnabled"]
            val lowerCaseValue = value?.lowercase() ?: "false"
            sspEnabled = lowerCaseValue.toBoolean()
        }
        return sspEnabled
    }

    fun saveAdLog(adUnit: String, message: String, context: Context) {
        // Intentionally does nothing.
    }

    /**
     * Writes to adLog.csv in the external cache directory. Opening the stream with append=false
     * replaces any earlier export, and any exception is printed rather than thrown.
     */
    fun exportAdLog(context: Context) {
        val keys = SharedPrefHandlerAd.getInstance(context).all.keys
        try {
            val adLogFile = File(
                context.externalCacheDir,
                "adLog.csv"
            )
            val isNewFileCreated = adLogFile.createNewFile()

            val adLogFilePath = adLogFile.absolutePath
            val fileOutputStream = FileOutputStream(adLogFile, false)
            fileOutputStream.use { writeCsv(it, context, keys) }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    /**
     * The checks run in a fixed order. A null viewGroup returns with no callback at all. A missing
     * SSP id calls back null before the container is touched. After that the container is cleared,
     * and a disabled unit then calls back null, leaving the container empty.
     */
    fun requestStickyBanner(
        adUnit: String,
        bannerSize: Size,
        viewGroup: ViewGroup?,
        callback: (SspBannerAd?) -> Unit
    ) {
        val adId = getAdId(adUnit)

        if (viewGroup == null) {
            return
        } else if (adId == null) {
            saveAdLog(adUnit, "callback -> ssp id null", viewGroup.context)
            callback(null)
            return
        }
        viewGroup.removeAllViews()

        if (!isEnabled(adUnit)) {
            saveAdLog(adUnit, "callback -> ssp is not enabled", viewGroup.context)
            callback(null)
            return
        }

        if (viewGroup.childCount > 0) {
            viewGroup.removeAllViews()
        }
        // A new IO-dispatcher scope is created per call; nothing keeps or cancels it.
        val coroutineScope = CoroutineScope(Dispatchers.IO)
        coroutineScope.launch {
            sspSdk.setBannerAdListener(object : SspBannerAdListener {
                override fun adFailedToLoad(identifer: Int?, reason: SspResult) {
                    saveAdLog(
                        adUnit,
                        "callback ssp -> " + reason.toString() + ": " + adId + " - size " + bannerSize,
                        viewGroup.context
                    )
                    callback(null)
                }

                override fun adReceived(identifer: Int?, bannerAd: SspBannerAd) {
                    // Clears the container again because other views may have been added to it
                    // since the request started.
                    viewGroup.removeAllViews()
                    viewGroup.visibility = View.VISIBLE
                    saveAdLog(
                        adUnit,
                        "callback -> show ssp -> ok: " + adId + " - size " + bannerSize,
                        viewGroup.context
                    )
                    bannerAd.show(viewGroup)
                    callback(bannerAd)
                }
            })
            saveAdLog(adUnit, "ssp req", viewGroup.context)
            // A request that is not accepted calls back null at once. The listener stays
            // registered on the shared SDK.
            if (sspSdk.requestBanner(adId, bannerSize) != SspRequestResponse.SUCCESS) callback(null)
        }
    }

    /**
     * Unlike requestStickyBanner, this skips the enabled check and returns with no callback when
     * the SSP id is missing. The non-null assertion throws if viewGroup is null.
     */
    fun requestBanner(
        adUnit: String,
        bannerSize: Size,
        context: Context,
        viewGroup: ViewGroup?,
        callback: (SspBannerAd?) -> Unit
    ) {
        val adId = getAdId(adUnit)

        if (adId == null) {
            return
        }

        if (viewGroup!!.childCount > 0) {
            viewGroup.removeAllViews()
        }
        val coroutineScope = CoroutineScope(Dispatchers.Main)
        coroutineScope.launch {
            sspSdk.setBannerAdListener(object : SspBannerAdListener {
                override fun adFailedToLoad(identifer: Int?, reason: SspResult) {
                    saveAdLog(
                        adUnit,
                        "callback ssp -> reklam alınamadı: " + adId + " - size " + bannerSize,
                        context
                    )
                    callback(null)
                }

                override fun adReceived(identifer: Int?, bannerAd: SspBannerAd) {
                    // The container slides in from the left before the ad is shown in it.
                    val animation =
                        AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left)
                    viewGroup.removeAllViews()
                    viewGroup.visibility = View.VISIBLE
                    viewGroup.startAnimation(animation)
                    bannerAd.show(viewGroup)
                    saveAdLog(
                        adUnit,
                        "show ssp -> ok: " + adId + " - size " + bannerSize,
                        context
                    )
                    callback(bannerAd)
                }
            })
            if (sspSdk.requestBanner(adId, bannerSize) != SspRequestResponse.SUCCESS) callback(null)
        }
    }

    /**
     * Like the banner paths, this resolves the SSP id and the enabled flag first. It then enforces
     * capping, using either the shared "ad.interstitialGeneral" settings or the unit's own
     * settings.
     */
    fun requestInterstitial(
        adUnit: String,
        interstitialSize: Size,
        context: Context,
        callback: (SspInterstitialAd?) -> Unit
    ) {
        val adId = getAdId(adUnit)
        if (adId == null) {
            saveAdLog(adUnit, "callback -> ssp id null", context)
            callback(null)
            return
        }

        // Used as the counter key suffix when the unit is capped on its own settings.
        val id: String = AdvertisementManager.getInstance().getId(adUnit)

        if (!isEnabled(adUnit)) {
            saveAdLog(adUnit, "callback -> ssp is not enabled", context)
            callback(null)
            return
        }

        val name: String
        val periodetime: Long
        val limit: Int
        val interval: Long

        //if global enabled for interstitial
        if (AdvertisementManager.getInstance().isEnabled("ad.interstitialGeneral")
            && AdvertisementManager.getInstance()
                .isGeneralEnabled(adUnit)
        ) {
            // With general capping, every qualifying unit shares the same counters, because name
            // is the same for all of them.
            name = "ad.interstitialGeneral"
            periodetime =
                AdvertisementManager.getInstance().getCappingPeriod(name)
            limit = AdvertisementManager.getInstance().getCappingLimit(name)
            interval =
                AdvertisementManager.getInstance().getCappingInterval(name)

        } else {
            name = id
            periodetime = AdvertisementManager.getInstance().getCappingPeriod(adUnit)
            limit = AdvertisementManager.getInstance().getCappingLimit(adUnit)
            interval =
                AdvertisementManager.getInstance().getCappingInterval(adUnit)
        }

        // If any of period, interval or limit is -1, capping is skipped and the else branch
        // requests without touching counters.
        if (periodetime.toInt() != -1 && interval.toInt() != -1 && limit != -1) {
            val lastPeriodStartTime: Long = SharedPrefHandler.getInstance(context)
                .getLong("interstitialPeriodStartTime$name", 0)
            // Starts a new period once it has fully elapsed. For example, with period 3600000 ms,
            // start 1000 and now 3601000, the show count and last-show time are reset. A
            // never-stored start of 0 resets on the first call.
            if (System.currentTimeMillis() - periodetime >= lastPeriodStartTime
            ) {
                SharedPrefHandler.getInstance(context)
                    .putInt("interstitialCurrentShowCountForLimit$name", 0)
                SharedPrefHandler.getInstance(context)
                    .putLong("interstitialLastShowTimeForInterval$name", 0)
            }
            val timeShow =
                SharedPrefHandler.getInstance(context).getInt(
                    "interstitialCurrentShowCountForLimit$name", 0
                )
            // With limit 3 and three shows this period, the call returns. On this and the other
            // capped-out returns the caller gets no callback.
            if (limit <= timeShow) {
                saveAdLog(adUnit, "return ssp -> limit doldu", context)
                return
            } else if (System.currentTimeMillis() - interval < SharedPrefHandler.getInstance(
                    context
                ).getLong("interstitialLastShowTimeForInterval$name", 0)
            ) {
                saveAdLog(adUnit, "return ssp -> interval süresi geçmedi", context)
                return
            }


            // Skips the first requests until the stored count reaches offset; the count starts at
            // 1. With offset 3, the first call stores 2 and returns, the second stores 3 and
            // returns, and the third proceeds. The count is never reset here, so later calls pass
            // this check.
            val offset = AdvertisementManager.getInstance().getRequestOffset(adUnit)
            val requestCount = SharedPrefHandler.getInstance(context)
                .getInt("$adUnit.interstitialRequestCount", 1)
            if (offset != -1 && offset > requestCount) {
                SharedPrefHandler.getInstance(context)
                    .putInt("$adUnit.interstitialRequestCount", requestCount + 1)
                saveAdLog(adUnit, "return ssp -> offset sinirina ulasmadi", context)
                return
            }

            val coroutineScope = CoroutineScope(Dispatchers.IO)
            coroutineScope.launch {
                sspSdk.setPopUpAdListener(object : SspInterstitialAdListener {
                    override fun interstitialAdFailedToLoad(identifier: Int?, reason: SspResult) {
                        saveAdLog(
                            adUnit,
                            "callback ssp -> reklam alınamadı: " + adUnit + " - " + reason.toString() + " for " + adId + " - size " + interstitialSize,
                            context
                        )
                        callback(null)
                    }

                    override fun interstitialAdReceived(
                        identifier: Int?,
                        sspInterstitialAd: SspInterstitialAd
                    ) {
                        saveAdLog(
                            adUnit,
                            "show ssp -> ok: " + adId + " - size " + interstitialSize,
                            context
                        )
                        // The no-argument Handler binds to the calling thread's Looper and throws
                        // if that thread has none. The show is delayed by getDelay(adUnit)
                        // milliseconds.
                        val handler = Handler()
                        handler.postDelayed({
                            sspInterstitialAd.show(context)

                            // timeShow was read before the request, so the period start is stamped
                            // only for the first show of a period. All counters advance when the
                            // ad is shown, not when it is received.
                            if (0 == timeShow) SharedPrefHandler.getInstance(context).putLong(
                                "interstitialPeriodStartTime$name",
                                System.currentTimeMillis()
                            )
                            SharedPrefHandler.getInstance(context).putLong(
                                "interstitialLastShowTimeForInterval$name",
                                System.currentTimeMillis()
                            )
                            SharedPrefHandler.getInstance(context)
                                .putInt(
                                    "interstitialCurrentShowCountForLimit$name",
                                    timeShow + 1
                                )
                            callback(sspInterstitialAd)
                        }, AdvertisementManager.getInstance().getDelay(adUnit))
                    }
                })
                if (sspSdk.requestInterstitial(adId, interstitialSize) != SspRequestResponse.SUCCESS) callback(null)
            }
        } else {
            // Uncapped path: receiving an ad shows it after the same delay but updates no capping
            // counters.
            val coroutineScope = CoroutineScope(Dispatchers.IO)
            coroutineScope.launch {
                sspSdk.setPopUpAdListener(object : SspInterstitialAdListener {
                    override fun interstitialAdFailedToLoad(identifier: Int?, reason: SspResult) {
                        saveAdLog(
                            adUnit,
                            "callback ssp -> reklam alınamadı: " + adUnit + " - " + reason.toString() + " for " + adId + " - size " + interstitialSize,
                            context
                        )
                        callback(null)
                    }

                    override fun interstitialAdReceived(
                        identifier: Int?,
                        sspInterstitialAd: SspInterstitialAd
                    ) {
                        saveAdLog(
                            adUnit,
                            "show ssp -> ok: " + adId + " - size " + interstitialSize,
                            context
                        )
                        val handler = Handler()
                        handler.postDelayed({
                            sspInterstitialAd.show(context)
                            callback(sspInterstitialAd)
                        }, AdvertisementManager.getInstance().getDelay(adUnit))
                    }
                })
                if (sspSdk.requestInterstitial(adId, interstitialSize) != SspRequestResponse.SUCCESS) callback(null)
            }

        }
    }
}
