package com.sysabex.utils

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent

/** Sends the Adjust events it is given; an event is tracked under its type's name in lower case. */
object AdjustEventHelper {

    enum class AdjustEventType {
        PURCHASE_3_EXTRA_RIGHT,
        PURCHASE_1_EXTRA_RIGHT
    }

    fun sendEvent(type: AdjustEventType) = Adjust.trackEvent(AdjustEvent(type.name.lowercase()))
}
