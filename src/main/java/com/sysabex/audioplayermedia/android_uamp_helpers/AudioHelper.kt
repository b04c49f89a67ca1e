package com.sysabex.audioplayermedia.android_uamp_helpers

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import androidx.annotation.RequiresApi

/**
 * Lasting audio focus on the platform AudioManager. A screen that plays its own sound takes the
 * focus, and the news player (AudioService) pauses when it loses it.
 */
object AudioHelper {

    private fun audioManager(context: Context) =
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /** Focus on the music stream, the form before API 26. Returns the AudioManager result. */
    @Suppress("DEPRECATION")
    fun requestAudioFocus(context: Context, listener: AudioManager.OnAudioFocusChangeListener?): Int =
        audioManager(context).requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)

    /** The same from API 26 on, through the returned request, which abandons it later. */
    @RequiresApi(Build.VERSION_CODES.O)
    fun requestAudioFocus(
        context: Context,
        listener: AudioManager.OnAudioFocusChangeListener?,
        handler: Handler?,
        attributes: AudioAttributes?
    ): AudioFocusRequest {
        val builder = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
        attributes?.let { builder.setAudioAttributes(it) }
        if (listener != null) {
            if (handler != null) builder.setOnAudioFocusChangeListener(listener, handler)
            else builder.setOnAudioFocusChangeListener(listener)
        }
        return builder.build().also { audioManager(context).requestAudioFocus(it) }
    }

    @Suppress("DEPRECATION")
    fun abandonAudioFocus(context: Context, listener: AudioManager.OnAudioFocusChangeListener?): Int =
        audioManager(context).abandonAudioFocus(listener)

    @RequiresApi(Build.VERSION_CODES.O)
    fun abandonAudioFocus(context: Context, request: AudioFocusRequest): Int =
        audioManager(context).abandonAudioFocusRequest(request)
}
