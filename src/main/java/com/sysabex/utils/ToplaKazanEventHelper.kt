package com.sysabex.utils

import com.obsalio.ObsalioEvent

/** The push event sent when the user opens the "Topla Kazan" game; its fields are the attributes. */
class ToplaKazanEventHelper(val platform: String, val appVersion: String) : ObsalioEvent() {
    override fun eventCode() = "ToplaKazan"
}
