package com.obsalio

import android.location.Location
import android.os.Bundle

/** Each provider call reports once, with either a value or an error text. */
fun interface TokenResult {
    fun onTokenReceived(token: String?, error: String?)
}

fun interface RemoteMessageResult {
    fun onRemoteMessageParsed(from: String?, data: Bundle?, error: String?)
}

fun interface AdIdResult {
    fun onAdIdReceived(adId: String?, error: String?)
}

fun interface InstallReferrerResult {
    fun onInstallReferrerReceived(referrerUrl: String?, clickTime: String?, error: String?)
}

/** location: the last known one; geofences: those selected or triggered. */
fun interface LocationOperationResult {
    fun onLocationOperationCompleted(location: Location?, geofences: List<ObsalioGeofence>?, error: String?)
}

class ObsalioGeofence(val id: String, val latitude: Double, val longitude: Double, val radius: Float)
