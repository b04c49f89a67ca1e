/*
 * Fills a RecyclerView with a standings table: a header row, one row per NStanding, a footer row,
 * then one description row per ColorMap. getItemViewType maps each position to one of four view
 * types, onCreateViewHolder inflates the matching binding, and MyHolder.bind fills the team and
 * description rows. updateList swaps the team list and redraws everything, while colorList and
 * hashKey stay fixed for the adapter's life.
 */
package com.sysabex.gollercepte.view.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.weltato.sysabexGollerCepte.TeamDetailActivity
import com.weltato.sysabexGollerCepte.databinding.FooterShadowBinding
import com.weltato.sysabexGollerCepte.databinding.NdStandingHeaderBinding
import com.weltato.sysabexGollerCepte.databinding.NdStandingItemBinding
import com.weltato.sysabexGollerCepte.databinding.StandingDescItemBinding
import com.weltato.sysabexGollerCepte.network.services.fixture.standingresponse.ColorMap
import com.weltato.sysabexGollerCepte.network.services.fixture.standingresponse.NStanding
import com.sysabex.resourcemodule.R
import com.sysabex.utils.getColorWithAlpha

class StandingAdapter(var standingList: List<NStanding>, val colorList: List<ColorMap>, val hashKey: String)
    : RecyclerView.Adapter<StandingAdapter.MyHolder>() {

    /**
     * The header and footer add the 2, so for example 3 teams and 2 colours give 7 rows.
     */
    override fun getItemCount() = standingList.size + 2 + colorList.size

    /**
     * Position 0 is type 0, positions 1..size are type 1, size+1 is type 4 and everything after is
     * type 3; with 3 teams, positions 1-3 are teams, 4 is the footer, and 5 and 6 are
     * descriptions.
     */
    override fun getItemViewType(position: Int) =
            when {
                position == 0 -> 0
                standingList.size < position -> {
                    if (standingList.size + 1 == position) {
                        4
                    } else {
                        3
                    }
                }
                else -> 1
            }

    /**
     * A null list is ignored and the current rows are kept.
     */
    fun updateList(list: List<NStanding>? = null) {
        if (list != null) {
            standingList = list
            notifyDataSetChanged()
        }
    }

    /**
     * Header (0) and footer (4) rows are never bound, and team rows are shifted back by one for
     * the header.
     */
    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        when (getItemViewType(position)) {
            1 -> holder.bind(standingList[position - 1], position)
            3 -> holder.bind(null, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val binding: ViewDataBinding = when (viewType) {
            0 -> NdStandingHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            1 -> NdStandingItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            4 -> FooterShadowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            else -> StandingDescItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        }
        return MyHolder(binding)
    }


    inner class MyHolder(private val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Captured once when the holder is built, so a recycled row that was tinted for the app's
         * team can get its original background back.
         */
        private val defaultBackground = binding.root.background

        fun bind(team: NStanding?, position: Int) {
            val context = itemView.context
            when (binding) {
                is NdStandingItemBinding -> {
                    binding.context = context
                    if (team == null) {
                        // Returns before executePendingBindings and the background step;
                        // onBindViewHolder always passes a team for these rows.
                        return
                    }
                    binding.team = team
                    // Takes everything before the last underscore, so "123_45" gives "123"; with
                    // no underscore the whole key is used.
                    val fixtureId = hashKey.substringBeforeLast("_")
                    itemView.setOnClickListener {
                        context.startActivity(TeamDetailActivity.createIntent(context, team.teamId, team.name, fixtureId))
                    }
                }
                is StandingDescItemBinding -> {
                    // Description rows start after the header, the teams and the footer, so
                    // position size+2 maps to colour index 0.
                    binding.color = colorList[position - standingList.size - 2]
                }
            }
            binding.executePendingBindings()
            // Description rows pass a null team, so they always take the default background.
            if (team?.isTeamApp() == true) {
                itemView.setBackgroundColor(getColorWithAlpha(ContextCompat.getColor(context, R.color.team_theme_main_color), 34))
            } else {
                itemView.background = defaultBackground
            }
        }
    }

}
