/*
 * Shows a match lineup in one RecyclerView that switches between the home and the away team.
 * setLineupList builds one item list per team: field, starters header, starters, bench header,
 * bench, footer. pagerCurrentItem (0 home, 1 away) picks the list that getItemCount, getItem and
 * the field view read. getItemViewType maps each item class to a view type, and onCreateViewHolder
 * and onBindViewHolder use that type to pick and fill a holder. The field's team buttons flip
 * pagerCurrentItem and call notifyDataSetChanged, so every row is rebound from the other list.
 */
package com.weltato.sysabexGollerCepte.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.network.services.fixture.firstelevenresponse.FirstEleven
import com.weltato.sysabexGollerCepte.network.services.fixture.firstelevenresponse.FirstElevenPlayer
import com.weltato.sysabexGollerCepte.utils.Constants
import com.sysabex.gollercepte.interfaces.RecyclerViewItemData
import com.sysabex.gollercepte.view.activities.startPlayerActivity
import com.sysabex.utils.emptyIfNull
import com.sysabex.widget.PicassoTargetableTextView

import java.util.Arrays
import java.util.StringTokenizer

class MatchStaffRVAdapter(
        private val mContext: Context,
        private val homeTeamName: String,
        private val awayTeamName: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * 0 selects the home list and 1 the away list. Only the field holder's button listener changes
     * it.
     */
    private var pagerCurrentItem = 0

    /**
     * Both lists stay empty, so the adapter shows nothing, until setLineupList fills them. They
     * are built in the same order, so the same position means the same kind of row in either list.
     */
    private var homeRecyclerViewItemData = ArrayList<RecyclerViewItemData>()
    private var awayRecyclerViewItemData = ArrayList<RecyclerViewItemData>()

    private fun getItem(position: Int): RecyclerViewItemData {
        return if (pagerCurrentItem == 0) {
            homeRecyclerViewItemData[position]
        }else{
            awayRecyclerViewItemData[position]
        }
    }

    private var homeLineUp = ArrayList<FirstElevenPlayer>()
    private var awayLineUp = ArrayList<FirstElevenPlayer>()
    private var homeTeamBench = ArrayList<FirstElevenPlayer>()
    private var awayTeamBench = ArrayList<FirstElevenPlayer>()


    companion object {
        const val TYPE_FIELD = 1
        const val TYPE_HEADER = 2
        const val TYPE_LIST_ITEM = 3
        const val TYPE_FOOTER = 4
    }

    /**
     * Keeps names of up to two words unchanged. Longer names become initials plus the last two
     * words, with no space after the dots: "Ali Veli Can Demir" gives "A.V.Can Demir". A double
     * space leaves an empty token in the middle, substring(0, 1) then throws, and the catch
     * returns the name unchanged.
     */
    private fun getNameToDisplay(playerName: String): StringBuilder {
        try {
            val name = StringBuilder()
            val tokens = playerName.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (tokens.size == 0 || tokens.size == 1 || tokens.size == 2)
                name.append(playerName)
            else {
                // All names but the last two are shortened to their initial
                for (i in 0 until tokens.size - 2) {
                    name.append(tokens[i].substring(0, 1)).append(".")
                }
                name.append(tokens[tokens.size - 2]).append(" ").append(tokens[tokens.size - 1])
            }
            return name
        }catch (e : Exception){
            e.printStackTrace()
            return StringBuilder(playerName)
        }
    }

    override fun getItemCount(): Int {
        return if (pagerCurrentItem ==0){
            homeRecyclerViewItemData.size
        }else{
            awayRecyclerViewItemData.size
        }
    }

    /**
     * Throws for any item class other than the four built by setLineupList.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is HeaderData -> TYPE_HEADER
            is StaffData -> TYPE_LIST_ITEM
            is FieldData -> TYPE_FIELD
            is FooterData -> TYPE_FOOTER
            else -> {
                throw RuntimeException("No view holder associated with the position: " + position +
                        " make sure you defined view holders correctly")
            }
        }
    }

    /**
     * The footer only draws its layout, so it has nothing to bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolder -> holder.bindTo(getItem(position))
            is StaffListViewHolder -> holder.bindTo(getItem(position))
            is FieldViewHolder -> holder.bindTo(getItem(position))
            is FooterViewHolder -> Unit
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        val inflater = LayoutInflater.from(viewGroup.context)
        // Each view type from getItemViewType inflates its own layout. An unknown type throws
        // instead of returning a holder.
        when (viewType) {
            TYPE_FIELD -> {
                val view = inflater.inflate(R.layout.item_staff_field2, viewGroup, false)
                holder = FieldViewHolder(view)
            }
            TYPE_HEADER -> {
                val view = inflater.inflate(R.layout.item_staff_list_header, viewGroup, false)
                holder = HeaderViewHolder(view)
            }
            TYPE_LIST_ITEM -> {
                val view = inflater.inflate(R.layout.item_staff_list, viewGroup, false)
                holder = StaffListViewHolder(view)
            }
            TYPE_FOOTER -> {
                val view = inflater.inflate(R.layout.footer_shadow, viewGroup, false)
                holder = FooterViewHolder(view)
            }
            else -> {
                val message = "There is no type that matches the type " + viewType +
                        " + make sure your using types correctly"
                throw RuntimeException(message)
            }
        }
        return holder
    }

    /**
     * Rebuilds both lists from scratch and redraws everything. With 11 home starters and 7
     * substitutes, the home list gets 1 field + 1 header + 11 + 1 header + 7 + 1 footer = 22 rows.
     * A null team or bench adds no players, but its headers and the field row are still added.
     */
    fun setLineupList(lineupList: FirstEleven) {
        var tempPlayerArray: ArrayList<Array<FirstElevenPlayer>> = ArrayList()
        homeLineUp.clear()
        awayLineUp.clear()
        homeRecyclerViewItemData.clear()
        awayRecyclerViewItemData.clear()

        // tempPlayerArray index 0 is home and index 1 is away. A missing team gets an empty
        // array.
        (lineupList.homeTeam?.toTypedArray() ?: emptyArray<FirstElevenPlayer>()).let {
            tempPlayerArray.add(it)
            homeLineUp.addAll(it)
        }

        (lineupList.awayTeam?.toTypedArray() ?: emptyArray<FirstElevenPlayer>()).let {
            tempPlayerArray.add(it)
            awayLineUp.addAll(it)
        }

        lineupList.homeTeamBench?.let { homeTeamBench.addAll(it) }
        lineupList.awayTeamBench?.let { awayTeamBench.addAll(it) }

        // Both FieldData items share tempPlayerArray, so the field row holds both teams and picks
        // one with pagerCurrentItem when bound.
        homeRecyclerViewItemData.add(FieldData(tempPlayerArray))
        awayRecyclerViewItemData.add(FieldData(tempPlayerArray))
        homeRecyclerViewItemData.add(HeaderData("KADRO LİSTESİ"))
        awayRecyclerViewItemData.add(HeaderData("KADRO LİSTESİ"))

        lineupList.homeTeam?.forEach {
            homeRecyclerViewItemData.add(StaffData(it))
        }
        lineupList.awayTeam?.forEach {
            awayRecyclerViewItemData.add(StaffData(it))
        }
        homeRecyclerViewItemData.add(HeaderData("YEDEK LİSTESİ"))
        awayRecyclerViewItemData.add(HeaderData("YEDEK LİSTESİ"))
        lineupList.homeTeamBench?.forEach {
            homeRecyclerViewItemData.add(StaffData(it))
        }
        lineupList.awayTeamBench?.forEach {
            awayRecyclerViewItemData.add(StaffData(it))
        }

        homeRecyclerViewItemData.add(FooterData())
        awayRecyclerViewItemData.add(FooterData())

        // Needed because both lists were replaced in place. Without it, the RecyclerView would
        // keep showing the old rows and counts.
        notifyDataSetChanged()
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val title: TextView = itemView.findViewById(R.id.tvStaffTitle)

        /**
         * The cast assumes getItemViewType matched this holder to a HeaderData item.
         */
        internal fun bindTo(recyclerViewItemData: RecyclerViewItemData) {
            val headerData = recyclerViewItemData as HeaderData

            title.text = headerData.title
        }
    }

    inner class StaffListViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvPlayerNumber: TextView = itemView.findViewById(R.id.tv_player_number)
        var tvPlayerName: TextView = itemView.findViewById(R.id.tv_player_name)
        var tvPlayerPosition: TextView = itemView.findViewById(R.id.tv_player_positon)

        fun bindTo(itemData: RecyclerViewItemData) {
            // The cast is safe only because getItemViewType returns TYPE_LIST_ITEM just for
            // StaffData. A null number, name or formation is shown as empty text through
            // emptyIfNull.
            val season = (itemData as StaffData).player
            val name = season.name
            val position = season.formation
            tvPlayerNumber.text = season.no.emptyIfNull()
            tvPlayerName?.text = getNameToDisplay(name.emptyIfNull())
            tvPlayerPosition?.text = Constants.getPositionToDisplay(position.emptyIfNull())

            // The parity comes from the row's place in the whole list, with the field and header
            // rows counted. So which starters get the dark colour depends on how many rows come
            // before them.
            if (adapterPosition % 2 == 1) {
                itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.tr_white))
            } else {
                itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.tv_dark_item))
            }
            // A player with no id still gets a click handler, with an empty id passed on.
            itemView.startPlayerActivity(season.id ?: "", "Maç Detay/Kadro/Futbolcu Detay")
        }
    }

    inner class FooterViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class FieldViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var field: ViewGroup = itemView.findViewById(R.id.field)
        var btnHome: TextView = itemView.findViewById(R.id.btn_staff_home)
        var btnAway: TextView = itemView.findViewById(R.id.btn_staff_away)

        init {
            // Creating this holder casts mContext to Activity, so the adapter must be built with
            // an Activity context. Any other Context throws ClassCastException here.
            val displayMetrics = DisplayMetrics()
            (mContext as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)

            // Switches between the home and away team when the other team's button is tapped
            val listener = View.OnClickListener { view ->
                if (pagerCurrentItem == 1 && view.id == R.id.btn_staff_home || pagerCurrentItem==0 && view.id == R.id.btn_staff_away){
                    val teamThemePrimaryColor = ContextCompat.getColor(view.context, R.color.team_theme_main_color)
                    // Only the button of the team not shown gets this far. It swaps
                    // pagerCurrentItem and swaps the highlight colours between the two buttons.
                    // notifyDataSetChanged then rebinds every row, including this field, from the
                    // other team's list.
                    if (pagerCurrentItem==0) {
                        pagerCurrentItem=1
                        btnAway.setBackgroundColor(teamThemePrimaryColor)
                        btnAway.setTextColor(Color.WHITE)
                        btnHome.setTextColor(teamThemePrimaryColor)
                        btnHome.setBackgroundColor(Color.WHITE)
                        notifyDataSetChanged()
                    } else {
                        pagerCurrentItem=0
                        btnHome.setBackgroundColor(teamThemePrimaryColor)
                        btnHome.setTextColor(Color.WHITE)
                        btnAway.setTextColor(teamThemePrimaryColor)
                        btnAway.setBackgroundColor(Color.WHITE)
                        notifyDataSetChanged()
                    }
                }
            }

            btnHome.setOnClickListener(listener)
            btnAway.setOnClickListener(listener)

            // The button labels come from the constructor, not from the lineup data.
            btnHome.text = homeTeamName
            btnAway.text = awayTeamName
        }

        @SuppressLint("SetTextI18n")
        private fun instantiateItem(container: ViewGroup, temp: Array<FirstElevenPlayer>) {
            val inflater = LayoutInflater.from(container.context)
            val containerLinearLayoutCount = container.childCount
            for (i in 0 until containerLinearLayoutCount) {
                val containerLinearLayout = container.getChildAt(i) as LinearLayout
                containerLinearLayout.removeAllViews()
            }
            // Arrays.asList is backed by temp, so this sort also reorders the array kept in
            // FieldData. Players are placed in ascending calculateScore order.
            val tempList = Arrays.asList(*temp)
            tempList.sortWith(Comparator { player1, player2 -> player1.calculateScore() - player2.calculateScore() } )
            tempList.forEach { temp ->
                val layout = inflater.inflate(R.layout.match_staff_item, container, false)
                val teamName = layout.findViewById<PicassoTargetableTextView>(R.id.ms_teamName)
                // Shortens the name twice: getNameToDisplay first, then the first letter of the
                // first word and the second word. "Ali Veli Can Demir" becomes "A.V.Can Demir",
                // then "A. Demir". A one-word name gets a newline added. A null name leaves the
                // label's inflated text.
                var player= temp.name?.let { getNameToDisplay(it).toString() }
                if (player != null) {
                    if (player.contains(" ")) {
                        val tokenizer = StringTokenizer(player, " ")
                        val fullName = "${tokenizer.nextToken()[0]}. ${tokenizer.nextToken()}"
                        teamName.text = fullName
                    }
                    else teamName.text = player +"\n"
                }


                layout.startPlayerActivity(temp.id, "Maç Detay/Kadro/Saha/Futbolcu Detay")
                teamName.load(null, temp.uniformUrl, null, null)
                // Each child row of the field holds the players of one position
                val containerLinearLayout = container.getChildAt(temp.positionScore) as LinearLayout
                containerLinearLayout.addView(layout)
            }

        }

        /**
         * pagerCurrentItem picks index 0 (home) or 1 (away) of the array list built in
         * setLineupList. Any exception while filling the field is printed, not thrown.
         */
        internal fun bindTo(itemData: RecyclerViewItemData) {
            val fieldData = itemData as FieldData
            try {
                instantiateItem(field, fieldData.lineupList[pagerCurrentItem])
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Holds both teams' starters, with home at index 0 and away at index 1. The field can then
     * switch teams without setLineupList being called again.
     */
    inner class FieldData(val lineupList: ArrayList<Array<FirstElevenPlayer>>) : RecyclerViewItemData
    inner class HeaderData(val title : String) : RecyclerViewItemData
    inner class StaffData(val player: FirstElevenPlayer) : RecyclerViewItemData
    inner class FooterData : RecyclerViewItemData

}
