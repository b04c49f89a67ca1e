package com.weltato.sysabexGollerCepte.fragment

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Adds space (negative values pull the next row up) below the one row at position.
 */
class VerticalSpaceSingleItemDecorator(private val space: Int, private val position: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) == position) outRect.bottom = space
    }
}
