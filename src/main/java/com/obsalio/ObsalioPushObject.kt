package com.obsalio

import com.google.gson.JsonObject

/**
 * A push as the "_nm" data entry describes it (Gson-mapped).
 */
class ObsalioPushObject {
    val pushId: Long? = null
    val pushStyle: PushStyle = PushStyle()
    /** The sender's own keys (category, id, url ...). */
    val customJson: JsonObject = JsonObject()
    /** 1 once read. */
    var inboxStatus: Int = 0
    /** Shown in-app instead of as a notification when popups are enabled and the app is in front. */
    val popup: Boolean = false

    class PushStyle {
        val contentTitle: String? = null
        val contentText: String? = null
    }
}

class ObsalioCarouselObject

class ObsalioInAppMessage(val title: String?, val text: String?)
