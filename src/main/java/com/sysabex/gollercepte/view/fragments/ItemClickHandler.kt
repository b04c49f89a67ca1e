package com.sysabex.gollercepte.view.fragments

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sysabex.gollercepte1903.R

/**
 * A tap on a game card of the select screen brings that card to the middle, which selects its
 * game.
 */
class ItemClickHandler(private val fragment: GameSelectFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.rv)
        list.smoothScrollToPosition(list.getChildAdapterPosition(v))
    }
}
