package com.sysabex.gollercepte.view.widgets

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.widget.VideoView
import com.sysabex.gaming.library.api.model.ws.response.QuestionMedia

/**
 * The video of a video question. It plays the media once prepared and then reports the media's
 * order, so the question can be asked for.
 */
class QVideoView(context: Context, attrs: AttributeSet? = null) : VideoView(context, attrs) {

    private var player: MediaPlayer? = null
    private var muted = false

    fun playVideoURL(media: QuestionMedia, onReady: (Int?) -> Unit) {
        setOnPreparedListener {
            player = it
            if (muted) mute()
            start()
            onReady(media.order)
        }
        setVideoURI(Uri.parse(media.media))
    }

    fun startPlayer() = start()

    fun mute() {
        muted = true
        player?.setVolume(0f, 0f)
    }

    fun volumeOn() {
        muted = false
        player?.setVolume(1f, 1f)
    }

    override fun stopPlayback() {
        player = null
        super.stopPlayback()
    }
}
