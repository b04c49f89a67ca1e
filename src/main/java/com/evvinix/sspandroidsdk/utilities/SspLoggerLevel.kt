/*
 * Logging thresholds. SspLogger checks logLevel against ranges starting at 1, so NONE(0) never
 * logs.
 */
package com.evvinix.sspandroidsdk.utilities

enum class SspLoggerLevel(val logLevel: Int) {
    NONE(0),
    DEBUG(1),
    WARNING(2),
    ERROR(3)
}
