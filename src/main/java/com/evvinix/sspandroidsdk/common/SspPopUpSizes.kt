/*
 * Three pop-up size choices, each with a fixed integer value.
 */
package com.evvinix.sspandroidsdk.common

enum class SspPopUpSizes(val value: Int) {
    SMALL(0),
    MEDIUM(1),
    BIG(2)
}
