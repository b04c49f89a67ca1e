/*
 * Binds each MatchVideo to a recycled item_match_video row, with its title and a Picasso-loaded
 * cover. Rows come from the fixed list given at construction, and a tap is forwarded through the
 * single listener.
 */
package com.weltato.sysabexGollerCepte.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.network.services.video.MatchVideo

/**
 * A match's videos in a horizontal strip: cover and title. A tap hands the video's id to the
 * listener, which fetches its play URL; a video without an id does nothing.
 */
class AllVideosAdapter(
    context: Context?,
    activity: Activity?,
    private val videos: List<MatchVideo>,
    recyclerView: RecyclerView?,
    private val listener: OnVideoClickListener
) : RecyclerView.Adapter<AllVideosAdapter.VideoHolder>() {

    fun interface OnVideoClickListener {
        fun onVideoClick(videoId: String)
    }

    override fun getItemCount() = videos.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VideoHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_match_video, parent, false))

    override fun onBindViewHolder(holder: VideoHolder, position: Int) {
        val video = videos[position]
        holder.title.text = video.videoTitle
        // Picasso rejects an empty path but accepts null, which loads nothing. Mapping "" to null
        // keeps an image-less video from throwing.
        GollerCepteBaseApp.getInstance().picasso.load(video.imageUrl?.takeIf { it.isNotEmpty() }).into(holder.image)
        // The handler is set again on every bind because holders are reused for other videos.
        holder.itemView.setOnClickListener { video.videoId?.let { listener.onVideoClick(it) } }
    }

    class VideoHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.imageView)
        val title: TextView = view.findViewById(R.id.team_name)
    }
}
