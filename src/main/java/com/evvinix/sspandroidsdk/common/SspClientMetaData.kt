/*
 * Carries optional targeting details about the client as read-only nullable values built through a
 * chained builder. Each builder setter writes one field and returns that same builder, and build
 * copies the builder's current values into a new instance.
 */
package com.evvinix.sspandroidsdk.common

import com.evvinix.sspandroidsdk.utilities.IABCategory
import com.evvinix.sspandroidsdk.utilities.SspGender

class SspClientMetaData(
    val yob: Long?,             //yearOfBirth
    val sspGender: SspGender?,
    val cat: IABCategory?,
    val subCat: IABCategory.IABSubCategory?,
    val lt: Long?, //lat
    val ln: Long?, //lng
    val app_v: String?, //versioName
    val customPageURL: String? = null,
    val referrer: String? = null
    ) {

    /**
     * Every field starts null, so an uncalled setter leaves that property null; build reads the
     * fields when called, so one builder can yield several instances.
     */
    data class Builder(var yob : Long? = null,
                       var sspGender: SspGender? = null,
                       var cat: IABCategory? = null,
                       var subCat: IABCategory.IABSubCategory? = null,
                       var lt: Long? = null, //lat
                       var ln: Long? = null, //lng
                       var app_v: String? = null, //versioName
                       var customPageURL: String? = null,
                       var referrer: String? = null )
    {
        fun appVersion(app_v: String) = apply { this.app_v = app_v }
        /**
         * Stores the given Long into yob unchanged, with no date conversion.
         */
        fun birthDateAsLong(yob: Long) = apply { this.yob = yob }
        fun gender(sspGender: SspGender) = apply { this.sspGender = sspGender }

        fun iabCategory(iabCategory: IABCategory) = apply { this.cat = iabCategory }
        fun iabSubCategory(iabSubCategory: IABCategory.IABSubCategory) =
            apply { this.subCat = iabSubCategory }
        fun latitude(latitude: Long) =
            apply { this.lt = latitude }

        fun longitude(longitude: Long) =
            apply { this.ln = longitude }

        fun setCustomPageURL(customPageURL: String) = apply { this.customPageURL = customPageURL }
        fun setReferrer(referrer: String) = apply { this.referrer = referrer }

        /**
         * Arguments are positional in constructor order; swapping lt and ln would still compile
         * but mix up the coordinates.
         */
        fun build() = SspClientMetaData(yob,sspGender,cat,subCat,lt,ln, app_v, customPageURL, referrer)

    }


}
