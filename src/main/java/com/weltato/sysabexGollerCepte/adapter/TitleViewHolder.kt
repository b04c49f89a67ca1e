package com.weltato.sysabexGollerCepte.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obsalio.nmfcm.R
import com.sysabex.gollercepte.interfaces.RecyclerViewItemData

/**
 * Shows a single title. bindTo ignores any item that is not TitleData, so a reused holder keeps
 * its previous text in that case.
 */
class TitleViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    private val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)

    fun bindTo(data: RecyclerViewItemData) {
        if (data !is TitleData) return
        tvTitle.text = data.title
    }

    class TitleData(val title: String) : RecyclerViewItemData
}
