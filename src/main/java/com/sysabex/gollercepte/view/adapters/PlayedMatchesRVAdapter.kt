/*
 * updateData builds one flat list of TitleData, PlayableData and PlayedData items. Titles get
 * TitleViewHolder, while both match kinds share MatchViewHolder, which tells them apart by wrapper
 * class. Playable rows send the button and the row tap to two separate callbacks of one listener;
 * played rows send only the button.
 */
package com.sysabex.gollercepte.view.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.weltato.sysabexGollerCepte.network.services.entertainment.EntertaintmentTournament
import com.weltato.sysabexGollerCepte.network.services.entertainment.PlayedMatch
import com.weltato.sysabexGollerCepte.network.services.entertainment.PlayedMatchesResponse
import com.weltato.sysabexGollerCepte.network.services.fixture.matchdetailresponse.DailyMatch
import com.sysabex.gollercepte.interfaces.RecyclerViewItemData
import com.sysabex.gollercepte1903.R

/**
 * The "100 MB per goal" list: the matches open for play under their tournament's name, then the
 * matches played, each with a button that claims its MB until it has been claimed. An empty list
 * shows one line telling that there is nothing to play.
 */
class PlayedMatchesRVAdapter(
    private val playedMatchClickListener: PlayedMatchClickListener,
    private val playableMatchClickListener: PlayableMatchClickListener
) : BaseRVAdapter() {

    interface PlayedMatchClickListener {
        fun onPlayedMatchClicked(playedMatch: PlayedMatch?)
    }

    interface PlayableMatchClickListener {
        /** The play button. */
        fun onPlayableMatchClicked(playableMatch: DailyMatch?)

        /** The rest of the row: the match itself. */
        fun onMatchClicked(match: DailyMatch)
    }

    /**
     * The wrappers let one list hold both match types and let bindTo tell them apart by class.
     */
    private class PlayableData(val match: DailyMatch) : RecyclerViewItemData
    private class PlayedData(val playedMatch: PlayedMatch) : RecyclerViewItemData

    fun updateData(matches: List<EntertaintmentTournament>, playedMatchesResponse: PlayedMatchesResponse?) {
        items.clear()
        // Tournaments with null or no matches get no title either, so no heading stands without
        // rows.
        matches.filterNot { it.matches.isNullOrEmpty() }.forEach { tournament ->
            items.add(TitleViewHolder.TitleData(tournament.name.orEmpty()))
            tournament.matches.forEach { items.add(PlayableData(it)) }
        }
        // A null response and a null list both count as no played matches.
        val played = playedMatchesResponse?.playedEachGoal100MbList.orEmpty()
        if (played.isNotEmpty()) {
            items.add(TitleViewHolder.TitleData("Oynadığım Maçlar"))
            played.forEach { items.add(PlayedData(it)) }
        }
        // Runs after both parts have been added, so the no-data line appears only when neither
        // part added a row.
        checkNoData()
        notifyDataSetChanged()
    }

    /** Adds the no-data line when there is no row; a list with rows is left as it is. */
    fun checkNoData() {
        // Once the line is in, the list is no longer empty, so calling again adds nothing.
        if (items.isNotEmpty()) return
        items.add(TitleViewHolder.TitleData("Şu an oynanabilecek maç bulunmamaktadır."))
        notifyDataSetChanged()
    }

    /**
     * Every item that is not a title is drawn as a match row.
     */
    override fun getItemViewType(position: Int) = if (items[position] is TitleViewHolder.TitleData) TITLE else MATCH

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TITLE) TitleViewHolder(inflater.inflate(R.layout.item_golmb_title, parent, false))
        else MatchViewHolder(inflater.inflate(R.layout.item_golmb_match, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TitleViewHolder -> holder.bindTo(items[position])
            is MatchViewHolder -> holder.bindTo(items[position])
        }
    }

    private inner class MatchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvMatchName: TextView = itemView.findViewById(R.id.tvMatchName)
        private val tvMatchDate: TextView = itemView.findViewById(R.id.tvMatchDate)
        private val tvbAction: TextView = itemView.findViewById(R.id.tvbAction)

        fun bindTo(data: RecyclerViewItemData) {
            if (data is PlayableData) {
                tvMatchName.text = data.match.name
                tvMatchDate.text = data.match.startDate
                tvbAction.text = "OYNA"
                // Holders are reused across both kinds of row, so a button disabled by a claimed
                // row must be enabled again here.
                tvbAction.isEnabled = true
                tvbAction.setOnClickListener { playableMatchClickListener.onPlayableMatchClicked(data.match) }
                itemView.setOnClickListener { playableMatchClickListener.onMatchClicked(data.match) }
            } else if (data is PlayedData) {
                val played = data.playedMatch
                tvMatchName.text = played.name
                tvMatchDate.text = played.startDate
                // A claimed match disables its button, and a disabled view takes no taps, so its
                // MB is claimed only once from this row.
                tvbAction.text = if (played.claimed) "MB ALINDI" else "MB'Nİ AL"
                tvbAction.isEnabled = !played.claimed
                tvbAction.setOnClickListener { playedMatchClickListener.onPlayedMatchClicked(played) }
                // Clears a row tap left on this holder from a playable row bound earlier.
                itemView.setOnClickListener(null)
            }
        }
    }

    private companion object {
        const val TITLE = 0
        const val MATCH = 1
    }
}
