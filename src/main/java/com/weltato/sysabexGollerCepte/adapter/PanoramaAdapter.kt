/*
 * Shows a ranked list of players in a RecyclerView. Each row's rank is its list position plus one,
 * so rank follows the order of items exactly as given. Each row also shows the name, the match
 * count and either the goal count or the assist count. Tapping a row opens that player's detail
 * screen.
 */
package com.weltato.sysabexGollerCepte.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.fonttextview.LatoBoldTextView
import com.weltato.sysabexGollerCepte.fonttextview.LatoRegularTextView
import com.weltato.sysabexGollerCepte.network.services.fixture.panoramaresponse.LeadershipPlayerResponse
import com.weltato.sysabexGollerCepte.utils.Validate
import com.sysabex.gollercepte.view.activities.startPlayerActivity

class PanoramaAdapter(private val items: List<LeadershipPlayerResponse>) : RecyclerView.Adapter<PanoramaAdapter.ItemHolder>() {


    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: LeadershipPlayerResponse, position: Int) {
            itemView.findViewById<LatoBoldTextView>(R.id.panorama_item_rate).text = (position+1).toString()
            itemView.findViewById<LatoBoldTextView>(R.id.panorama_item_player).text = item.name
            itemView.findViewById<LatoRegularTextView>(R.id.panorama_item_match).text = item.matchCount.toString()
            // Uses the goal count when Validate.isNullOrEmpty reports it as non-empty, and
            // otherwise falls back to the assist count. The empty-string prefix turns whichever
            // value is chosen into text.
            itemView.findViewById<LatoRegularTextView>(R.id.panorama_item_goal_asist).text =
                "" + (if (!Validate.isNullOrEmpty(item.goalCount)) item.goalCount else item.assistCount)
            // The tap target is set on every bind, so a recycled row always opens the player it
            // currently shows rather than the one it was first bound to.
            itemView.startPlayerActivity(
                item.id,
                "Panorama/Futbolcu Detay"
            )

        }
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        return ItemHolder(
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.panorama_row,
                    parent,
                    false
                )
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: PanoramaAdapter.ItemHolder, position: Int) {
        val item = items[position]
        holder.bind(item, position)
    }


}
