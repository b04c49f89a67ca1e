package com.sysabex.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.sysabex.gollercepte1903.R

/**
 * One betting odd: its title (attribute oddTitle, e.g. "MS 1") above its value. The value shows
 * "-" until setValue gives one.
 */
class OddBox(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val title = TextView(context)
    private val value = TextView(context).apply {
        setTypeface(typeface, Typeface.BOLD)
        text = "-"
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        context.obtainStyledAttributes(attrs, R.styleable.OddBox).apply {
            title.text = getString(R.styleable.OddBox_oddTitle)
            recycle()
        }
        addView(title)
        addView(value)
    }

    fun setValue(odd: String?) {
        value.text = if (odd.isNullOrEmpty()) "-" else odd
    }
}
