package com.sysabex.audioplayermedia

import android.content.ComponentName
import android.content.Context
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.lifecycle.MutableLiveData

/**
 * The app side of [AudioService]'s media session. It connects a MediaBrowserCompat to the service
 * and republishes the session's playback state and metadata as LiveData. One instance per process.
 * [transportControls] can be used once the browser has connected.
 */
class MediaSessionConnection(context: Context, serviceComponent: ComponentName) {

    val playbackStateCompat = MutableLiveData<PlaybackStateCompat>().apply { postValue(EMPTY_PLAYBACK_STATE) }

    val nowPlaying = MutableLiveData<MediaMetadataCompat>().apply { postValue(NOTHING_PLAYING) }

    lateinit var transportControls: MediaControllerCompat.TransportControls

    private val controllerCallback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            playbackStateCompat.postValue(state ?: EMPTY_PLAYBACK_STATE)
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            nowPlaying.postValue(metadata ?: NOTHING_PLAYING)
        }
    }

    private val connectionCallback = object : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            val controller = MediaControllerCompat(context, mediaBrowser.sessionToken)
            controller.registerCallback(controllerCallback)
            transportControls = controller.transportControls
        }
    }

    private val mediaBrowser: MediaBrowserCompat = MediaBrowserCompat(context, serviceComponent, connectionCallback, null)
        .apply { connect() }

    companion object {
        @Volatile
        private var instance: MediaSessionConnection? = null

        fun getInstance(context: Context, serviceComponent: ComponentName) =
            instance ?: synchronized(this) {
                instance ?: MediaSessionConnection(context, serviceComponent).also { instance = it }
            }
    }
}

/** The state before anything has been played. */
val EMPTY_PLAYBACK_STATE: PlaybackStateCompat = PlaybackStateCompat.Builder()
    .setState(PlaybackStateCompat.STATE_NONE, 0, 0f)
    .build()

/** The metadata before anything has been played: no id and no duration. */
val NOTHING_PLAYING: MediaMetadataCompat = MediaMetadataCompat.Builder()
    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "")
    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0)
    .build()
