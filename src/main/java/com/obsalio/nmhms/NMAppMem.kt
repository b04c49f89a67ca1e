/*
 * Persists one boolean flag in a private-mode preferences file. True is stored under the key, and
 * false is stored by removing the key, so a read of an absent key falls back to false.
 */
package com.obsalio.nmhms

import android.content.Context
import android.content.SharedPreferences

class NMAppMem(context: Context) {

    var pref: SharedPreferences = context.getSharedPreferences("YourCustomNamedPreference", 0)

    companion object {
        const val KEY_HAS_CONTROLLER_GEOFENCE = "a1"
    }

    private fun removeData(key: String) {
        pref.edit().apply {
            remove(key)
            apply()
        }
    }

    private fun saveData(key: String, value: Any?) {
        pref.edit().apply {
            // A value of any other type, including null, matches no branch, so apply() commits an
            // empty edit and writes nothing.
            when (value) {
                is String -> putString(key, value)
                is Boolean -> putBoolean(key, value)
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is Float -> putFloat(key, value)
            }
            apply()
        }
    }

    fun putHasControllerGeofence(hasControllerGeofence: Boolean) {
        if (hasControllerGeofence)
            saveData(KEY_HAS_CONTROLLER_GEOFENCE, true)
        else
            removeData(KEY_HAS_CONTROLLER_GEOFENCE)
    }

    fun getHasControllerGeofence(): Boolean {
        return pref.getBoolean(KEY_HAS_CONTROLLER_GEOFENCE, false)
    }
}
