package com.sysabex.gollercepte.view.widgets

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.sysabex.gaming.library.api.model.ws.response.QuestionMedia

/**
 * The song of a song question: it plays the media once prepared and then reports the media's
 * order, so the question can be asked for.
 */
class SongView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    var mMediaPlayer: MediaPlayer? = null
    private var muted = false

    fun setMediaPlayer(media: QuestionMedia, onReady: (Int?) -> Unit) {
        stop()
        mMediaPlayer = MediaPlayer().apply {
            setDataSource(media.media)
            setOnPreparedListener {
                if (muted) it.setVolume(0f, 0f)
                it.start()
                onReady(media.order)
            }
            prepareAsync()
        }
    }

    fun startPlaying() = mMediaPlayer?.start()

    /** Ends the song and lets its player go. */
    fun stop() {
        mMediaPlayer?.release()
        mMediaPlayer = null
    }

    fun mute() {
        muted = true
        mMediaPlayer?.setVolume(0f, 0f)
    }

    fun volumeOn() {
        muted = false
        mMediaPlayer?.setVolume(1f, 1f)
    }
}
