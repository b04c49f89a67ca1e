/*
 * Shows tournaments whose names expand a ListView of their seasons or stages, and reports the
 * chosen entry through handleSeasonCallback. The constructor wraps each Tournament with the
 * includeStages flag. bindTo builds two lists from the wrapper, the shown labels and the stage
 * hash keys, and pairs them by position when a label is tapped. Each row gets its own view type,
 * equal to its position.
 */
package com.sysabex.gollercepte.view.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltato.sysabexGollerCepte.network.services.fixture.tournamentsreponse.Tournament
import com.sysabex.gollercepte.interfaces.RecyclerViewItemData
import com.sysabex.gollercepte1903.R
import com.sysabex.utils.setDrawable

class LeaguesRVAdapter(data: ArrayList<Tournament>?,
                       includeStages: Boolean,
                       val handleSeasonCallback: (String,String,String)->Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Wraps one tournament together with whether its stages, rather than its seasons, are listed.
     */
    inner class LeagueItemDataData(val tournament: Tournament, val includeStages: Boolean):RecyclerViewItemData

    var itemsData: ArrayList<RecyclerViewItemData> = arrayListOf()

    /**
     * A null data list leaves itemsData empty, so no rows appear.
     */
    init {
        data?.forEach {
            itemsData.add(LeagueItemDataData(it,includeStages))
        }
    }

    override fun getItemCount(): Int {
        return itemsData.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only LeagueViewHolder is ever created here, so any other holder type is rejected with an
        // exception.
        if (holder !is LeagueViewHolder) {
            throw RuntimeException("Invalid ViewHolder class")
        }
        val itemData: RecyclerViewItemData = itemsData[position]
        holder.bindTo(itemData, handleSeasonCallback)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Because getItemViewType returns the position, viewType can index itemsData directly.
        return if (itemsData[viewType] is LeagueItemDataData) {
            val view: View = inflater.inflate(R.layout.item_league, parent, false)
            LeagueViewHolder(view)
        } else {
            val error = "There is no type that matches the type $viewType + make sure your using types correctly"
            throw RuntimeException(error)
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * With one type per position, RecyclerView reuses a holder only for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class LeagueViewHolder internal constructor(v: View) :
        RecyclerView.ViewHolder(v) {
        val name: TextView = v.findViewById(R.id.name)
        val lvSeasons: ListView = v.findViewById(R.id.lvSeasons)

        internal fun bindTo(itemData: RecyclerViewItemData, handleSeasonCallback: (String, String, String) -> Unit) {
            val data = itemData as LeagueItemDataData
            name.apply {
                text = data.tournament.name
                // Toggles the season list and the arrow icon
                setOnClickListener {
                    // Each tap flips the season list between shown and hidden and swaps the arrow
                    // drawable to match.
                    val visibility = if (lvSeasons.visibility == View.VISIBLE) {
                        name.setDrawable(com.sysabex.resourcemodule.R.drawable.ic_down_arrow_season)
                        View.GONE
                    } else {
                        name.setDrawable(com.sysabex.resourcemodule.R.drawable.ic_up_arrow_season)
                        View.VISIBLE
                    }
                    lvSeasons.visibility = visibility
                }
            }
            // Filled in step with the labels. A tap on row n takes stageKeys[n], so keys and
            // labels are paired only by their order.
            val stageKeys:ArrayList<String> = arrayListOf()
            // With stages, every named stage across all seasons becomes a label. A stage name
            // containing "/" is shown as is; any other name is prefixed with its season, so season
            // "A" and stage "Final" give "A - Final". If seasons is null, the list is empty.
            val seasonValues = if (data.includeStages) {
                data.tournament.seasons?.let {
                    val items:ArrayList<String> = arrayListOf()
                    it.forEach { season ->
                        season.stages?.forEach {
                            it.name?.let {
                                if (it.contains("/")) items.add (it)
                                else items.add("${season.name} - $it")
                            }
                            it.stageHashKey?.let {
                                stageKeys.add(it)
                            }
                        }
                    }
                    items
                } ?: arrayListOf()
            }else {
                // Without stages, each named season becomes one label, with " Sezonu" appended
                // when the name contains "/". The key comes from that season's first stage.
                data.tournament.seasons?.let {
                    val items:ArrayList<String> = arrayListOf()
                    it.forEach {
                        it.name?.let {
                            if (it.contains("/")) items.add (it+" Sezonu")
                            else items.add(it)
                        }
                        it.stages?.firstOrNull()?.stageHashKey?.let {
                            stageKeys.add(it)
                        }
                    }
                    items
                } ?: arrayListOf()
            }

            // Puts each label into the android.R.id.text1 view of the season row layout.
            val adapter = ArrayAdapter(
                lvSeasons.context,
                R.layout.item_leaguge_season,
                android.R.id.text1,
                seasonValues
            )
            lvSeasons.adapter = adapter
            lvSeasons.setOnItemClickListener { _, _, position:Int, _ ->
                if (stageKeys.size > position) {
                    val stageKey = stageKeys[position]
                    // Destructures a Pair. The display name is the short name plus the tapped
                    // label, and the second value is the tournament's full name, or an empty
                    // string when it is null. These become the callback's second and third
                    // arguments.
                    val (name, leagueYear) = data.tournament.shortName + " " + seasonValues[position] to (
                            data.tournament.name ?: ""
                            )
                    handleSeasonCallback(stageKey, name,leagueYear)

                }
            }
        }
    }
}
