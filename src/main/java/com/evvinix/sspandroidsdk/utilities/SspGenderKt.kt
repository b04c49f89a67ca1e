/*
 * Maps each gender to its one-letter code, or an empty string for Unknown.
 */
package com.evvinix.sspandroidsdk.utilities

val SspGender.gender: String
    get() = when (this) {
        SspGender.Female -> "F"
        SspGender.Male -> "M"
        SspGender.Unknown -> ""
    }

/**
 * The property's getter already compiles to a static getGender(SspGender), so this function needs
 * another JVM name.
 */
@JvmName("genderOf") fun getGender(sspGender: SspGender) = sspGender.gender
