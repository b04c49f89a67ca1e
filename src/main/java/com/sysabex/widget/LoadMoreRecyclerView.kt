package com.sysabex.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView that asks its listener for the next page once the last rows come into view. It
 * asks once per page: again only after onLoadMoreComplete and only if rows were added since the
 * last request, so an empty page ends paging until resetPrevItem.
 */
class LoadMoreRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    fun interface OnLoadMoreListener {
        fun onLoadMore()
    }

    private var listener: OnLoadMoreListener? = null
    private var loading = false
    private var prevItem = 0

    fun setOnLoadMoreListener(listener: OnLoadMoreListener?) {
        this.listener = listener
    }

    fun onLoadMoreComplete() {
        loading = false
    }

    /** Starts paging over, e.g. after a pull to refresh. */
    fun resetPrevItem() {
        prevItem = 0
        loading = false
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        val lm = layoutManager as? LinearLayoutManager ?: return
        val total = lm.itemCount
        if (loading || total <= prevItem || lm.findLastVisibleItemPosition() < total - VISIBLE_THRESHOLD) return
        loading = true
        prevItem = total
        listener?.onLoadMore()
    }

    private companion object {
        const val VISIBLE_THRESHOLD = 2
    }
}
