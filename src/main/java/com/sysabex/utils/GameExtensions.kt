/*
 * Data-binding adapters that turn Game and MQuestion values into view state for the game screens.
 * Two text adapters write Turkish strings: one for the time remaining and one for the plays
 * remaining. The media adapter picks a branch by widget class and uses initState to hide any
 * widget whose type does not match the question. A matching widget either loads its media with the
 * question's pending callback or just starts its player. Other adapters stop playback, or load an
 * image from a URL or a drawable id.
 */
package com.sysabex.utils

import android.graphics.drawable.Drawable
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.databinding.BindingAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.sysabex.gaming.library.api.model.ws.response.Game
import com.sysabex.gaming.library.api.model.ws.response.QuestionType
import com.sysabex.gollercepte.view.widgets.QVideoView
import com.sysabex.gollercepte.view.widgets.SongView
import com.sysabex.gollercepte.viewmodel.MQuestion
import java.util.Calendar

object GameExtensions {

    @BindingAdapter("remainingDate")
    @JvmStatic
    fun TextView.calculate(game: Game) {
        // calc is the time left in milliseconds, and the integer division truncates, so anything
        // under 24 hours gives daysDiff 0 and takes the hours-or-minutes branch.
        val calc = game.endTime.minus(Calendar.getInstance().timeInMillis)
        val daysDiff = (calc / (1000 * 60 * 60 * 24)).toInt()

        val timeSlot =
            if (daysDiff > 0) {
                // Units are chosen coarsest first, with 30-day months and 7-day weeks. For
                // example, 45 days gives 45 / 30 = 1 month and (45 % 30) / 7 = 2 weeks, so the
                // text is "1 ay 2 hafta.", while 60 days leaves no weeks and gives "2 ay.".
                if (daysDiff >= 365) {
                    "${(daysDiff / 365)} yıl"
                } else if (daysDiff > 30) {
                    val weekMod = (daysDiff % 30) / 7
                    val weekEx = if (weekMod > 0) " $weekMod hafta." else "."
                    "${(daysDiff / 30)} ay$weekEx"
                } else if (daysDiff > 7) {
                    val dayMod = (daysDiff % 7)
                    val dayEx = if (dayMod > 0) " $dayMod gün." else "."
                    "${daysDiff / 7} hafta$dayEx"
                } else {
                    // Taking off the whole days leaves the part of a day, so 3 days 5 hours yields
                    // "3 gün 5 saat.".
                    val hoursDiff = (calc - (1000 * 60 * 60 * 24) * daysDiff.toLong())
                    val result = (hoursDiff / (1000 * 60 * 60)) % 24
                    val realHour = if (result > 0) " $result saat." else "."
                    "${daysDiff} gün$realHour"
                }
            } else {
                // With daysDiff 0, hoursDiff equals calc, so 2 h 30 min shows "2 saat" while 40
                // min gives result 0 and shows "40 dakika".
                val hoursDiff = (calc - (1000 * 60 * 60 * 24) * daysDiff.toLong())
                val minutesDiff =
                    ((hoursDiff / (1000 * 60)) % 60)
                val result =
                    (hoursDiff / (1000 * 60 * 60))
                if (result > 0) "$result saat" else "$minutesDiff dakika"
            }
        text = "Kalan Süre: $timeSlot"
    }

    // Hides the view when the question is not of the given type; returns true in that case.
    private fun initState(view: View, question: MQuestion, type: QuestionType): Boolean {
        return if (question.questionMedia.questionType != type) {
            view.visibility = View.GONE
            true
        } else {
            view.visibility = View.VISIBLE
            false
        }
    }

    @BindingAdapter(value = ["questionMedia"], requireAll = false)
    @JvmStatic
    fun View.loadVideo(mQ: MQuestion?) {
        // A null question or null media leaves the view untouched, visibility included.
        val mediaModel = mQ?.questionMedia
        if (mQ != null && mediaModel?.media != null) {
            // A non-null pendingFunc means the media is loaded and the callback is handed on to be
            // run later with the media order; a null one only starts the widget's player.
            val exeFun = mQ.pendingFunc
            // Each branch calls initState first, so only the widget matching the question type
            // goes on; views of any other class are left as they are.
            when (this) {
                is QVideoView -> {
                    if (initState(this, mQ, QuestionType.VIDEO_QUESTION)) return
                    if (exeFun != null) {
                        this.playVideoURL(mediaModel, exeFun)
                    } else {
                        this.startPlayer()
                    }
                }
                is SongView -> {
                    if (initState(this, mQ, QuestionType.SONG_QUESTION)) return
                    if (exeFun != null) {
                        this.setMediaPlayer(mediaModel, exeFun)
                    } else {
                        this.startPlaying()
                    }
                }
                is AppCompatImageView -> {
                    if (initState(this, mQ, QuestionType.IMAGE_QUESTION)) return

                    // Images are loaded only while a callback is pending; otherwise the view is
                    // just made visible.
                    if (exeFun != null)
                        Glide.with(this).load(mediaModel.media).listener(object : RequestListener<Drawable> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>?,
                                isFirstResource: Boolean
                            ): Boolean {
                                // Returning false leaves failure handling to Glide, and the
                                // callback is not run.
                                return false
                            }

                            override fun onResourceReady(
                                resource: Drawable?,
                                model: Any?,
                                target: Target<Drawable>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                            ): Boolean {
                                // The callback runs one second later on the looper of the thread
                                // delivering this event, and returning false still lets Glide set
                                // the drawable into the view.
                                Handler().postDelayed({
                                    exeFun(mediaModel.order)
                                }, 1000)
                                return false
                            }
                        }).into(this)
                }
            }
        }
    }

    @BindingAdapter("mediaUpdate")
    @JvmStatic
    fun View.mediaState(isResume: Boolean) {
        // isResume is not read, so any binding stops playback; a SongView with no media player is
        // skipped by the safe call.
        when (this) {
            is QVideoView -> {
                this.stopPlayback()
            }
            is SongView -> {
                this.mMediaPlayer?.stop()
            }
        }
    }

    @BindingAdapter(value = ["glideUrl", "errorDr"], requireAll = false)
    @JvmStatic
    fun ImageView.glideUrl(
        url: String?,
        @DrawableRes errorDr: Int? = null
    ) {
        // Both attributes are optional, so a layout may give only the URL; loading is left to
        // loadWithGlide with a null last argument.
        loadWithGlide(this, url, errorDr, null)
    }

    @BindingAdapter("live")
    @JvmStatic
    fun TextView.live(game: Game) {
        // A null remaining count hides the line; otherwise it reads like "Kalan Oyun Hakkı: 2/5".
        if (game.remainingQuizLimit == null) {
            this.visibility = View.GONE
        } else {
            this.text = "Kalan Oyun Hakkı: ${game.remainingQuizLimit}/${game.quizLimit}"
            this.visibility = View.VISIBLE
        }
    }

    @BindingAdapter("imageRes")
    @JvmStatic
    fun AppCompatImageView.set(res: Int) {
        // An id of 0 means no image, and INVISIBLE keeps the view's layout space, unlike GONE.
        if (res == 0)
            this.visibility = View.INVISIBLE
        else {
            this.visibility = View.VISIBLE
            this.setImageResource(res)
        }
    }
}
