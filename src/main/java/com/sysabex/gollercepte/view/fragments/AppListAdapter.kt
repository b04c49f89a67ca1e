/*
 * Keeps the current list of quiz applications and leaves each card's view and binding to the
 * fragment's inner Holder, which is built from the fragment instance passed in.
 */
package com.sysabex.gollercepte.view.fragments

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sysabex.gaming.library.api.model.api.response.QuizApplication
import com.weltato.sysabexGollerCepte.databinding.ItemGameSelectionBinding

/**
 * The game cards of the select screen.
 */
class AppListAdapter(private val fragment: GameSelectFragment) : RecyclerView.Adapter<GameSelectFragment.Holder>() {

    private var list: List<QuizApplication> = emptyList()

    @SuppressLint("NotifyDataSetChanged")
    fun update(list: List<QuizApplication>) {
        // The given list is kept as it is and every row is redrawn; the annotation quiets the lint
        // check on this full refresh.
        this.list = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        fragment.Holder(ItemGameSelectionBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: GameSelectFragment.Holder, position: Int) = holder.bind(list[position])
}
