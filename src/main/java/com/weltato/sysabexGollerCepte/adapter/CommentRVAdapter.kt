/*
 * Binds the caller's comment list to item_comment rows, with the nick, time, text, an optional
 * badge and a report link. Report state is read from the encrypted "complainList" preference on
 * every bind, so a comment reported elsewhere shows as reported once its row is rebound. Taps on a
 * row and on its report link both go to the one listener.
 */
package com.weltato.sysabexGollerCepte.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.reflect.TypeToken
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.network.services.comment.UserComment
import com.weltato.sysabexGollerCepte.utils.PrefsEncrypted

/**
 * The tribune's comments, newest first. The list is the caller's own (setContentList), so the
 * caller inserts into it and notifies. Comments whose id is in the stored "complainList" show as
 * reported and can't be reported again.
 */
class CommentRVAdapter(activity: Activity?, private val listener: OnCommentItemClickListener) :
    RecyclerView.Adapter<CommentRVAdapter.CommentHolder>() {

    interface OnCommentItemClickListener {
        fun onCommentItemClicked()
        fun onCommentComplainClicked(comment: UserComment?)
    }

    /**
     * Empty until setContentList is called, so the list starts with no rows.
     */
    private var comments: List<UserComment> = emptyList()

    fun setContentList(list: ArrayList<UserComment>?) {
        // Keeps the caller's own ArrayList object, so the caller's later inserts are read here
        // once the caller notifies. Null gives an empty list.
        comments = list ?: emptyList()
    }

    override fun getItemCount() = comments.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CommentHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_comment, parent, false))

    override fun onBindViewHolder(holder: CommentHolder, position: Int) {
        val comment = comments[position]
        // Ids are compared as strings because the stored list holds strings; with nothing stored,
        // no comment counts as reported.
        val complained = PrefsEncrypted.getJson("complainList", null, object : TypeToken<ArrayList<String>>() {}.type)
                as ArrayList<*>?
        val isComplained = complained?.contains(comment.id.toString()) == true
        holder.nick.text = comment.userNickName
        holder.time.text = comment.timestamp
        holder.text.text = comment.text
        holder.complain.text = if (isComplained) "Şikayet edildi" else "Şikayet et"
        // A reported comment keeps its handler but ignores the tap, so the listener is only called
        // for comments that have not been reported.
        holder.complain.setOnClickListener { if (!isComplained) listener.onCommentComplainClicked(comment) }
        holder.itemView.setOnClickListener { listener.onCommentItemClicked() }
        val badge = comment.userBadgeImageUrl
        // Visibility is set on every bind because a recycled holder may still show the previous
        // comment's badge.
        holder.badge.visibility = if (badge.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (!badge.isNullOrEmpty()) GollerCepteBaseApp.getInstance().picasso.load(badge).into(holder.badge)
    }

    class CommentHolder(view: View) : RecyclerView.ViewHolder(view) {
        val badge: ImageView = view.findViewById(R.id.img_comment_badge)
        val nick: TextView = view.findViewById(R.id.tv_comment_nick)
        val time: TextView = view.findViewById(R.id.tv_comment_time)
        val text: TextView = view.findViewById(R.id.tv_comment_text)
        val complain: TextView = view.findViewById(R.id.tv_comment_complain)
    }
}
