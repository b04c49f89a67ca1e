/*
 * Keeps the platform's proximity alerts in step with a configured geofence list, and reports every
 * step through a LocationOperationResult whose third argument carries an error text.
 * performOperations and retrieveLastLocationAndSave both go through withLocation, which picks a
 * fix before any geofence work starts. performOperations then ranks the geofences by distance to
 * that fix, removes the alerts named in registered and adds the new ones. The ids in registered
 * are what link one update to the next. setActiveGeofenceLimit only affects the following update.
 */
package com.obsalio.nmhms

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Build
import com.obsalio.LocationOperationResult
import com.obsalio.ObsalioGeofence
import com.obsalio.ObsalioLogger

/**
 * Geofencing on the platform's LocationManager: the geofences nearest to the last known location,
 * up to the active limit, become proximity alerts. Their broadcasts (ACTION_GEOFENCE, the geofence
 * id in EXTRA_GEOFENCE_ID) are read by handleGeofenceTransition. Needs a location permission; a
 * missing one is reported as an error.
 */
@SuppressLint("MissingPermission")
internal class NMLocationHelpers(private val context: Context) {
    /**
     * Shared by alertIntent, which builds the broadcasts, and handleGeofenceTransition, which
     * reads them back.
     */
    companion object {
        const val ACTION_GEOFENCE = "com.obsalio.action.GEOFENCE"
        const val EXTRA_GEOFENCE_ID = "obsalio_geofence_id"
    }

    /**
     * The most alerts one update adds. Zero registers none, and a negative value makes take throw.
     */
    private var activeGeofenceLimit = 100
    /**
     * The ids of the alerts added by the last update, kept so the next update can remove exactly
     * those.
     */
    private var registered = emptyList<String>()
    private val locationManager get() = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    fun setActiveGeofenceLimit(activeGeofenceLimit: Int, logger: ObsalioLogger, result: LocationOperationResult) {
        // No alerts are re-registered here. The new limit applies from the next performOperations.
        this.activeGeofenceLimit = activeGeofenceLimit
        logger.i("Active geofence limit is $activeGeofenceLimit.")
        result.onLocationOperationCompleted(null, null, null)
    }

    fun retrieveLastLocationAndSave(result: LocationOperationResult) = withLocation(result) {
        // Only the location goes back. No geofences and no error.
        result.onLocationOperationCompleted(it, null, null)
    }

    fun performOperations(
        context: Context,
        shouldUpdateGeofences: Boolean,
        configGeofenceList: List<ObsalioGeofence>,
        logger: ObsalioLogger,
        result: LocationOperationResult
    ) {
        // Completes with all nulls, and without reading a location, when no update is asked for.
        if (!shouldUpdateGeofences) return result.onLocationOperationCompleted(null, null, null)
        withLocation(result) { location ->
            val nearest = configGeofenceList.sortedBy { distance(location, it) }.take(activeGeofenceLimit)
            // alertIntent rebuilds an equal PendingIntent from the id's hash and the action, so
            // the old alert can be found and removed without the original object.
            registered.forEach { locationManager.removeProximityAlert(alertIntent(context, it)) }
            // An expiration of -1 keeps the alert until it is removed. For example, with 150
            // geofences and a limit of 100, the 100 nearest are added.
            nearest.forEach { locationManager.addProximityAlert(it.latitude, it.longitude, it.radius, -1, alertIntent(context, it.id)) }
            // Set only after every add has returned, so a throw part-way leaves the previous id
            // list in place.
            registered = nearest.map { it.id }
            logger.i("${nearest.size} geofences are active.")
            result.onLocationOperationCompleted(location, nearest, null)
        }
    }

    fun handleGeofenceTransition(
        intent: Intent?,
        geofences: List<ObsalioGeofence>,
        logger: ObsalioLogger,
        result: LocationOperationResult
    ) {
        val id = intent?.getStringExtra(EXTRA_GEOFENCE_ID)
        // Keeps every geofence with that id, duplicates included. The list is empty when the
        // intent lacks the extra or names an unknown id.
        val triggered = geofences.filter { it.id == id }
        if (triggered.isEmpty()) return result.onLocationOperationCompleted(null, null, "No known geofence in the transition.")
        // Without KEY_PROXIMITY_ENTERING the transition is logged as an exit.
        val entering = intent!!.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false)
        logger.i("Geofence $id ${if (entering) "entered" else "exited"}.")
        result.onLocationOperationCompleted(null, triggered, null)
    }

    /** The newest last-known fix of the enabled providers. */
    private fun withLocation(result: LocationOperationResult, block: (Location) -> Unit) {
        try {
            // Providers without a fix drop out. If gps has a fix at time 1000 and network one at
            // time 2000, the network fix is used.
            val location = locationManager.getProviders(true).mapNotNull { locationManager.getLastKnownLocation(it) }
                .maxByOrNull { it.time }
            if (location == null) result.onLocationOperationCompleted(null, null, "Last location is not available.")
            else block(location)
        } catch (e: SecurityException) {
            // The block runs inside this try, so a SecurityException from registering alerts is
            // also reported here as a missing permission.
            result.onLocationOperationCompleted(null, null, "Location permission is missing. Reason :: ${e.message}")
        }
    }

    private fun distance(location: Location, geofence: ObsalioGeofence): Float {
        val out = FloatArray(1)
        // Writes the distance in metres into out[0]. Because the ranking sorts ascending, ties
        // keep their order in the configured list.
        Location.distanceBetween(location.latitude, location.longitude, geofence.latitude, geofence.longitude, out)
        return out[0]
    }

    /** Mutable on API 31+, so the system can add KEY_PROXIMITY_ENTERING. */
    private fun alertIntent(context: Context, id: String): PendingIntent = PendingIntent.getBroadcast(
        context, id.hashCode(),
        Intent(ACTION_GEOFENCE).setPackage(context.packageName).putExtra(EXTRA_GEOFENCE_ID, id),
        PendingIntent.FLAG_UPDATE_CURRENT or (if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE else 0)
    )
}
