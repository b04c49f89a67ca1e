/*
 * update only ever appends to the list the caller passed in. Each card is bound whole on every
 * bind: the view count comes only from a MatchVideo, the icon is picked by the item's class, and a
 * tap hands that card's item to videoClickCallback.
 */
package com.sysabex.gollercepte.view.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.weltato.sysabexGollerCepte.network.services.video.MatchVideo
import com.weltato.sysabexGollerCepte.network.services.video.VideoItem
import com.sysabex.gollercepte1903.R
import com.sysabex.utils.getInflater
import com.sysabex.utils.loadWithGlide

/**
 * The videos of one category, a full-width card each. Pages are appended, so the list size tells
 * which page comes next.
 */
class MatchAdapter(val list: MutableList<VideoItem>, val videoClickCallback: (VideoItem) -> Unit) :
    RecyclerView.Adapter<MatchAdapter.MyHolder>() {

    override fun getItemCount() = list.size

    /**
     * update never clears anything, so a reload has to empty the list first or the entries show
     * twice. Callers holding the same list object see the additions too.
     */
    fun update(mList: List<VideoItem>) {
        list.addAll(mList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MyHolder(parent.getInflater().inflate(R.layout.item_match_video, parent, false))

    override fun onBindViewHolder(holder: MyHolder, position: Int) = holder.bind(list[position])

    inner class MyHolder(view: View) : RecyclerView.ViewHolder(view) {

        // As on the category cards: own videos show their view count, Youtube ones the Youtube icon.
        fun bind(video: VideoItem) {
            itemView.findViewById<ImageView>(R.id.imageView).loadWithGlide(video.imageUrl)
            val viewCount = (video as? MatchVideo)?.viewCount
            // The count text is set on every bind, even to empty, so a recycled card never keeps
            // an older video's count.
            itemView.findViewById<ImageView>(R.id.view_count).visibility = if (viewCount == null) View.GONE else View.VISIBLE
            itemView.findViewById<TextView>(R.id.view_count_tv).text = viewCount?.toString() ?: ""
            itemView.findViewById<ImageView>(R.id.play_group).setImageResource(
                if (video is MatchVideo) com.sysabex.resourcemodule.R.drawable.play_group else R.drawable.youtube_icon
            )
            itemView.findViewById<TextView>(R.id.team_name).text = video.videoTitle
            // The listener is set again on each bind, so it captures the item now on this card.
            itemView.setOnClickListener { videoClickCallback(video) }
        }
    }
}
