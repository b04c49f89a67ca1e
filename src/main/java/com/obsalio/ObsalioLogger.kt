package com.obsalio

import android.util.Log

/**
 * The SDK's log. On by default for info; `setprop log.tag.Obsalio` turns it off.
 */
class ObsalioLogger {
    fun i(message: String) {
        if (loggingEnabled()) Log.i(TAG, message)
    }

    fun loggingEnabled(): Boolean = Log.isLoggable(TAG, Log.INFO)

    private companion object {
        const val TAG = "Obsalio"
    }
}
