/*
 * Device queries for the ad code: whether a network is available, whether a permission is held,
 * and the screen size in pixels. isNetworkAvailable checks isPermissionGranted first and only then
 * asks the connectivity service for its active network.
 */
package com.evvinix.sspandroidsdk.utilities

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.net.ConnectivityManager

object DeviceUtils {
    /**
     * Without ACCESS_NETWORK_STATE the state cannot be read, so the network counts as available.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        if (!isPermissionGranted(context, Manifest.permission.ACCESS_NETWORK_STATE)) return true
        val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.activeNetworkInfo
        // No active network, or one that is not connected, counts as offline.
        return info != null && info.isConnected
    }

    /**
     * A null context gives false, because null never equals PERMISSION_GRANTED.
     */
    fun isPermissionGranted(context: Context?, permission: String): Boolean =
        context?.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    // Screen size in pixels.
    fun getDeviceDimensions(context: Context): Point =
        context.resources.displayMetrics.let { Point(it.widthPixels, it.heightPixels) }
}
