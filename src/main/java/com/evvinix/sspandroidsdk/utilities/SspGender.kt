/*
 * Gender codes. The constructor argument is not stored, so the codes are read through the gender
 * extension.
 */
package com.evvinix.sspandroidsdk.utilities

enum class SspGender(gender: String) {
    Female("F") ,
    Male("M"),
    Unknown("")
}
