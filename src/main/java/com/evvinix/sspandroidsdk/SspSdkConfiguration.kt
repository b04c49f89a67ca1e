/*
 * Holds the SDK's inventory id and log level. The nested Builder's setters return the same Builder
 * so calls can be chained, and build() passes the collected values to the private constructor.
 */
package com.evvinix.sspandroidsdk

import com.evvinix.sspandroidsdk.utilities.SspLoggerLevel

class SspSdkConfiguration private constructor(
    val inventoryId: String? = null,
    val logLevel: SspLoggerLevel = SspLoggerLevel.NONE
) {

    data class Builder(
        var i_id: String? = null,
        var logLevel: SspLoggerLevel = SspLoggerLevel.NONE
    ) {
        fun setInventoryId(i_id: String): Builder {
            this.i_id = i_id
            return this
        }

        fun setSspLogLevel(logLevel: SspLoggerLevel): Builder {
            this.logLevel = logLevel
            return this
        }

        fun build() = SspSdkConfiguration(i_id, logLevel)
    }

    fun isInventoryIdAvailable(): Boolean {
        return !(inventoryId.isNullOrEmpty())
    }

    /**
     * Reads nothing from this configuration and only tests the argument it is given, so an empty
     * id counts as unavailable, the same as null.
     */
    fun isAdUnitIdAvailable(adUnitId: String?): Boolean {
        return !(adUnitId.isNullOrEmpty())
    }

}
