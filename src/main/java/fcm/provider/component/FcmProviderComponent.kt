/*
 * Adapts Firebase Cloud Messaging and Google Play services to the NMProviderComponent contract,
 * and answers each asynchronous request through the callback object passed in rather than by a
 * return value. Token and advertising-id lookups finish later, on Firebase's task listener or on a
 * Default-dispatcher coroutine, so their callbacks can arrive on a different thread from the
 * caller. Geofence and location calls go unchanged to one NMLocationHelpers built from the
 * constructor's context. Install referrer and in-app review are reported as unsupported.
 */
package fcm.provider.component

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.obsalio.AdIdResult
import com.obsalio.InstallReferrerResult
import com.obsalio.LocationOperationResult
import com.obsalio.NMProviderComponent
import com.obsalio.ObsalioGeofence
import com.obsalio.ObsalioLogger
import com.obsalio.RemoteMessageResult
import com.obsalio.TokenResult
import com.obsalio.nmhms.NMLocationHelpers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * FCM implementation of NMProviderComponent: token from Firebase Messaging, ad id from Play
 * services, location on the platform's LocationManager.
 */
class FcmProviderComponent(var context: Context) : NMProviderComponent {

    companion object {
        /** A message counts as an Obsalio push only if its data map contains this key. */
        const val KEY_PUSH_DATA = "_nm"
    }

    /**
     * Built once, from the context given at construction. Assigning the public context property
     * later does not rebuild it, so location work keeps the original context.
     */
    private val locationHelper = NMLocationHelpers(context)

    /**
     * This is the provider value sent with the device token; ObsalioTest reads "google" back from
     * the stored device record.
     */
    override fun getProvider(): String = "google"

    /**
     * This constant is compiled into the Play services client library, so it reports that
     * library's version, not the version installed on the device.
     */
    override fun getMainServiceVersionNr(): Int = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE

    /**
     * The prefix ends at the id parameter, so a package name must be appended before it forms a
     * complete link.
     */
    override fun getMarketUrl(): String = "market://details?id="

    /**
     * The as? cast turns null or a non-FCM object into null, and == true maps that null to false
     * instead of throwing.
     */
    override fun isObsalioRemoteMsg(remoteMessage: Any?): Boolean =
        (remoteMessage as? RemoteMessage)?.data?.containsKey(KEY_PUSH_DATA) == true

    /** Play's install referrer library is not part of this app, so there is nothing to read. */
    override fun trackInstallReferrer(context: Context, preUrl: String?, preClickTime: String?, result: InstallReferrerResult) {
        result.onInstallReferrerReceived(null, null, "Install referrer is not supported with FCM.")
    }

    /** The default sender's token; senderId is not needed by Firebase. */
    override fun getDeviceToken(senderId: String, result: TokenResult) {
        // FirebaseMessaging.getInstance throws when no Firebase app is initialized in the process.
        // The catch reports that through the same error text the listener uses, so the caller
        // hears back either way.
        try {
            // Success alone is not enough; the result must also be non-null. A successful task
            // with a null token has no exception, so its error reads "Reason :: null".
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (task.isSuccessful && task.result != null) result.onTokenReceived(task.result, null)
                else result.onTokenReceived(null, "Cannot retrieve FCM token. Reason :: ${task.exception?.localizedMessage}")
            }
        } catch (e: Exception) {
            result.onTokenReceived(null, "Cannot retrieve FCM token. Reason :: ${e.localizedMessage}")
        }
    }

    override fun getBundleFromRemoteMsg(remoteMessage: Any?, result: RemoteMessageResult) {
        // A non-RemoteMessage argument, null included, is reported with a null sender and a null
        // bundle. The return only ends the method after that call.
        if (remoteMessage !is RemoteMessage) return result.onRemoteMessageParsed(null, null, "Remote message does not belong to FCM.")
        val bundle = Bundle()
        // Each data entry is copied as a string extra, including the KEY_PUSH_DATA entry itself.
        // Fields of the message outside its data map are not copied.
        remoteMessage.data.forEach { (key, value) -> bundle.putString(key, value) }
        // from is the message's sender field and can be null.
        result.onRemoteMessageParsed(remoteMessage.from, bundle, null)
    }

    /** Play services forbid the lookup on the main thread, so it runs on a worker. */
    override fun getAdId(context: Context, result: AdIdResult) {
        // A new scope is created for each call and is tied to no lifecycle, so the lookup runs to
        // the end even if the caller is gone. result is invoked on a Default worker thread.
        CoroutineScope(Dispatchers.Default).launch {
            try {
                val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
                // When the user has limited ad tracking, the id is withheld and an error is sent
                // instead.
                if (!info.isLimitAdTrackingEnabled) result.onAdIdReceived(info.id, null)
                else result.onAdIdReceived(null, "AdId cannot be retrieved! Reason :: Limit Ad Tracking is enabled.")
            } catch (e: Exception) {
                // This covers Play services being missing or in need of repair, and I/O failures
                // of the lookup. e.message can itself be null.
                result.onAdIdReceived(null, "AdId cannot be retrieved! Error :: ${e.message}")
            }
        }
    }

    /**
     * The geofence and location methods below pass their arguments straight to locationHelper and
     * return its result.
     */
    override fun handleGeofenceTransition(
        intent: Intent?,
        geofences: List<ObsalioGeofence>,
        logger: ObsalioLogger,
        locationOperationResult: LocationOperationResult
    ) = locationHelper.handleGeofenceTransition(intent, geofences, logger, locationOperationResult)

    override fun setActiveGeofenceLimit(activeGeofenceLimit: Int, logger: ObsalioLogger, locationOperationResult: LocationOperationResult) =
        locationHelper.setActiveGeofenceLimit(activeGeofenceLimit, logger, locationOperationResult)

    override fun retrieveLastLocationAndSave(locationOperationResult: LocationOperationResult) =
        locationHelper.retrieveLastLocationAndSave(locationOperationResult)

    /**
     * The context argument is used for this call only; locationHelper itself still holds the
     * constructor's context.
     */
    override fun performLocationOperations(
        context: Context,
        shouldUpdateGeofences: Boolean,
        configGeofenceList: List<ObsalioGeofence>,
        logger: ObsalioLogger,
        locationOperationResult: LocationOperationResult
    ) = locationHelper.performOperations(context, shouldUpdateGeofences, configGeofenceList, logger, locationOperationResult)

    /** Play's in-app review library is not part of this app. */
    override fun requestInAppReview(activity: Activity, logger: ObsalioLogger) {
        // Logs at info level and returns; nothing is shown to the user.
        logger.i("InApp Review not supported with FCM.")
    }
}
