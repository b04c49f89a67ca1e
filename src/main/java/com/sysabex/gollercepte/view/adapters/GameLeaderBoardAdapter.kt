/*
 * Lists GameScore entries in list order, one row each, and hands each score to the row's data
 * binding.
 */
package com.sysabex.gollercepte.view.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltato.sysabexGollerCepte.databinding.GameLeaderBoardItemBinding
import com.sysabex.gaming.library.api.model.ws.response.GameScore

class GameLeaderBoardAdapter(var list: List<GameScore>) :
    RecyclerView.Adapter<GameLeaderBoardAdapter.MyHolder>() {
    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val binding = GameLeaderBoardItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent, false
        )
        return MyHolder(binding)
    }


    inner class MyHolder(private val binding: GameLeaderBoardItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Applies the binding at once, so a reused row shows the new score without waiting for the
         * next frame.
         */
        fun bind(it: GameScore) {
            binding.score = it
            binding.executePendingBindings()
        }
    }

}
