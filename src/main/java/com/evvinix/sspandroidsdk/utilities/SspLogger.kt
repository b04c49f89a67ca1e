/*
 * Writes debug, warning and error messages under the SSP-SDK tag, each gated on the level the
 * logger was built with; NONE silences them all. The companion object is a SingletonHolder over
 * the constructor, with the level as its argument.
 */
package com.evvinix.sspandroidsdk.utilities

import android.util.Log

import com.evvinix.sspandroidsdk.adunit.util.SingletonHolder

class SspLogger(val sspLoggerLevel: SspLoggerLevel = SspLoggerLevel.NONE) {

    companion object : SingletonHolder<SspLogger, SspLoggerLevel>(::SspLogger) {
        const val SSP_LOG_TAG = "SSP-SDK"

        internal const val DEVICE_ORIENTATION_UNKNOWN = "u"
        internal const val DEVICE_ORIENTATION_PORTRAIT = "p"
        internal const val DEVICE_ORIENTATION_LANDSCAPE = "l"
        internal const val DEVICE_ORIENTATION_SQUARE = "s"
    }

    fun d(message: String) {
        // valueOf(name) returns the same constant, so this tests logLevel in 1..1, and only DEBUG
        // prints debug messages.
        if (SspLoggerLevel.valueOf(this.sspLoggerLevel.name).logLevel in 1..SspLoggerLevel.valueOf(SspLoggerLevel.DEBUG.name).logLevel) {
            Log.d(SSP_LOG_TAG, message)
        }
    }

    /**
     * Printed at every configured level except NONE (0).
     */
    fun e(message: String) {
        if (SspLoggerLevel.valueOf(this.sspLoggerLevel.name).logLevel in 1..SspLoggerLevel.valueOf(SspLoggerLevel.ERROR.name).logLevel) {
            Log.e(SSP_LOG_TAG, message)
        }
    }

    /**
     * Printed when the configured level is DEBUG or WARNING. With ERROR (3) or NONE (0) nothing
     * prints.
     */
    fun w(message: String) {
        if (SspLoggerLevel.valueOf(this.sspLoggerLevel.name).logLevel in 1..SspLoggerLevel.valueOf(SspLoggerLevel.WARNING.name).logLevel) {
            Log.w(SSP_LOG_TAG, message)
        }
    }
}
