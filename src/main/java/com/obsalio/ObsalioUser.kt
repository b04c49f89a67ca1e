package com.obsalio

/**
 * The user sent with Obsalio.updateUser; an app subclass adds its own attributes, which go along
 * as fields.
 */
open class ObsalioUser {
    private var userId: String? = null

    fun setUserId(userId: String?) {
        this.userId = userId
    }
}

/**
 * An event sent with Obsalio.sendEvent; a subclass names it and its fields are the attributes.
 */
abstract class ObsalioEvent {
    abstract fun eventCode(): String
}
