/*
 * Gathers device, app, carrier and network facts for the SDK into one object that is built only
 * through its companion. The constructor reads fixed values once and caches them: build info, app
 * version, package name and label, telephony operator and country codes, a user id and the default
 * user agent. It also starts a background lookup of the advertising id. Most getters return those
 * cached fields, while network type, locale, orientation, density and screen size are read from
 * the context on every call. Log output is sent only once setLogger has supplied a logger.
 */
package com.evvinix.sspandroidsdk.common

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Point
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.webkit.WebSettings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.evvinix.sspandroidsdk.adunit.util.SingletonHolder
import com.evvinix.sspandroidsdk.utilities.DeviceUtils
import com.evvinix.sspandroidsdk.utilities.Dips
import com.evvinix.sspandroidsdk.utilities.SspLogger
import com.evvinix.sspandroidsdk.utilities.SspNetworkType
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The constructor is private, so instances come only from the SingletonHolder companion, which is
 * given ::SspDeviceMetaData.
 */
internal class SspDeviceMetaData private constructor(context: Context) {
    private var deviceID: String? = null
    private var mContext: Context? = null
    private var mAndroidId: String? = null
    /**
     * Created on the first getToken call and then reused for the rest of this instance's life.
     */
    private var token: String? = null
    private var mConnectivityManager: ConnectivityManager? = null
    private var mDeviceManufacturer: String? = null
    private var mDeviceModel: String? = null
    private var mDeviceProduct: String? = null
    private var mDeviceOsVersion: String? = null
    private var mSdkVersion: String? = null
    private var mAppVersion: String? = null
    private var mAppPackageName: String? = null
    private var mAppName: String? = null
    /**
     * Starts as the network operator, and is replaced by the SIM operator on CDMA phones whose SIM
     * is ready.
     */
    private var mNetworkOperatorForUrl: String? = null
    private var mNetworkOperator: String? = null
    private var mSimOperator: String? = null
    private var mIsoCountryCode: String? = null
    private var mSimIsoCountryCode: String? = null
    private var mNetworkOperatorName: String? = null
    private var mSimOperatorName: String? = null
    private var mUserAgent: String? = null
    private var mInterstitial: Int = 0
    private var mScreenWidth: Int = 0
    private var mScreenHeight: Int = 0
    private var sspLogger: SspLogger? = null
    private val mDeviceOs: String
    /**
     * Filled in once in init from getUniqueUserId and never changed afterwards.
     */
    private var mUserId: String = ""
    private var mMobile: Int = 1

    init {
        // Only the application context is stored, so holding this object does not keep an Activity
        // alive.
        mContext = context.applicationContext
        mConnectivityManager = (mContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)
        mDeviceManufacturer = Build.MANUFACTURER
        mDeviceModel = Build.MODEL
        mDeviceProduct = Build.PRODUCT
        mDeviceOsVersion = Build.VERSION.RELEASE
        mDeviceOs = "Android"

        mSdkVersion = "0.0.18"

        mAppVersion = getAppVersionFromContext(mContext)

        val packageManager = mContext?.packageManager
        mAppPackageName = mContext?.packageName

        var applicationInfo: ApplicationInfo? = null
        // The app label needs an ApplicationInfo. If the package is not found, applicationInfo
        // stays null and mAppName stays null.
        mAppPackageName?.let {pkgName ->
            packageManager?.let { manager ->
                try {
                    applicationInfo = manager.getApplicationInfo(pkgName, 0)
                } catch (ex: PackageManager.NameNotFoundException) {
                    sspLogger?.e("Package name cannot be found")
                }
            }
        }
        if (applicationInfo != null) {
            mAppName = packageManager?.getApplicationLabel(applicationInfo!!)?.toString()
        }
        val manager = mContext
                ?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        if (manager != null) {
            mNetworkOperatorForUrl = manager.networkOperator
            mNetworkOperator = manager.networkOperator
            // Only CDMA phones with a ready SIM take their operator codes from the SIM. On every
            // other phone mSimOperator stays null.
            if (manager.phoneType == TelephonyManager.PHONE_TYPE_CDMA && manager.simState == TelephonyManager.SIM_STATE_READY) {
                mNetworkOperatorForUrl = manager.simOperator
                mSimOperator = manager.simOperator
            }
            mIsoCountryCode = manager.networkCountryIso
            mSimIsoCountryCode = manager.simCountryIso
            // If reading the operator names throws SecurityException, both names are set to null
            // together rather than leaving one of them set.
            try {
                mNetworkOperatorName = manager.networkOperatorName
                if (manager.simState == TelephonyManager.SIM_STATE_READY) {
                    mSimOperatorName = manager.simOperatorName
                }
            } catch (e: SecurityException) {
                mNetworkOperatorName = null
                mSimOperatorName = null
            }
        }
        this.mUserId = getUniqueUserId()
        // This returns at once and mAndroidId is filled in later by a coroutine, so androidId can
        // still be null just after construction.
        getAdId()
        mUserAgent = this.internalUserAgent
    }

    // The advertising id is fetched in the background and stored in mAndroidId once available
    private fun getAdId() {
        // The advertising id call blocks, so it runs on the IO dispatcher instead of the caller's
        // thread. Any failure leaves mAndroidId null.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext)
                mAndroidId = adInfo.id
            } catch (ex: Exception) {
                sspLogger?.e("Error occured when getting adid from google services. Please check if google play services is installed on device?")
            }
        }
    }

    /**
     * Returns the versionName of the app's own package. It returns null, and logs, when the name
     * is missing or the lookup throws.
     */
    private fun getAppVersionFromContext(context: Context?): String? {
        return try {
            val packageName = context?.packageName
            val version = packageName?.let {
                context?.packageManager
                        ?.getPackageInfo(it, 0)?.versionName
            }
            version ?: run {
                sspLogger?.w("Failed to retrieve PackageInfo#versionName.")
                null
            }
        } catch (e: Exception) {
            sspLogger?.e("Failed to retrieve PackageInfo#versionName.")
            null
        }

    }

    private val internalUserAgent: String?
        get() = if (mContext == null) {
            null
        } else {
            WebSettings.getDefaultUserAgent(mContext)
        }

    /**
     * Returns the Settings.Secure android_id. If that is null, it returns a new random UUID, so
     * the fallback value differs on each call.
     */
    private fun getUniqueUserId(): String {
        return Settings.Secure.getString(mContext?.contentResolver, "android_id") ?: UUID
                .randomUUID().toString()
    }

    @get:SuppressLint("MissingPermission")
    val activeNetworkType: SspNetworkType?
        get() {
            // Without ACCESS_NETWORK_STATE the result is UNKNOWN and the connectivity manager is
            // never queried.
            if (!DeviceUtils.isPermissionGranted(mContext, Manifest.permission.ACCESS_NETWORK_STATE)) {
                return SspNetworkType.UNKNOWN
            }
            val networkInfoHandler = mConnectivityManager!!.activeNetworkInfo
            if (networkInfoHandler != null && networkInfoHandler.isConnected) {
                // Checks in this order: Ethernet on any network, then a connected Wi-Fi, then
                // mobile by subtype. A device with both Ethernet and Wi-Fi reports ETHERNET.
                val networkInfoList = mConnectivityManager!!.allNetworks
                for (networtInfo: Network in networkInfoList) {
                    val networkCapabilities = mConnectivityManager!!.getNetworkCapabilities(networtInfo)
                    if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        return SspNetworkType.ETHERNET
                    }
                }
                val wifiHandler = mConnectivityManager!!.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                if (wifiHandler != null && wifiHandler.isConnected) {
                    return SspNetworkType.WIFI
                }
                val mobileHandler = mConnectivityManager!!.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                if (mobileHandler != null && mobileHandler.isConnected) {
                    // The mobile subtype picks the generation. For example, NETWORK_TYPE_LTE or
                    // HSPAP gives FOURG, UMTS gives THREEG, and any subtype not listed gives
                    // MOBILE.
                    return when (mobileHandler.subtype) {
                        TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_CDMA -> SspNetworkType.TWOG
                        TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_UMTS -> SspNetworkType.THREEG
                        TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_HSPAP -> SspNetworkType.FOURG
                        TelephonyManager.NETWORK_TYPE_NR -> SspNetworkType.FIVEG
                        else -> SspNetworkType.MOBILE
                    }
                }
            }
            return SspNetworkType.UNKNOWN
        }

    val androidId: String?
        get() = mAndroidId

    val appName: String?
        get() = mAppName

    val appPackageName: String?
        get() = mAppPackageName

    val appVersion: String?
        get() = mAppVersion

    /**
     * Starts from the default locale's language and uses the context configuration's language
     * instead when it is not blank. For example, a default of "en" with a configuration of "de"
     * returns "de".
     */
    fun getCurrentLanguage(context: Context): String {
        var result: String = Locale.getDefault().language.trim()

        val currentLocale: Locale ? = context.resources.configuration.locale
        currentLocale?.let {
            if (currentLocale.language.trim().length > 0) {
                result = currentLocale.language.trim()
            }
        }

        return result
    }

    val density: Float?
        get() = mContext?.resources?.displayMetrics?.density

    val deviceDimensions: Point?
        get() {
            // A null context gives Point(0, 0) instead of null.
            if (mContext == null) return Point(0, 0)
            return DeviceUtils.getDeviceDimensions(mContext!!)
        }

    /**
     * Builds a new random UUID on every read, so two reads never match.
     */
    val session: String
        get() = UUID.randomUUID().toString()

    /**
     * Returns an id kept in private shared preferences. On the first call it stores the result of
     * getUniqueUserId, and later calls return that stored value.
     */
    fun getDeviceID(): String {
        if(mContext == null) return "Context is not provided"
        val preferences = mContext!!.getSharedPreferences("SSPAdKitDeviceData", 0);
        val id = preferences.getString("SSPAdkitDeviceID", null)
        if(id == null) {
            val editor = preferences.edit()
            val deviceId : String = getUniqueUserId()
            editor.putString("SSPAdkitDeviceID", deviceId)

            // apply writes to disk in the background. The id is returned at once either way.
            editor.apply()

            return deviceId
        } else {
            return id
        }
    }

    val deviceLocale: Locale?
        get() {
            // Below API N this reads the single deprecated locale. From N on it takes the first
            // entry of the locale list. It returns null when the context or configuration is
            // missing.
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                val res = mContext?.resources
                res?.let {
                    res.configuration?.let { config ->
                        config.locale
                    }
                }
            } else {
                val res = mContext?.resources
                res?.let {
                    res.configuration?.let { config ->
                        config.locales?.get(0)
                    }
                }
            }
        }

    val deviceManufacturer: String?
        get() = mDeviceManufacturer

    val deviceModel: String?
        get() = mDeviceModel

    val deviceOS: String
        get() = mDeviceOs

    val deviceOsVersion: String?
        get() = mDeviceOsVersion

    val deviceProduct: String?
        get() = mDeviceProduct

    val deviceScreenWidthDip: Int?
        get() = Dips.screenWidthAsIntDips(mContext)

    val deviceScreenHeightDip: Int?
        get() = Dips.screenHeightAsIntDips(mContext)

    val isoCountryCode: String?
        get() = mIsoCountryCode

    val networkOperator: String?
        get() = mNetworkOperator

    val networkOperatorName: String?
        get() = mNetworkOperatorName

    /**
     * Turns the configuration orientation into one letter. A null context, or any value not
     * listed, gives "u".
     */
    val orientationString: String
        get() = when (mContext?.resources?.configuration?.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> DEVICE_ORIENTATION_LANDSCAPE
            Configuration.ORIENTATION_PORTRAIT -> DEVICE_ORIENTATION_PORTRAIT
            Configuration.ORIENTATION_SQUARE -> DEVICE_ORIENTATION_SQUARE
            else -> DEVICE_ORIENTATION_UNKNOWN
        }

    val sdkVersion: String?
        get() = mSdkVersion

    val simIsoCountryCode: String?
        get() = mSimIsoCountryCode

    val simOperator: String?
        get() = mSimOperator

    val simOperatorName: String?
        get() = mSimOperatorName

    fun getToken(): String {
        val current = token
        if (current == null) {
            val generated = UUID.randomUUID().toString()
            token = generated
            return generated
        }
        return current
    }

    val userAgent: String?
        get() = mUserAgent

    val userId: String
        get() = mUserId

    fun setLogger(sspLogger: SspLogger) {
        this.sspLogger = sspLogger
    }

    /**
     * Orientation codes returned by orientationString.
     */
    companion object : SingletonHolder<SspDeviceMetaData, Context>(::SspDeviceMetaData) {
        private val LOG_TAG = SspDeviceMetaData::class.java.simpleName
        const val DEVICE_ORIENTATION_LANDSCAPE = "l"
        const val DEVICE_ORIENTATION_PORTRAIT = "p"
        const val DEVICE_ORIENTATION_SQUARE = "s"
        const val DEVICE_ORIENTATION_UNKNOWN = "u"
    }
}
