/*
 * Gson target for the remote config reply, holding entries keyed by string under data, plus
 * optional A/B test and option ids.
 */
package com.obsalio

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal open class ResponseRemoteConfig  : ResponseBase() {

    @SerializedName("data")
    @Expose
    val data: HashMap<String, RemoteConfigEntry> = HashMap()

    @SerializedName("abTestId")
    @Expose
    var abTestId: Int? = null
        /**
         * The setter is private, so outside code can read the id but only Gson fills it.
         */
        private set

    @SerializedName("abTestOptionId")
    @Expose
    var abTestOptionId: Int? = null
        private set
}
