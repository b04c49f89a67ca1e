/*
 * Builds RecyclerView holders for an empty-list row. createWithText inflates the no_data layout
 * and writes the given description and title into it. NoData is an item type with no fields that
 * list data can hold to stand for that row.
 */
package com.sysabex.gollercepte

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.weltato.sysabexGollerCepte.fonttextview.LatoBoldTextView
import com.sysabex.gollercepte.interfaces.RecyclerViewItemData
import com.sysabex.gollercepte1903.R
import com.sysabex.utils.getInflater

data class PlaceHolder(val view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        fun createWithText(
            parent: ViewGroup,
            str: String,
            title: String
        ): PlaceHolder =
            PlaceHolder(parent.getInflater().inflate(R.layout.no_data, parent, false)).apply {
                itemView.findViewById<AppCompatTextView>(com.weltato.sysabexGollerCepte.R.id.desc).text = str
                itemView.findViewById<LatoBoldTextView>(com.weltato.sysabexGollerCepte.R.id.title_tv).text = title
            }
    }

    class NoData : RecyclerViewItemData

}
