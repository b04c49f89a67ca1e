/*
 * A frame whose close button starts hidden: setCloseVisible shows or hides it, and a tap runs the
 * listener given to setOnCloseListener, if there is one. The button is added in init, ahead of any
 * content, so an elevation of 1 keeps it drawn above children added later.
 */
package com.evvinix.sspandroidsdk.adunit.util

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton

/**
 * Full-size frame with a close button in the top right corner, kept above the content.
 */
class CloseableLayout(context: Context) : FrameLayout(context) {
    private var onClose: (() -> Unit)? = null
    private val closeButton = ImageButton(context).apply {
        setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        setBackgroundColor(0)
        elevation = 1f
        visibility = View.GONE
        setOnClickListener { onClose?.invoke() }
    }

    init {
        addView(closeButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
    }

    fun setOnCloseListener(listener: () -> Unit) {
        onClose = listener
    }

    fun setCloseVisible(visible: Boolean) {
        closeButton.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
