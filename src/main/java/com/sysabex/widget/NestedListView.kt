package com.sysabex.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

/**
 * A ListView that shows all its rows at full height, for use inside a scrolling parent.
 */
class NestedListView(context: Context, attrs: AttributeSet?) : ListView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
    }
}
