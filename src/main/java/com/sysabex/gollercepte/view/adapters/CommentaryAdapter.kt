/*
 * Turns a list of live commentary entries into RecyclerView rows, adding a placeholder row when
 * there are none and a first-half separator row. updateList rebuilds recyclerViewItems from
 * scratch. getItemViewType maps each item's class to a view type, onCreateViewHolder inflates the
 * matching layout, and only comment rows are bound with data. A comment row shows the text, the
 * minute and an icon chosen from the comment type.
 */
package com.sysabex.gollercepte.view.adapters

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.weltato.sysabexGollerCepte.network.services.fixture.livecommentaryresponse.CommentType
import com.weltato.sysabexGollerCepte.network.services.fixture.livecommentaryresponse.LiveCommentaryResponse
import com.sysabex.gollercepte.PlaceHolder
import com.sysabex.gollercepte.interfaces.RecyclerViewItemData
import com.sysabex.gollercepte1903.R
import com.sysabex.utils.containsInstance
import com.sysabex.utils.getInflater

class CommentaryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Mixed rows in display order: CommentData, PlaceHolder.NoData and FirstHalfData items.
     */
    private val recyclerViewItems = ArrayList<RecyclerViewItemData>()

    override fun getItemCount(): Int {
        return recyclerViewItems.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Placeholder and separator rows are static layouts, so only comment rows need binding.
        if (holder is CommentHolder && recyclerViewItems[position] is CommentData)
            holder.bind(recyclerViewItems[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The view type follows the item's class (see getItemViewType), so it decides the layout.
        return when (viewType) {
            0 -> CommentHolder(parent.getInflater().inflate(R.layout.item_commentary, parent, false))
            1 -> PlaceHolder(parent.getInflater().inflate(R.layout.no_commentary, parent, false))
            2 -> PlaceHolder(parent.getInflater().inflate(R.layout.separator_commentary, parent, false))
            else -> throw RuntimeException("Invalid item type!")
        }
    }

    fun updateList(mList: List<LiveCommentaryResponse>){
        recyclerViewItems.clear()
        // An empty input still yields one NoData row, so the item count is never zero after an
        // update.
        if (mList.isEmpty()) {
            recyclerViewItems.add(PlaceHolder.NoData())
        }
        else {
            mList.forEach {
                // The separator goes just before the first comment at minute 45 or earlier, and
                // the containsInstance check keeps it to one. A null minute counts as 46, so it
                // never triggers the separator. For minutes 90, 60, 45 and 30, the rows are 90,
                // 60, separator, 45, 30.
                if ((it.minute?.toFloat() ?: 46f) <= 45 && !recyclerViewItems.containsInstance(FirstHalfData::class.java))
                    recyclerViewItems.add(FirstHalfData())
                recyclerViewItems.add(CommentData(it))
            }
        }
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each item class gets its own view type, so holders are only reused for the same kind of row.
     */
    override fun getItemViewType(position: Int): Int {
        // Any other item class maps to 3, which onCreateViewHolder rejects by throwing.
        return when (recyclerViewItems[position]) {
            is CommentData -> 0
            is PlaceHolder.NoData -> 1
            is FirstHalfData -> 2
            else -> 3
        }
    }

    inner class CommentData(val commentary: LiveCommentaryResponse) : RecyclerViewItemData
    inner class FirstHalfData : RecyclerViewItemData

    inner class CommentHolder(view: View): RecyclerView.ViewHolder(view) {
        /**
         * Views are looked up once per holder and reused on every bind.
         */
        val tvComment : TextView = view.findViewById(R.id.tvComment)
        val tvCommentTime : TextView = view.findViewById(R.id.tvCommentTime)
        val imgType : ImageView = view.findViewById(R.id.imgType)
        @SuppressLint("SetTextI18n")
        fun bind(data: RecyclerViewItemData) {
            // The cast holds because onBindViewHolder only calls bind for CommentData items.
            val commentary = (data as CommentData).commentary
            tvComment.text  = commentary.value
            tvCommentTime.text = "${commentary.minute} '"
            // A null type shows no icon. Unlisted types pass 0, which clears the image.
            imgType.setImageDrawable(null)
            commentary.type?.apply {
                imgType.setImageResource(when (this) {
                    CommentType.GOAL -> com.sysabex.resourcemodule.R.drawable.ic_gol
                    CommentType.YELLOW ->  com.sysabex.resourcemodule.R.drawable.ic_yellow_card
                    CommentType.RED -> com.sysabex.resourcemodule.R.drawable.ic_red_card
                    CommentType.SUBSTITUTION -> com.sysabex.resourcemodule.R.drawable.ic_change
                    else -> 0
                })
            }
        }
    }
}
