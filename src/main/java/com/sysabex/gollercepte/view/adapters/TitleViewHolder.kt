/*
 * Shows a title row, and ignores any RecyclerViewItemData that is not the nested TitleData wrapper
 * around a string.
 */
package com.sysabex.gollercepte.view.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obsalio.nmfcm.R
import com.sysabex.gollercepte.interfaces.RecyclerViewItemData

class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)

    fun bindTo(data: RecyclerViewItemData) {
        if (data !is TitleData) return
        tvTitle.text = data.title
    }

    class TitleData(val title: String): RecyclerViewItemData
}
