/*
 * Implements the Obsalio provider contract on Huawei Mobile Services: it recognises and unpacks
 * HMS push messages, fetches push tokens and advertising IDs, and hands geofence and location work
 * to NMLocationHelpers. Results go back through the caller's result callbacks rather than return
 * values. Token and install-referrer work runs in a newly launched coroutine, while the other
 * calls run on the caller's thread. A single NMAppMem is kept in the companion object and created
 * lazily from the first context that asks for it.
 */
package com.obsalio.nmhms

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.ads.identifier.AdvertisingIdClient
import com.huawei.hms.push.RemoteMessage
import com.obsalio.AdIdResult
import com.obsalio.InstallReferrerResult
import com.obsalio.LocationOperationResult
import com.obsalio.NMProviderComponent
import com.obsalio.ObsalioGeofence
import com.obsalio.ObsalioLogger
import com.obsalio.RemoteMessageResult
import com.obsalio.TokenResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NMHMSProvider(var context: Context): NMProviderComponent {

    companion object {
        lateinit var appMemory: NMAppMem

        /**
         * Later calls ignore their context argument and return the instance built on the first
         * call.
         */
        fun getAppMemory(context: Context) : NMAppMem {
            if (!::appMemory.isInitialized) {
                appMemory = NMAppMem(context)
            }
            return appMemory
        }

        /**
         * A message counts as a Obsalio push only if its data map contains this key.
         */
        const val KEY_PUSH_DATA = "_nm"
    }

    /**
     * Built once per provider from the constructor context, so all geofence and location calls
     * below share this one helper.
     */
    private var locationHelper: NMLocationHelpers = NMLocationHelpers(context)

    override fun getProvider(): String {
        return "huawei"
    }

    override fun getMainServiceVersionNr(): Int {
        return 60600300
    }

    override fun getMarketUrl(): String {
        return "appmarket://details?id="
    }

    override fun isObsalioRemoteMsg(remoteMessage: Any?) : Boolean {
        // Anything that is not an HMS RemoteMessage, including null, is rejected before the key
        // lookup.
        val hmsMessage = (remoteMessage as? RemoteMessage) ?: return false
        return hmsMessage.dataOfMap.containsKey(KEY_PUSH_DATA)
    }

    override fun trackInstallReferrer(
        context: Context,
        preUrl: String?,
        preClickTime: String?,
        result: InstallReferrerResult
    ) {
        // The scope is built on IO, but launch switches to Dispatchers.Default, so the helper runs
        // there. The job is not awaited, so this method returns before the result callback fires.
        CoroutineScope(Dispatchers.IO).launch(Dispatchers.Default) {
            NMInstallReferrerHelper.trackInstallReferrer(context, preUrl, preClickTime, result)
        }
    }

    override fun getDeviceToken(
        senderId: String,
        result: TokenResult
    ) {
        val tokenScope = "HCM"

        // Runs off the calling thread. Every path, whether a token, a null token or any thrown
        // exception, calls onTokenReceived once with either a token or an error text.
        CoroutineScope(Dispatchers.IO).launch(Dispatchers.Default) {
            try {
                val token = HmsInstanceId.getInstance(context).getToken(
                    senderId, // appId
                    tokenScope
                )
                if (token != null) {
                    result.onTokenReceived(token, null)
                } else {
                    result.onTokenReceived(null, "Received HMS token was null")
                }
            } catch (e: Exception) {
                result.onTokenReceived(null, "Cannot retrieve HMS token. Reason :: ${e.localizedMessage}")
            }
        }

    }

    override fun getBundleFromRemoteMsg(
        remoteMessage: Any?,
        result: RemoteMessageResult
    ) {
        if (remoteMessage is RemoteMessage) {
            val data = remoteMessage.data

            // A null data payload is reported as an error, and no bundle is built.
            if (data == null) {
                val errorMsg =  "Received push data is null!"
                result.onRemoteMessageParsed(null, null, errorMsg)
                return
            }

            // The bundle is built from dataOfMap rather than data, and the sender from the message
            // is passed along with it.
            val dataBundle = getBundleFromRemoteMessage(remoteMessage)
            result.onRemoteMessageParsed(remoteMessage.from, dataBundle, null)

        } else {
            val errorMsg =  "Remote message does not belong to HMS."
            result.onRemoteMessageParsed(null, null, errorMsg)
        }

    }

    override fun getAdId(
        context: Context,
        result: AdIdResult
    ) {
        // Each outcome reports either an ID or an error text. An ID is sent only when the
        // advertising provider is available and limit-ad-tracking is off. Everything runs
        // synchronously on the caller's thread.
        try {
            if (AdvertisingIdClient.isAdvertisingIdAvailable(context)) {
                val adsIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                if (!adsIdInfo.isLimitAdTrackingEnabled) {
                    result.onAdIdReceived(adsIdInfo.id, null)
                } else {
                    result.onAdIdReceived(null, "AdId cannot be retrieved! Reason :: Limit Ad Tracking is enabled.")
                }
            } else {
                result.onAdIdReceived(null, "AdId cannot be retrieved! Reason :: Advertising provider is not available.")
            }
        } catch (e: Exception) {
            result.onAdIdReceived(null, "AdId cannot be retrieved! Error :: ${e.message}")
        }
    }

    override fun handleGeofenceTransition(
        intent: Intent?,
        geofences: List<ObsalioGeofence>,
        logger: ObsalioLogger,
        locationOperationResult: LocationOperationResult
    ) {
        locationHelper.handleGeofenceTransition(intent, geofences, logger, locationOperationResult)
    }

    override fun setActiveGeofenceLimit(
        activeGeofenceLimit: Int,
        logger: ObsalioLogger,
        locationOperationResult: LocationOperationResult
    ) {
        locationHelper.setActiveGeofenceLimit(activeGeofenceLimit, logger, locationOperationResult)
    }

    override fun retrieveLastLocationAndSave(locationOperationResult: LocationOperationResult) {
        locationHelper.retrieveLastLocationAndSave(locationOperationResult)
    }

    override fun performLocationOperations(
        context: Context,
        shouldUpdateGeofences: Boolean,
        configGeofenceList: List<ObsalioGeofence>,
        logger: ObsalioLogger,
        locationOperationResult: LocationOperationResult
    ) {
        locationHelper.performOperations(context, shouldUpdateGeofences, configGeofenceList, logger, locationOperationResult)
    }

    override fun requestInAppReview(activity: Activity, logger: ObsalioLogger) {
        logger.i("InApp Review not supported with Huawei Devices.")
    }

    private fun getBundleFromRemoteMessage(remoteMessage: RemoteMessage): Bundle {
        // Copies every data entry as a String extra under its map key; an empty map yields an
        // empty Bundle.
        val bundle = Bundle()
        remoteMessage.dataOfMap.keys.forEach {
            val value = remoteMessage.dataOfMap[it]
            bundle.putString(it, value)
        }
        return bundle
    }
}
