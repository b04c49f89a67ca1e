/*
 * Builds a single process-wide ad SDK object that opens a session when created and then fetches
 * banner and interstitial ads on request. Creating the object reads device metadata, wires the
 * shared logger into it and starts a background session-token request whose outcome goes to the
 * optional initialization listener. Each ad request first checks the configuration, connectivity
 * and a registered listener, then launches an IO coroutine that builds a parameter map from device
 * and client metadata. It calls the repository and delivers the wrapped ad or a failure code to
 * the listener on the main thread. Banner and interstitial requests share one job field, which
 * finishSdk cancels.
 */
package com.evvinix.sspandroidsdk

import android.content.Context
import android.util.Size
import com.evvinix.sspandroidsdk.adunit.banner.SspBannerAd
import com.evvinix.sspandroidsdk.adunit.interstitial.SspInterstitialAd
import com.evvinix.sspandroidsdk.common.SspBannerAdListener
import com.evvinix.sspandroidsdk.common.SspClientMetaData
import com.evvinix.sspandroidsdk.common.SspDeviceMetaData
import com.evvinix.sspandroidsdk.common.SspInterstitialAdListener
import com.evvinix.sspandroidsdk.common.SspSdkInitializationListener
import com.evvinix.sspandroidsdk.rest.AdRepository
import com.evvinix.sspandroidsdk.utilities.DeviceUtils
import com.evvinix.sspandroidsdk.utilities.SspGender
import com.evvinix.sspandroidsdk.utilities.SspLogger
import com.evvinix.sspandroidsdk.utilities.SspNetworkType
import com.evvinix.sspandroidsdk.utilities.SspRequestResponse
import com.evvinix.sspandroidsdk.utilities.SspResult
import com.evvinix.sspandroidsdk.utilities.getDetails
import com.evvinix.sspandroidsdk.utilities.getGender
import com.evvinix.sspandroidsdk.utilities.getNetworkType
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The constructor is private, so instances only come from getInstance, which keeps at most one per
 * process.
 */
class SspSdk private constructor(
    private val context: Context,
    private val sspSdkConfiguration: SspSdkConfiguration,
    private var sspClientMetaData: SspClientMetaData? = null,
    private val sspSdkInitializationListener: SspSdkInitializationListener? = null
) {
    companion object {
        /**
         * Volatile lets the unlocked first read in getInstance see an instance published by
         * another thread.
         */
        @Volatile
        private var INSTANCE: SspSdk? = null

        /**
         * These three constants go out unchanged as the pageUrl, domain and secure parameters of
         * every ad request.
         */
        const val domain = "ssp.adnetwork.example"
        const val pageURL = "ssp.adnetwork.example"
        const val secure = "1"
        const val SDK_VERSION = "0.0.18"

        private fun buildSspSdk(
            context: Context,
            sspSdkConfiguration: SspSdkConfiguration,
            sspClientMetaData: SspClientMetaData?,
            sspSdkInitializationListener: SspSdkInitializationListener?
        ): SspSdk {
            return SspSdk(context, sspSdkConfiguration, sspClientMetaData, sspSdkInitializationListener)
        }


        /**
         * Double-checked locking: once an instance exists, the arguments of every later call,
         * including a different configuration or listener, are ignored and the first instance is
         * returned.
         */
        fun getInstance(
            context: Context,
            sspSdkConfiguration: SspSdkConfiguration,
            sspClientMetaData: SspClientMetaData? = null,
            sspSdkInitializationListener: SspSdkInitializationListener? = null
        ): SspSdk {
            return INSTANCE
                ?: synchronized(this) {
                // The second check inside the lock stops two threads that both saw null from
                // building two instances, each of which would start its own session request.
                INSTANCE ?: buildSspSdk(context, sspSdkConfiguration, sspClientMetaData, sspSdkInitializationListener).also {
                    INSTANCE = it
                }
            }
        }
    }

    /**
     * Property initializers and init blocks run in declaration order, so the logger is ready
     * before init hands it to the device metadata.
     */
    private val sspLogger: SspLogger =
        SspLogger.getInstance(sspSdkConfiguration.logLevel)

    /**
     * Holds only the most recently launched ad request; a banner or interstitial request
     * overwrites whatever the other one stored.
     */
    private var job: Job? = null
    private var sessionJob : Job? = null
    private var sspBannerAdListener: SspBannerAdListener? = null
    private var sspInterstitialAdListener: SspInterstitialAdListener? = null
    /**
     * Assigned in init before any request can read it.
     */
    internal lateinit var sspDeviceMetaData: SspDeviceMetaData

    /**
     * Declared above the init block so it is already built when setupSspSdk uses it during
     * construction.
     */
    internal val adRepository: AdRepository = AdRepository()
    /**
     * Catches exceptions thrown by the session coroutine, such as a failed connection, and turns
     * them into an initialization failure.
     */
    private val sessionExceptionHandler = CoroutineExceptionHandler { _, exception ->
        onSessionError("Exception handled: ${exception.localizedMessage}")
    }

    /**
     * Every construction immediately starts the session request, so the listener may be called
     * before getInstance even returns to the caller.
     */
    init {
        sspDeviceMetaData = SspDeviceMetaData.getInstance(context)
        sspDeviceMetaData.setLogger(sspLogger)
        setupSspSdk()
    }

    // creates necessary parameters for the ads request
    private fun createParams(
        bannerSize: Size,
        inventoryId: String,
        adUnitId: String,
        isInterstitial: Boolean = false
    ): HashMap<String, String> {
        // Keys are fixed strings; optional client values are omitted when null, while most device
        // values fall back to "Unknown" or "0" so the key is always present.
        val parameters = HashMap<String, String>()

        parameters["inventoryId"] = inventoryId
        parameters["adUnitId"] = adUnitId
        parameters["adUnitWidth"] = "${bannerSize.width}"
        parameters["adUnitHeight"] = "${bannerSize.height}"

        if (sspClientMetaData != null) {
            // The mutable property is copied to a local so the null check holds for the rest of
            // the block even if setSspClientMetaData runs meanwhile.
            val tempClientMetaData = sspClientMetaData

            if (tempClientMetaData!!.yob != null)
                parameters["yearOfBirth"] = tempClientMetaData.yob.toString()

            // valueOf maps the client's gender to SspGender by constant name and throws
            // IllegalArgumentException if no name matches; inside a request coroutine that reaches
            // the failure handler as NETWORKERRORJSON.
            tempClientMetaData.sspGender?.let { gender ->
                parameters["gender"] =
                    getGender(SspGender.valueOf(gender.name))
            }

            if (tempClientMetaData.lt != null)
                parameters["latitude"] = tempClientMetaData.lt.toString()

            if (tempClientMetaData.ln != null)
                parameters["longitude"] = tempClientMetaData.ln.toString()

            tempClientMetaData.customPageURL?.let { customPageURL ->
                parameters["customPageUrl"] = customPageURL
            }

            tempClientMetaData.referrer?.let { referrer ->
                parameters["referrer"] = referrer
            }
        }

        parameters["userId"] = sspDeviceMetaData.userId

        // When no advertising id is available, the key is left out and only a warning is logged;
        // the request still proceeds.
        sspDeviceMetaData.androidId?.let {
            parameters["androidId"] = it
        } ?: sspLogger.w("Error occured when getting adid from google services. Please check if google play services is installed on device?")

        parameters["pageUrl"] = pageURL
        parameters["domain"] = domain
        parameters["manufacturer"] = sspDeviceMetaData.deviceManufacturer ?: "Unknown"
        parameters["os"] = sspDeviceMetaData.deviceOS
        parameters["osVersion"] = sspDeviceMetaData.deviceOsVersion ?: "Unknown"
        parameters["deviceType"] = "phone"
        parameters["model"] = sspDeviceMetaData.deviceModel ?: "Unknown"
        parameters["bundle"] = sspDeviceMetaData.appPackageName ?: "Unknown"
        parameters["appVersion"] = sspDeviceMetaData.appVersion ?: "Unknown"
        parameters["language"] = sspDeviceMetaData.getCurrentLanguage(context)
        parameters["userAgent"] = "ExampleMobileSDK"
        // toInt drops any fraction, so a width of 392.7 dip is sent as "392"; an unknown size is
        // sent as "0".
        parameters["screenWidth"] =
            sspDeviceMetaData.deviceScreenWidthDip?.toInt()?.toString() ?: "0"
        parameters["screenHeight"] =
            sspDeviceMetaData.deviceScreenHeightDip?.toInt()?.toString() ?: "0"
        // For example, requestInterstitial passes true and sends "1", while requestBanner uses the
        // default and sends "0".
        parameters["interstitial"] = when (isInterstitial) {
            true -> "1"
            false -> "0"
        }
        parameters["sdkVersion"] = sspDeviceMetaData.sdkVersion ?: ""
        parameters["secure"] = secure

        // The network type is converted by constant name, as with gender; with no active network
        // type, "0" is sent instead.
        if (sspDeviceMetaData.activeNetworkType != null) {

            parameters["connectionType"] =
                getNetworkType(SspNetworkType.valueOf(sspDeviceMetaData.activeNetworkType!!.name)).toString()
        } else {

            parameters["connectionType"] = "0"
        }

        parameters["session"] = sspDeviceMetaData.session

        // The same token is sent in the session URL in setupSspSdk.
        parameters["token"] = sspDeviceMetaData.getToken()

        return parameters
    }

    /** A thrown request failure is logged and reported through [report] on the main thread. */
    private fun requestExceptionHandler(report: () -> Unit) = CoroutineExceptionHandler { _, exception ->
        sspLogger.d(getDetails(SspResult.NETWORKREQUESTFAILED) + "message: Exception handled: ${exception.localizedMessage}")
        // The handler can run on an IO thread, so the listener callback is launched on the main
        // thread, as successful results are.
        CoroutineScope(Dispatchers.Main).launch { report() }
    }

    /**
     * Logs the error and reports it to the initialization listener on the main thread; it does
     * nothing further if no listener was given.
     */
    private fun onSessionError(message: String) {
        sspLogger.e("Network Errormessage: " + message)
        CoroutineScope(Dispatchers.Main).launch {
            sspSdkInitializationListener?.onInitializationFailure(message)
        }
    }

    // requests a session token and reports the result to the initialization listener
    private fun setupSspSdk() {
        // A JVM system property, when set, replaces the default backend host; the token and device
        // id are appended as query parameters.
        val urlString =
            (System.getProperty("gollercepte.backend") ?: "https://id.adnetwork.example") + "/?token=" + sspDeviceMetaData.getToken() + "&device_id=" + sspDeviceMetaData.getDeviceID()
        // Runs on IO with sessionExceptionHandler, so a thrown error becomes onSessionError while
        // a non-successful HTTP response is handled below.
        sessionJob = CoroutineScope(Dispatchers.IO + sessionExceptionHandler).launch {
            val response = adRepository.setSessionToken(urlString)

            // Listener callbacks are switched to the main thread.
            withContext(Dispatchers.Main) {
                if (response.isSuccessful) {
                    sspSdkInitializationListener?.onInitializationSuccess()
                } else {
                    sspLogger.d(getDetails(SspResult.NETWORKREQUESTFAILED) + " session failed")
                    sspSdkInitializationListener?.onInitializationFailure(getDetails(SspResult.NETWORKREQUESTFAILED))
                }
            }
        }
    }

    // cancels the running ad request
    fun finishSdk() {
        // Cancels only the latest ad request job; sessionJob and any earlier ad job are left
        // running.
        if (job?.isActive == true) {
            job?.cancel()
        }
    }

    // requests the banner with the specifications below.
    fun requestBanner(adUnitId: String, size: Size, identifier: Int? = null): SspRequestResponse {
        // checks that an inventory id is set.
        if (!sspSdkConfiguration.isInventoryIdAvailable()) {
            val isInventoryIdImplementedDetails =
                getDetails(SspRequestResponse.INVENTORYIDNOTVALID)
            sspLogger.w(isInventoryIdImplementedDetails)

            return SspRequestResponse.INVENTORYIDNOTVALID
        }

        // checks that the ad unit id is valid.
        if (!sspSdkConfiguration.isAdUnitIdAvailable(adUnitId)) {
            val isAdIdAvailableDetails =
                getDetails(SspRequestResponse.ADUNITIDNOTVALID)
            sspLogger.w(isAdIdAvailableDetails)

            return SspRequestResponse.ADUNITIDNOTVALID
        }

        // checks if the context has Internet connection
        if (DeviceUtils.isNetworkAvailable(context)) {
            // The listener is captured now, so a later setBannerAdListener call does not redirect
            // the result of this request.
            val tempInterface = sspBannerAdListener

            if (tempInterface != null) {
                // Thrown errors, including those from createParams and getBannerAd, are reported
                // as NETWORKERRORJSON, unlike HTTP error responses, which are reported as
                // NETWORKREQUESTFAILED.
                val failureHandler = requestExceptionHandler {
                    tempInterface.adFailedToLoad(identifier, SspResult.NETWORKERRORJSON)
                }
                job = CoroutineScope(Dispatchers.IO + failureHandler).launch {
                    // The inventory id was checked above; the parameters are built on the IO
                    // thread, so client metadata is read when the coroutine runs, not when
                    // requestBanner is called.
                    val params =
                        createParams(size, sspSdkConfiguration.inventoryId!!, adUnitId)
                    val response = adRepository.getBannerAd(params)
                    withContext(Dispatchers.Main) {
                        // Three outcomes: success with a body gives a wrapped ad, success with an
                        // empty body gives DIDNTRECEIVEANYADDS, and any other status gives
                        // NETWORKREQUESTFAILED.
                        if (response.isSuccessful) {
                            val advertisement = response.body()
                            if (advertisement != null) {
                                tempInterface.adReceived(
                                    identifier,
                                    SspBannerAd(
                                        advertisement,
                                        tempInterface,
                                        identifier,
                                        sspLogger,
                                        size
                                    )
                                )
                            } else {
                                tempInterface.adFailedToLoad(identifier, SspResult.DIDNTRECEIVEANYADDS)
                            }
                        } else {
                            sspLogger.d(getDetails(SspResult.NETWORKREQUESTFAILED))
                            tempInterface.adFailedToLoad(identifier, SspResult.NETWORKREQUESTFAILED)
                        }
                    }
                }
                // SUCCESS only means the request was launched; the ad itself arrives later through
                // the listener.
                return SspRequestResponse.SUCCESS
            } else {

                // Without a listener, nothing is launched and no callback will follow.
                return SspRequestResponse.INTERFACENOTIMPLEMENTED
            }
        }
        // Reached only when the configuration checks pass but the device reports no network.
        return SspRequestResponse.NETWORKFAIL
    }

    // requests the interstitial ad with the given options.
    fun requestInterstitial(
        adUnitId: String,
        size: Size,
        identifier: Int? = null
    ): SspRequestResponse {

        // checks that an inventory id is set.
        if (!sspSdkConfiguration.isInventoryIdAvailable()) {
            val isInventoryIdImplementedDetails =
                getDetails(SspRequestResponse.INVENTORYIDNOTVALID)
            sspLogger.w(isInventoryIdImplementedDetails)

            return SspRequestResponse.INVENTORYIDNOTVALID
        }

        // checks that the ad unit id is valid.
        if (!sspSdkConfiguration.isAdUnitIdAvailable(adUnitId)) {

            val isAdIdAvailableDetails = getDetails(SspRequestResponse.ADUNITIDNOTVALID)
            sspLogger.w(isAdIdAvailableDetails)

            return SspRequestResponse.ADUNITIDNOTVALID
        }

        // checks if the context has Internet connection
        if (DeviceUtils.isNetworkAvailable(context)) {
            // As in requestBanner, the listener is captured before launch and receives every
            // outcome for this identifier.
            val tempPopUpInterface = sspInterstitialAdListener

            if (tempPopUpInterface != null) {
                val failureHandler = requestExceptionHandler {
                    tempPopUpInterface.interstitialAdFailedToLoad(identifier, SspResult.NETWORKERRORJSON)
                }
                job = CoroutineScope(Dispatchers.IO + failureHandler).launch {
                    val params =
                        createParams(size, sspSdkConfiguration.inventoryId!!, adUnitId, true)
                    val response = adRepository.getInterstitialAd(params)
                    withContext(Dispatchers.Main) {
                        if (response.isSuccessful) {
                            val advertisement = response.body()
                            if (advertisement != null) {
                                // Unlike the banner wrapper, the interstitial ad is built without
                                // the requested size.
                                tempPopUpInterface.interstitialAdReceived(
                                    identifier,
                                    SspInterstitialAd(
                                        advertisement,
                                        tempPopUpInterface,
                                        identifier,
                                        sspLogger
                                    )
                                )
                            } else {
                                tempPopUpInterface.interstitialAdFailedToLoad(
                                    identifier,
                                    SspResult.DIDNTRECEIVEANYADDS
                                )
                            }
                        } else {

                            sspLogger.d(getDetails(SspResult.NETWORKREQUESTFAILED))
                            tempPopUpInterface.interstitialAdFailedToLoad(
                                identifier,
                                SspResult.NETWORKREQUESTFAILED
                            )
                        }
                    }
                }
                // This method logs each returned status, which requestBanner does not.
                sspLogger.d(getDetails(SspRequestResponse.SUCCESS))
                return SspRequestResponse.SUCCESS
            } else {
                sspLogger.d(getDetails(SspRequestResponse.INTERFACENOTIMPLEMENTED))
                return SspRequestResponse.INTERFACENOTIMPLEMENTED
            }
        }
        sspLogger.d(getDetails(SspRequestResponse.NETWORKFAIL))
        return SspRequestResponse.NETWORKFAIL
    }

    // sets the banner ad listener.
    fun setBannerAdListener(clientBannerInterface: SspBannerAdListener) {
        // Only one banner listener is kept; a new one replaces the previous listener for later
        // requests.
        sspBannerAdListener = null
        this.sspBannerAdListener = clientBannerInterface
    }

    // sets the interstitial ad listener.
    fun setPopUpAdListener(clientInterstitialListener: SspInterstitialAdListener) {
        // Only one interstitial listener is kept; requests already launched keep the listener they
        // captured.
        sspInterstitialAdListener = null
        this.sspInterstitialAdListener = clientInterstitialListener
    }

    /**
     * Replaces the client metadata used by createParams, including for a launched request whose
     * coroutine has not yet built its parameters.
     */
    fun setSspClientMetaData(sspClientMetaData: SspClientMetaData) {
        this.sspClientMetaData = sspClientMetaData
    }
}
