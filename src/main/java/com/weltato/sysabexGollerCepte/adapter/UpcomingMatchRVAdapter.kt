/*
 * Lists the matches of one UpcomingMatches object in a RecyclerView. setUpcomingMatches stores
 * that object and its getAllMatches list, which supplies both the item count and each row's data;
 * the list is empty until that call. A row shows team names and uniform images, a date or
 * half-time line, a score or "VS", and opens MatchDetailActivity when tapped. The first entry of
 * liveMatches counts as the current match: binding its row notifies the listener and swaps in the
 * live minute and score.
 */
package com.weltato.sysabexGollerCepte.adapter

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.network.services.fixture.matchdetailresponse.DailyMatch
import com.weltato.sysabexGollerCepte.network.services.fixture.upcomingmatchesresponse.UpcomingMatches
import com.weltato.sysabexGollerCepte.utils.reformatDateString
import com.sysabex.gollercepte.view.activities.MatchDetailActivity
import com.sysabex.utils.getInflater
import com.sysabex.utils.loadWithGlide

class UpcomingMatchRVAdapter(var listener: OnCurrentLiveMatchOpenListener) : RecyclerView.Adapter<UpcomingMatchRVAdapter.MatchItemViewHolder>() {

    private var allMatches = ArrayList<DailyMatch>()
    private var upcomingMatches: UpcomingMatches? = null

    override fun getItemCount(): Int {
        return this.allMatches.size
    }

    fun setUpcomingMatches(upcomingMatches: UpcomingMatches){
        this.upcomingMatches = upcomingMatches
        // The whole list is replaced and fully redrawn; no per-item change is computed.
        this.allMatches = upcomingMatches.getAllMatches()
        this.notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MatchItemViewHolder, position: Int) {
        holder.bind(allMatches[position],listener)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MatchItemViewHolder {
        val view = viewGroup.getInflater().inflate(R.layout.item_upcomming_match, viewGroup, false)
        return MatchItemViewHolder(view)
    }

    inner class MatchItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bind(match: DailyMatch, listener: OnCurrentLiveMatchOpenListener) = with(itemView) {
            upcomingMatches?.liveMatches?.apply {

                // This runs on every bind of that row, including rebinds while scrolling, so the
                // listener can receive the same match many times. The id comparison here is exact.
                if (this.isNotEmpty() && match.matchId == this[0].matchId) {
                    listener.onCurrentMatchOpen(match)
                }
            }
            // Logo loads that fail fall back to default_uniform.
            val options = RequestOptions().error(R.drawable.default_uniform)


            // A team's name and logo are set only when that team is present.
            match.homeTeam?.let { team ->
                findViewById<AppCompatTextView>(R.id.tvHomeTeamName).text = team.name
                findViewById<AppCompatImageView>(R.id.imgHomeLogo).loadWithGlide(team.uniformUrl, requestOptions = options)
            }
            match.awayTeam?.let { team ->
                findViewById<AppCompatTextView>(R.id.tvAwayTeamName).text = team.name
                findViewById<AppCompatImageView>(R.id.imgAwayLogo).loadWithGlide(team.uniformUrl, requestOptions = options)
            }

            // Completed matches show the half-time score after "İY.: ". Other matches show
            // startDate converted from "yyyy-MM-dd HH:mm" to "dd.MM.yy - HH:mm", and a null
            // startDate gives null text.
            findViewById<AppCompatTextView>(R.id.tvMatchDate).text = when {
                match.isCompleted -> {
                    "İY.: " + match.score(DailyMatch.SCORE.HALFTIME)
                }
                else -> {
                    match.startDate?.reformatDateString("yyyy-MM-dd HH:mm", "dd.MM.yy - HH:mm")
                }
            }
            findViewById<ConstraintLayout>(R.id.clMatchItem).setOnClickListener {
                context.startActivity(Intent(context, MatchDetailActivity::class.java).also {
                    // The detail screen receives the match id under the extra key "MatchId".
                    it.putExtra("MatchId", match.matchId)
                })
            }

            findViewById<AppCompatTextView>(R.id.tvScore).text = when {
                // A completed or live match with an empty current score still shows "VS".
                match.isCompleted || match.isLive -> {
                    val text = match.score(DailyMatch.SCORE.CURRENT)
                    text.ifEmpty { "VS" }
                }
                else -> "VS"
            }

            // For the currently live match, show the minute (or half time) and the current score
            upcomingMatches?.liveMatches?.takeIf { it.isNotEmpty() }?.let { liveMatches ->
                val newMatch = liveMatches[0]
                // The id comparison ignores case, and a completed first live match is skipped.
                // When it applies, the values below overwrite the date and score set above.
                val liveMatch = if (newMatch.matchId.equals(match.matchId, true) && !newMatch.isCompleted) newMatch else null
                liveMatch?.let { this1 ->
                    findViewById<AppCompatTextView>(R.id.tvMatchDate).text = if (this1.status.equals("HALF_TIME", true)) "İY" else this1.minutes.toString() + "'"
                    findViewById<AppCompatTextView>(R.id.tvScore).text = this1.score(DailyMatch.SCORE.CURRENT).ifEmpty { "VS" }
                }
            }

        }
    }

    interface OnCurrentLiveMatchOpenListener{
        fun onCurrentMatchOpen(currentMatch: DailyMatch)
    }
}
