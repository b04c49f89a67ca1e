/*
 * Gives each pop-up size a pixel width, a height and a device label: SMALL is 320x480 and MEDIUM
 * is 640x960 for phones, while BIG is 800x600 for tablets. JvmName sets the Java class name for
 * these members.
 */
@file:JvmName("SspPopUpSizesKt")

package com.evvinix.sspandroidsdk.common

internal val SspPopUpSizes.width: Int
    get() = when (this) {
        SspPopUpSizes.SMALL -> 320
        SspPopUpSizes.MEDIUM -> 640
        SspPopUpSizes.BIG -> 800
    }

internal val SspPopUpSizes.height: Int
    get() = when (this) {
        SspPopUpSizes.SMALL -> 480
        SspPopUpSizes.MEDIUM -> 960
        SspPopUpSizes.BIG -> 600
    }

internal val SspPopUpSizes.description: String
    get() = when (this) {
        SspPopUpSizes.SMALL, SspPopUpSizes.MEDIUM -> "phones"
        SspPopUpSizes.BIG -> "tablet"
    }
