package com.obsalio

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * A push provider (FCM, HMS) as Obsalio uses it: token, push parsing, ad id, install referrer,
 * location and in-app review.
 */
interface NMProviderComponent {
    /** Provider name sent with the token, e.g. "google" or "huawei". */
    fun getProvider(): String

    fun getMainServiceVersionNr(): Int

    /** Store page prefix; the package name is appended. */
    fun getMarketUrl(): String

    fun isObsalioRemoteMsg(remoteMessage: Any?): Boolean

    fun trackInstallReferrer(context: Context, preUrl: String?, preClickTime: String?, result: InstallReferrerResult)

    fun getDeviceToken(senderId: String, result: TokenResult)

    fun getBundleFromRemoteMsg(remoteMessage: Any?, result: RemoteMessageResult)

    fun getAdId(context: Context, result: AdIdResult)

    fun handleGeofenceTransition(
        intent: Intent?,
        geofences: List<ObsalioGeofence>,
        logger: ObsalioLogger,
        locationOperationResult: LocationOperationResult
    )

    fun setActiveGeofenceLimit(activeGeofenceLimit: Int, logger: ObsalioLogger, locationOperationResult: LocationOperationResult)

    fun retrieveLastLocationAndSave(locationOperationResult: LocationOperationResult)

    fun performLocationOperations(
        context: Context,
        shouldUpdateGeofences: Boolean,
        configGeofenceList: List<ObsalioGeofence>,
        logger: ObsalioLogger,
        locationOperationResult: LocationOperationResult
    )

    fun requestInAppReview(activity: Activity, logger: ObsalioLogger)
}
