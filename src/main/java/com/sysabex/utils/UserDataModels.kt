package com.sysabex.utils

/** A static text of the app (common/get-sttc-text/{type}). */
data class ContentTextResponse(val content: String?)

/** The body of pta/list: the device's advertising id. */
data class DeviceData(val deviceId: String)
