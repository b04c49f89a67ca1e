/*
 * Lists match story videos as circular thumbnails: position 0 is a fixed tile that opens
 * VideoActivity, and each later position shows the StoryVideoRow at index position-1. Tapping a
 * row that has videos opens StoryDetailActivity at that row when the session is logged in;
 * otherwise a login alert is shown whose positive button calls OnLoginClickedListener. Rows whose
 * match StoryManager reports as watched are drawn in gray. setMatches replaces the whole array and
 * redraws every row.
 */
package com.sysabex.gollercepte.view.adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.network.AuthenticationManager
import com.weltato.sysabexGollerCepte.network.services.video.StoryVideoRow
import com.weltato.sysabexGollerCepte.utils.DeviceDimensionsHelper
import com.weltato.sysabexGollerCepte.utils.StoryManager
import com.weltato.sysabexGollerCepte.utils.Validate
import com.sysabex.gollercepte.view.activities.StoryDetailActivity
import com.sysabex.gollercepte.view.activities.VideoActivity
import com.sysabex.resourcemodule.R
import com.sysabex.utils.loadWithGlide
import com.sysabex.utils.setButtonTint
import com.sysabex.utils.showAlert
import com.sysabex.utils.sendScreenViewEvent
import com.sysabex.widget.CircleImageView
import java.util.Locale

class StoryVideoAdapter(private var matchVideos: Array<StoryVideoRow>?, private val listener: OnLoginClickedListener) : RecyclerView.Adapter<StoryVideoAdapter.ViewHolder>() {

    /**
     * One extra row is added for the fixed tile, so a null array still gives that single row.
     */
    override fun getItemCount() = 1 + (matchVideos?.size ?: 0)

    /**
     * Accepts null, which leaves only the fixed tile.
     */
    fun setMatches(matches: Array<StoryVideoRow>?) {
        matchVideos = matches
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // These are the defaults for an unwatched row; the watched branch below switches both to
        // gray_story_circle.
        var mainTitleColor = R.color.main_top_menu_background
        var textColor = R.color.tr_black
        if (position == 0) {
            holder.shortNameTitle.text = "Tüm Videolar"
            // In the main app the tile title is black; otherwise it uses main_top_menu_background.
            if (GollerCepteBaseApp.getInstance().globals.isMainApp) {
                holder.shortNameTitle.setTextColor(ContextCompat.getColor(holder.shortNameTitle.context, R.color.tr_black))
            } else {
                holder.shortNameTitle.setTextColor(ContextCompat.getColor(holder.shortNameTitle.context, mainTitleColor))
            }
            holder.videoThumb.apply {
                setImageDrawable(ContextCompat.getDrawable(context, R.drawable.all_video_play_icon))
                setColorFilter(ContextCompat.getColor(context, android.R.color.white))
                setCircleBackgroundColor(ContextCompat.getColor(context, R.color.team_theme_main_color))
                alpha = 1f
            }
            holder.itemView.setOnClickListener {
                val context = it.context
                context.sendScreenViewEvent("Güncel/Videolar")
                it.context.startActivity(Intent(it.context, VideoActivity::class.java))
            }
        } else {
            // With a null array the bind stops here, and the holder keeps whatever it showed
            // before.
            val matchVideoRow = matchVideos?.get(position - 1)
            matchVideoRow ?: return

            // Clears the tint, circle colour, image and click action left from an earlier binding,
            // since this holder may have shown another row before.
            holder.videoThumb.apply {
                colorFilter = null
                setCircleBackgroundColor(0)
                Glide.with(this).clear(this)
                setImageDrawable(null)
            }
            holder.itemView.setOnClickListener(null)

            // Joins the two team short names with a dash; the line below upper-cases the result
            // using the device locale.
            val name = matchVideoRow.homeTeamShortName + "-" + matchVideoRow.awayTeamShortName
            holder.shortNameTitle.apply {
                text = name.uppercase(Locale.getDefault())
                setTextColor(ContextCompat.getColor(context, R.color.tr_black))
            }

            // Rows without videos keep the cleared thumbnail and get no click action.
            if (!Validate.isNullOrEmpty(matchVideoRow.matchVideoList)) {
                if (!Validate.isNullOrEmpty(matchVideoRow.imageUrl)) {
                    // Corners are rounded by 33dp converted to pixels for this device, and
                    // euro_play is shown while loading and on failure.
                    val options = RequestOptions()
                        .transform(RoundedCorners(DeviceDimensionsHelper.convertDpToPixel(33f, holder.videoThumb.context)))
                        .error(R.drawable.euro_play)
                        .placeholder(R.drawable.euro_play)
                        .centerCrop()
                    holder.videoThumb.loadWithGlide(matchVideoRow.imageUrl, options)
                }
                val context = holder.itemView.context
                holder.itemView.setOnClickListener { view ->
                    if (view.context != null) {
                        if (AuthenticationManager.getInstance().session.isLoggedIn()) {
                            // Passes the whole array with the tapped index so the detail screen
                            // starts at this row; position is the value captured when the row was
                            // bound.
                            context.startActivity(StoryDetailActivity.createIntent(view.context, matchVideos!!, position - 1))
                        } else {
                            val resources = context.resources
                            // The positive button hands login to the listener; the adapter does
                            // not start it itself.
                            view.context.showAlert(title = resources.getString(R.string.warning), message = resources.getString(R.string.login_required), positiveButtonText = resources.getString(R.string.login), negativeButtonText = resources.getString(R.string.cancel), positiveButtonListener = { _, _ -> listener.onLoginClicked() }
                            )
                        }
                    }
                }
            }

            // story izlenmiş mi yada izlenmemiş mi
            if (StoryManager.isMatchWatched(matchVideoRow.matchId)) {
// story izlendi
                mainTitleColor = R.color.gray_story_circle
                textColor = R.color.gray_story_circle
            }
            // Applied after the watched check, so it overrides the black set above.
            holder.shortNameTitle.setTextColor(ContextCompat.getColor(holder.shortNameTitle.context, textColor))
            // Tints the videoProgress image; if getColorStateList returns null, the tint is left
            // unchanged.
            ContextCompat.getColorStateList(holder.videoProgress.context, mainTitleColor)?.let { setButtonTint(holder.videoProgress, it) }
        }
    }

    /**
     * Every row, including the fixed tile, uses the same circular_video_item layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(LayoutInflater.from(parent.context).inflate(com.sysabex.gollercepte1903.R.layout.circular_video_item, parent, false))

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var videoThumb: CircleImageView = itemView.findViewById(com.sysabex.gollercepte1903.R.id.video_thumb)
        var shortNameTitle: TextView = itemView.findViewById(com.sysabex.gollercepte1903.R.id.video_short_name)
        var videoProgress: AppCompatImageView = itemView.findViewById(com.sysabex.gollercepte1903.R.id.videoProgress)
    }

    /**
     * Implemented by the owner to start login when the alert's login button is tapped.
     */
    interface OnLoginClickedListener {
        fun onLoginClicked()
    }

}
