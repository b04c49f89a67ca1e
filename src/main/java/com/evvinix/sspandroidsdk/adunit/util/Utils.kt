package com.evvinix.sspandroidsdk.adunit.util

import java.util.concurrent.atomic.AtomicLong

object Utils {
    private val nextId = AtomicLong(1)

    // Process-wide increasing id, e.g. to tie broadcasts to the ad that sent them.
    fun generateUniqueId(): Long = nextId.getAndIncrement()
}
