/*
 * updateData flattens two ordered maps into rows, and the view type of each row is taken from its
 * runtime class. Derby sections go into one row by inflating header and match views into a
 * LinearLayout, bound by the same bindHeader and bindMatch as top-level rows. isPastWeek and each
 * match's isLast flag are set in updateData and read while binding, so binding depends on
 * updateData having run for the data shown.
 */
package com.sysabex.gollercepte.view.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.adapter.BannerViewHolder
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.fragment.PushNotificationManager
import com.weltato.sysabexGollerCepte.network.services.fixture.matchdetailresponse.DailyMatch
import com.weltato.sysabexGollerCepte.utils.reformatDateString

/**
 * The match list of the live score, fixture week and team screens. Rows run: one derby row holding
 * the derby sections, then each section's header (a tournament name, or a "yyyy-MM-dd" date shown
 * as "dd LLLL yyyy") and its matches. One banner row of bannerTab goes in at the ad config's list
 * offset when the unit is enabled. A row tap opens the match, a bell tap asks about its alerts.
 */
class MatchesAdapter(
    private val bannerTab: String? = null,
    private val listener: MatchesAdapterClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface MatchesAdapterClickListener {
        fun onMatchClicked(match: DailyMatch)
        fun onNotificationClicked(match: DailyMatch)
    }

    /** Header strings, DailyMatch rows, the derby sections map and the BannerData row. */
    private val rows = ArrayList<Any>()

    /** A past week's matches are all over, so their rows drop the bell. */
    private var isPastWeek = false

    /**
     * Rows follow the maps' insertion order. Left at their defaults, the last two arguments mean
     * no derby row and bells shown.
     */
    fun updateData(
        data: LinkedHashMap<String, ArrayList<DailyMatch>>,
        derbies: LinkedHashMap<String, ArrayList<DailyMatch>> = LinkedHashMap(),
        isPastWeekFixture: Boolean = false
    ) {
        isPastWeek = isPastWeekFixture
        rows.clear()
        // The whole derbies map is one row, so it sits at position 0 and is there only when it has
        // at least one section.
        if (derbies.isNotEmpty()) rows.add(derbies)
        // isLast is written on the DailyMatch objects themselves. A match present in both maps
        // keeps the value from data, which is marked after the derbies.
        derbies.values.forEach { markLast(it) }
        for ((header, matches) in data) {
            rows.add(header)
            markLast(matches)
            rows.addAll(matches)
        }
        val ads = AdvertisementManager.getInstance()
        // A list with no rows gets no banner.
        if (bannerTab != null && rows.isNotEmpty() && ads.isEnabled(bannerTab)) {
            val offset = ads.getBannerListOffset(bannerTab)
            // The range includes rows.size, so the banner may come last. With 5 rows, offset 5
            // appends it, while offset 6 or a negative offset leaves it out.
            if (offset in 0..rows.size) rows.add(offset, BannerViewHolder.BannerData(bannerTab))
        }
        notifyDataSetChanged()
    }

    /**
     * With 3 matches, indices 0 and 1 get false and 2 gets true, so only the last row loses its
     * divider.
     */
    private fun markLast(matches: List<DailyMatch>) =
        matches.forEachIndexed { i, match -> match.isLast = i == matches.size - 1 }

    override fun getItemCount() = rows.size

    /**
     * updateData adds no other kind of row, so anything else is the derbies map.
     */
    override fun getItemViewType(position: Int) = when (rows[position]) {
        is String -> HEADER
        is DailyMatch -> MATCH
        is BannerViewHolder.BannerData -> BANNER
        else -> DERBY
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val layout = when (viewType) {
            HEADER -> R.layout.live_score_league_container
            MATCH -> R.layout.ls_match_item
            DERBY -> R.layout.ls_derby_item
            else -> return BannerViewHolder(inflater.inflate(R.layout.ls_banner_item, parent, false))
        }
        // These holders keep no references; every bind looks its views up again.
        return object : RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {}
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val row = rows[position]) {
            is String -> bindHeader(holder.itemView, row)
            is DailyMatch -> bindMatch(holder.itemView, row)
            is BannerViewHolder.BannerData -> (holder as BannerViewHolder).bindTo(row)
            else -> {
                val container = holder.itemView.findViewById<LinearLayout>(R.id.derby_container)
                // A recycled derby row still holds the views of its earlier bind, and without
                // clearing them the sections would stack.
                container.removeAllViews()
                val inflater = LayoutInflater.from(container.context)
                // The cast holds because the derbies map is the only row of any other type.
                for ((header, matches) in row as Map<String, List<DailyMatch>>) {
                    container.addView(bindHeader(inflater.inflate(R.layout.live_score_league_container, container, false), header))
                    matches.forEach { container.addView(bindMatch(inflater.inflate(R.layout.ls_match_item, container, false), it)) }
                }
            }
        }
    }

    private fun bindHeader(view: View, header: String): View {
        view.findViewById<TextView>(R.id.header_date).text = header.reformatDateString("yyyy-MM-dd", "dd LLLL yyyy")
        return view
    }

    private fun bindMatch(row: View, match: DailyMatch): View {
        // Live or finished matches show their current score; all others show their start time.
        val played = match.isLive || match.isCompleted
        row.findViewById<TextView>(R.id.tv_home_name).text = match.homeTeam?.name
        row.findViewById<TextView>(R.id.tv_away_name).text = match.awayTeam?.name
        // Before kick-off the score cell holds the start time and the status cell the day.
        row.findViewById<TextView>(R.id.tv_match_score).text =
            if (played) match.score(DailyMatch.SCORE.CURRENT) else reformatDateString(match.startDate, "yyyy-MM-dd HH:mm", "HH:mm")
        row.findViewById<TextView>(R.id.tv_match_status).text = when {
            match.isCompleted -> "MS"
            // Half time is checked before isLive, so a live match at the break shows İY instead of
            // its minute. The status comparison ignores case.
            match.status.equals("HALF_TIME", true) -> "İY"
            match.isLive -> match.matchTime
            else -> reformatDateString(match.startDate, "yyyy-MM-dd HH:mm", "dd.MM.yy")
        }
        row.findViewById<View>(R.id.match_divider).visibility = if (match.isLast) View.GONE else View.VISIBLE
        val bellLayout = row.findViewById<View>(R.id.ls_notification_lay)
        // In a past week the bell takes no space at all. For a match that cannot be notified it
        // keeps its space, so the names stay aligned with rows that do show one.
        bellLayout.visibility = if (isPastWeek) View.GONE else if (match.isNotifiable) View.VISIBLE else View.INVISIBLE
        // The bell's lit state is read from the registered tags only on bind, so a change shows
        // only after the row is bound again.
        row.findViewById<View>(R.id.notification_bell).isActivated = PushNotificationManager.checkIfTagRegistered(match.matchId)
        bellLayout.setOnClickListener { listener.onNotificationClicked(match) }
        row.setOnClickListener { listener.onMatchClicked(match) }
        return row
    }

    private companion object {
        const val HEADER = 0
        const val MATCH = 1
        const val DERBY = 2
        const val BANNER = 3
    }
}
