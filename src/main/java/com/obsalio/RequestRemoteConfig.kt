/*
 * Describes the remote config request: Gson sends the rcv version, the path is /remote-config/get,
 * and the reply is read as ResponseRemoteConfig.
 */
package com.obsalio

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal class RequestRemoteConfig(@SerializedName("rcv") @Expose private val remoteConfigVersion: String): RequestBase(
    3
) {
    override fun getHttpMethod(): Int {
        return 1
    }

    override fun path(): String {
        return "/remote-config/get"
    }

    override fun getResponseClass(): Class<out ResponseBase> {
        return ResponseRemoteConfig::class.java
    }
}
