package com.sysabex.gollercepte.view.adapters

import androidx.recyclerview.widget.RecyclerView
import com.sysabex.gollercepte.interfaces.RecyclerViewItemData

/**
 * A RecyclerView adapter over a list of mixed row data; subclasses pick holders by row type.
 */
abstract class BaseRVAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val items = ArrayList<RecyclerViewItemData>()

    fun getItemData(position: Int): RecyclerViewItemData = items[position]

    override fun getItemCount(): Int = items.size
}
