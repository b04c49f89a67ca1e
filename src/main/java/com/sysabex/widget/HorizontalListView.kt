package com.sysabex.widget

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ListAdapter

/**
 * Lays out the rows of a ListAdapter side by side in a horizontal scroll, rebuilding them whenever
 * the adapter reports a change. Meant for short lists.
 */
class HorizontalListView(context: Context, attrs: AttributeSet?) : HorizontalScrollView(context, attrs) {

    private val row = LinearLayout(context).also { addView(it) }

    private val observer = object : DataSetObserver() {
        override fun onChanged() = fill()
        override fun onInvalidated() = fill()
    }

    var adapter: ListAdapter? = null
        set(value) {
            field?.unregisterDataSetObserver(observer)
            field = value
            value?.registerDataSetObserver(observer)
            fill()
        }

    private fun fill() {
        row.removeAllViews()
        val a = adapter ?: return
        for (i in 0 until a.count) row.addView(a.getView(i, null, row))
    }
}
