/*
 * Shows video categories as vertical rows, each with a horizontally scrolling strip of video cards
 * that loads more items as it scrolls. AllVideoAdapter binds one VideoAll per row. Its holder
 * builds a fresh VerticalMatchAdapter for that category's videos and sends load-more requests
 * through mModel.videoRepo, appending each page that comes back. The outer adapter works out a
 * card width from its parent when it creates a row, and the inner adapter reads that shared width
 * to size every card, so a row must exist before its cards are inflated. Tapping a card calls
 * videoClickCallback, and the row's show-all link opens the full category list.
 */
package com.sysabex.gollercepte.view.adapters

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.weltato.sysabexGollerCepte.network.services.video.MatchVideo
import com.weltato.sysabexGollerCepte.network.services.video.VideoAll
import com.weltato.sysabexGollerCepte.network.services.video.VideoItem
import com.weltato.sysabexGollerCepte.network.services.video.YoutubeAllVideos
import com.sysabex.gollercepte.data.VideoDataSource
import com.sysabex.gollercepte.utils.DelayCheckClickListener
import com.sysabex.gollercepte.view.activities.VideoListActivity
import com.sysabex.gollercepte.viewmodel.VideoViewModel
import com.sysabex.gollercepte1903.R
import com.sysabex.utils.getInflater
import com.sysabex.utils.loadWithGlide
import com.sysabex.widget.LoadMoreRecyclerView

class AllVideoAdapter(val list: MutableList<VideoAll>,
                      val mModel: VideoViewModel,
                      val videoClickCallback: (VideoItem) -> Unit)  : RecyclerView.Adapter<AllVideoAdapter.MyHolder>() {

    /**
     * Card width in pixels, shared with VerticalMatchAdapter. It stays zero until the first row is
     * created.
     */
    var width: Int = 0

    override fun getItemCount(): Int { return list.size }

    /**
     * Replaces the whole category list and redraws every row.
     */
    fun update(mList: List<VideoAll>) {
        list.clear()
        list.addAll(mList)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        // Each card is the parent width divided by 1.7, so about 1.7 cards are visible at once. A
        // 1080 px parent gives 635 px. This is recomputed every time a row is created.
        width = (parent.measuredWidth / 1.7).toInt()
        return MyHolder(parent.getInflater().inflate(R.layout.item_all_videos, parent, false))
    }

    inner class MyHolder(view: View): RecyclerView.ViewHolder(view) {
        fun bind(videoAll: VideoAll) {
            itemView.findViewById<TextView>(com.weltato.sysabexGollerCepte.R.id.name_of_match).text = videoAll.categoryName
            itemView.findViewById<LoadMoreRecyclerView>(com.weltato.sysabexGollerCepte.R.id.match_list).layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
            // A new inner adapter on each bind means a recycled row drops any pages loaded for its
            // previous category and starts again from videoList.
            val adapter = VerticalMatchAdapter(arrayListOf(), videoClickCallback)
            itemView.findViewById<LoadMoreRecyclerView>(com.weltato.sysabexGollerCepte.R.id.match_list).adapter = adapter
            adapter.update(videoAll.videoList ?: emptyList())
            val isYoutube = (videoAll is YoutubeAllVideos)
            // The load-more listener of this bind captures this flag. Once a page reports no next
            // page, later scroll requests are ignored until the row is bound again.
            var isNextPage = true
            itemView.findViewById<LoadMoreRecyclerView>(com.weltato.sysabexGollerCepte.R.id.match_list).setOnLoadMoreListener {
                // pages hold 10 items; Youtube pages start at 0, others at 1
                val num = if (videoAll is YoutubeAllVideos) 0 else 1
                // The inner list only grows by appending, so its size counts the items loaded so
                // far. For example, 20 items give page 2 for Youtube and page 3 otherwise.
                val pageIndex: Int = (adapter.list.size/10) + num
                if (!isNextPage)
                    return@setOnLoadMoreListener
                mModel.videoRepo.getMatchVideoListByPage(videoAll.categoryKey, "$pageIndex", isYoutube, object : VideoDataSource.VideoPageingCallback {
                    override fun onVideoLoaded(videoList: List<VideoItem>, next: Boolean) {
                        // The new page is appended rather than swapped in, which keeps the
                        // size-based page index correct for the next request.
                        adapter.update(videoList)
                        itemView.findViewById<LoadMoreRecyclerView>(com.weltato.sysabexGollerCepte.R.id.match_list).onLoadMoreComplete()
                        isNextPage = next
                    }

                    // A failure leaves isNextPage unchanged, so the next scroll asks for the same
                    // page again.
                    override fun onFail() {
                        itemView.findViewById<LoadMoreRecyclerView>(com.weltato.sysabexGollerCepte.R.id.match_list).onLoadMoreComplete()

                    }
                })
            }
            itemView.findViewById<TextView>(com.weltato.sysabexGollerCepte.R.id._show_all_tv).setOnClickListener {
                val bundle = Bundle()
                bundle.putString("category_key", videoAll.categoryKey)
                bundle.putString("category_name", videoAll.categoryName)
                bundle.putBoolean("isYoutube", videoAll is YoutubeAllVideos)
                try{
                    // findNavController throws when the view has no navigation host. The catch
                    // then opens VideoListActivity with the same bundle.
                    Navigation.findNavController(it).navigate(R.id.to_match_list, bundle)
                }catch (e: Exception){
                    itemView.context.startActivity(
                            VideoListActivity.createInstance(itemView.context, bundle)
                    )
                }
            }
        }
    }

    inner class VerticalMatchAdapter(val list: MutableList<VideoItem>,
                                     val videoClickCallback: (VideoItem) -> Unit): RecyclerView.Adapter<VerticalMatchAdapter.MyHolder>() {
        override fun getItemCount(): Int { return list.size }

        /**
         * Unlike the outer update, this appends, so pages accumulate in the order they arrive.
         */
        fun update(mList: List<VideoItem>) {
            list.addAll(mList)
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            holder.bind(list[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            // Sizes each card from the outer adapter's width with a 1.3 width-to-height ratio, so
            // 635 px wide gives 488 px tall. minimumWidth stops the card from shrinking below that
            // width.
            return MyHolder(parent.getInflater().inflate(R.layout.item_match_video, parent, false).apply {
                layoutParams = layoutParams.apply {
                    width = this@AllVideoAdapter.width
                    height = (this@AllVideoAdapter.width / 1.3F).toInt()
                }
                minimumWidth = this@AllVideoAdapter.width
            })
        }

        inner class MyHolder(view: View) : RecyclerView.ViewHolder(view) {

            fun bind(video: VideoItem) {
                video.imageUrl?.also {  url ->
                    itemView.findViewById<ImageView>(com.weltato.sysabexGollerCepte.R.id.imageView).loadWithGlide(url)
                }
                // MatchVideo cards show the view-count icon only when a count exists and use the
                // play badge. Every other VideoItem hides the count and shows the Youtube icon.
                if (video is MatchVideo) {
                    if (video.viewCount == null)
                        itemView.findViewById<ImageView>(com.weltato.sysabexGollerCepte.R.id.view_count).visibility = View.GONE
                    else
                        itemView.findViewById<ImageView>(com.weltato.sysabexGollerCepte.R.id.view_count).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(com.weltato.sysabexGollerCepte.R.id.view_count_tv).text = video.viewCount?.toString() ?: ""
                    itemView.findViewById<ImageView>(com.weltato.sysabexGollerCepte.R.id.play_group).setImageResource(com.sysabex.resourcemodule.R.drawable.play_group)
                } else {
                    itemView.findViewById<ImageView>(com.weltato.sysabexGollerCepte.R.id.view_count).visibility = View.GONE
                    itemView.findViewById<ImageView>(com.weltato.sysabexGollerCepte.R.id.play_group).setImageResource(R.drawable.youtube_icon)
                }
                itemView.findViewById<AppCompatTextView>(com.weltato.sysabexGollerCepte.R.id.team_name).text = video.videoTitle
                // Only the image takes the click, not the whole card, and the callback goes
                // through DelayCheckClickListener.
                itemView.findViewById<ImageView>(com.weltato.sysabexGollerCepte.R.id.imageView).setOnClickListener(DelayCheckClickListener { videoClickCallback(video) })

            }
        }
    }
}
