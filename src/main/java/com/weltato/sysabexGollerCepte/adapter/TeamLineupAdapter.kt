/*
 * Shows a team's squad as a table in a RecyclerView. Position 0 inflates a header layout and every
 * other position inflates a row layout. Both view types go through the same binding, so the first
 * array element fills the header, and the header layout needs every id that ItemHolder looks up.
 * reload swaps the whole array. Row backgrounds alternate light and dark, with rounded variants on
 * the final row.
 */
package com.weltato.sysabexGollerCepte.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.fonttextview.LatoBoldTextView
import com.weltato.sysabexGollerCepte.fonttextview.LatoRegularTextView
import com.weltato.sysabexGollerCepte.network.services.fixture.squadresponse.SquadPlayer
import com.sysabex.gollercepte.view.activities.startPlayerActivity
import com.sysabex.utils.getNewApiDrawable

class TeamLineupAdapter(private var players: Array<SquadPlayer>) :
    RecyclerView.Adapter<TeamLineupAdapter.ItemHolder>() {
    override fun getItemCount(): Int {
        return players.size
    }

    /**
     * Replaces the whole array and calls notifyDataSetChanged, so every visible row rebinds with
     * no diffing.
     */
    fun reload(players: Array<SquadPlayer>) {
        this.players = players
        notifyDataSetChanged()
    }

    /**
     * Looks up each cell once per inflated view. A layout missing any of these ids fails when its
     * holder is created.
     */
    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var number: LatoRegularTextView = view.findViewById(R.id.nd_lineup_no)
        internal var position: LatoRegularTextView = view.findViewById(R.id.nd_lineup_position)
        internal var age: LatoRegularTextView = view.findViewById(R.id.nd_lineup_age)
        internal var played: LatoRegularTextView = view.findViewById(R.id.nd_lineup_played)
        internal var lineup: LatoRegularTextView = view.findViewById(R.id.nd_lineup_linedup)
        internal var goal: LatoRegularTextView = view.findViewById(R.id.nd_lineup_goal)
        internal var yellowCard: LatoRegularTextView = view.findViewById(R.id.nd_lineup_yellow_card)
        internal var redCard: LatoRegularTextView = view.findViewById(R.id.nd_lineup_red_card)
        internal var rowLayout: LinearLayout = view.findViewById(R.id.nd_lineup_rowlay)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val holder: ItemHolder = if (viewType == 1) {
            ItemHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.nd_lineup_row, parent, false)
            )
        } else {
            ItemHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.nd_lineup_header, parent, false)
            )
        }
        return holder
    }

    // The first row is the header
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) 0 else 1
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        // Index 0 is bound here too, so the first player's fields go into the header row.
        val player: SquadPlayer = players[position]
        holder.number.text = player.playerNumber
        holder.rowLayout.findViewById<LatoBoldTextView>(R.id.nd_lineup_player).text =
            player.playerName
        holder.age.text = player.age
        holder.position.text = player.positionDesc
        holder.played.text = player.matchCount.toString()
        holder.lineup.text = player.lineup.toString()
        holder.goal.text = player.goalCount.toString()
        holder.yellowCard.text = player.yellowCard.toString()
        holder.redCard.text = player.redCard.toString()

        // The tap target is set on every position, including the header.
        holder.rowLayout.startPlayerActivity(player.playerId,"Maç Detay/Analiz/Kadro/Futbolcu Detay" )

        val context = holder.rowLayout.context
        // Even positions use the light background and odd positions the dark one. The final
        // position uses the matching last-item drawable. For example, with five players, positions
        // 0 and 2 are light, 1 and 3 are dark, and 4 uses last_item_bg_light.
        if (position != players.size - 1 ) {
            if (position % 2 == 0) {
                holder.rowLayout.background = context.getNewApiDrawable(R.drawable.bg_rectangle)
            } else {
                holder.rowLayout.background = context.getNewApiDrawable(R.drawable.nd_standing_item_bg_dark)
            }
        } else {
            if (position % 2 == 0) {
                holder.rowLayout.background = context.getNewApiDrawable(R.drawable.last_item_bg_light)
            } else {
                holder.rowLayout.background = context.getNewApiDrawable(R.drawable.last_item_bg_dark)
            }
        }
    }
}
