package com.obsalio

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.annotations.Expose

/**
 * A request to the Obsalio server: its @Expose fields are the JSON body, sent to path().
 * type names the request kind in the log.
 */
internal abstract class RequestBase(val type: Int) {
    /** 0 GET, 1 POST. */
    open fun getHttpMethod(): Int = 1

    abstract fun path(): String

    open fun getResponseClass(): Class<out ResponseBase> = ResponseBase::class.java
}

internal open class ResponseBase

internal class RequestRegisterToken(
    @Expose val token: String,
    @Expose val provider: String
) : RequestBase(1) {
    override fun path() = "/device/token"
}

internal class RequestSendEvent(event: ObsalioEvent) : RequestBase(2) {
    @Expose val code: String = event.eventCode()
    @Expose val attributes: JsonElement = Gson().toJsonTree(event)
    override fun path() = "/event/send"
}

internal class RequestUpdateUser(user: ObsalioUser) : RequestBase(4) {
    @Expose val user: JsonElement = Gson().toJsonTree(user)
    override fun path() = "/user/update"
}

internal class RequestPermission(
    @Expose val permission: Int,
    @Expose val granted: Boolean
) : RequestBase(5) {
    override fun path() = "/device/permission"
}
