/*
 * Records where each gesture went down and, once it has moved sideways past the touch slop, stops
 * intercepting for the rest of that gesture so children can scroll.
 */
package com.sysabex.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlin.math.abs

/**
 * A SwipeRefreshLayout that leaves mostly horizontal drags to its children (horizontal lists,
 * pagers) instead of starting a refresh.
 */
class CustomSwipeToRefresh(context: Context, attrs: AttributeSet?) : SwipeRefreshLayout(context, attrs) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var horizontal = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                horizontal = false
            }
            // With a slop of 8, a move from x 100 to 109 marks the gesture horizontal; the flag
            // holds even if it later turns vertical, until the next down.
            MotionEvent.ACTION_MOVE -> if (horizontal || abs(ev.x - downX) > touchSlop) {
                horizontal = true
                return false
            }
        }
        // Other actions, and moves still within the slop, get the normal refresh handling.
        return super.onInterceptTouchEvent(ev)
    }
}
