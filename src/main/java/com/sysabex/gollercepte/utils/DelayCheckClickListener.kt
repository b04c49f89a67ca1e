package com.sysabex.gollercepte.utils

import android.os.SystemClock
import android.view.View

/**
 * Passes a click on to listener unless it comes within INTERVAL ms of the last accepted one, so a
 * double tap opens a screen only once.
 */
class DelayCheckClickListener(private val listener: View.OnClickListener) : View.OnClickListener {

    private var lastClickTime = 0L

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < INTERVAL) return
        lastClickTime = now
        listener.onClick(v)
    }

    private companion object {
        const val INTERVAL = 800L
    }
}
