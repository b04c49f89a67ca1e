/*
 * One session callback drives a single MediaPlayer at a time. onPlayFromUri builds a new player
 * and prepares it asynchronously; the prepared listener then publishes metadata and starts
 * playback through onPlay. The prepared flag guards play, pause, seek and skip, so they do nothing
 * before preparation finishes or after release. release is the one teardown path: completion,
 * errors, stop, a new URI and onDestroy all pass through it. setState records the state and
 * publishes it with the current position.
 */
package com.sysabex.audioplayermedia

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.MediaBrowserServiceCompat
import com.sysabex.audioplayermedia.android_uamp_helpers.AudioHelper
import java.io.IOException

/** How far fast-forward and rewind move, in ms. */
private const val SKIP_MS = 10_000

/**
 * The extras for playFromUri: the item's id, title, subtitle and cover image URL, under the
 * metadata keys the session publishes them with.
 */
fun createMediaBundle(mediaId: String, title: String, subtitle: String, albumArtUri: String) =
    Bundle().apply {
        putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
        // The title is stored twice, under both TITLE and DISPLAY_TITLE.
        putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
        putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title)
        putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, subtitle)
        putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, albumArtUri)
    }

/**
 * Plays the audio URL given to playFromUri with the platform MediaPlayer, one item at a time, and
 * publishes the item's metadata (with its duration once prepared) and the playback state on its
 * media session. Losing audio focus pauses it. There is nothing to browse.
 */
class AudioService : MediaBrowserServiceCompat() {

    private lateinit var session: MediaSessionCompat
    private var player: MediaPlayer? = null
    private var prepared = false
    private var state = PlaybackStateCompat.STATE_NONE

    private val callback = SessionCallback()

    /**
     * Every focus loss code is negative (permanent, transient and can-duck), so each one pauses
     * playback.
     */
    private val focusListener = AudioManager.OnAudioFocusChangeListener { change ->
        if (change < 0) callback.onPause()
    }

    override fun onCreate() {
        super.onCreate()
        session = MediaSessionCompat(this, "AudioService")
        session.setCallback(callback)
        session.setPlaybackState(EMPTY_PLAYBACK_STATE)
        session.isActive = true
        // Browsers connecting to this service reach the session through this token.
        sessionToken = session.sessionToken
    }

    override fun onDestroy() {
        release()
        // release runs first so the player and audio focus are freed before the session goes.
        session.release()
        super.onDestroy()
    }

    /**
     * Every caller gets the same root, and onLoadChildren answers it with an empty list.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?) =
        BrowserRoot("root", null)

    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) =
        result.sendResult(mutableListOf())

    private fun setState(newState: Int) {
        state = newState
        // The position is 0 without a prepared player. The speed is 1 only while playing, so
        // clients move the position forward only in that state.
        val position = player?.takeIf { prepared }?.currentPosition?.toLong() ?: 0L
        session.setPlaybackState(
            PlaybackStateCompat.Builder()
                .setState(newState, position, if (newState == PlaybackStateCompat.STATE_PLAYING) 1f else 0f, SystemClock.elapsedRealtime())
                .build()
        )
    }

    /**
     * Safe to call repeatedly. Focus is abandoned even if it was never requested.
     */
    private fun release() {
        player?.release()
        player = null
        prepared = false
        AudioHelper.abandonAudioFocus(this, focusListener)
    }

    private inner class SessionCallback : MediaSessionCompat.Callback() {

        override fun onPlayFromUri(uri: Uri, extras: Bundle?) {
            // Frees the previous item before the new one starts.
            release()
            val mediaPlayer = MediaPlayer()
            player = mediaPlayer
            mediaPlayer.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
            )
            mediaPlayer.setOnPreparedListener {
                // Must be set before onPlay, which returns early while prepared is false.
                prepared = true
                val metadata = MediaMetadataCompat.Builder()
                // Each extra is copied under its own key as a string. A value of another type
                // reads back from getString as null.
                extras?.keySet()?.forEach { key -> metadata.putString(key, extras.getString(key)) }
                metadata.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, it.duration.toLong())
                session.setMetadata(metadata.build())
                onPlay()
            }
            mediaPlayer.setOnCompletionListener {
                // The state is published before release, so the stopped state still carries the
                // final position.
                setState(PlaybackStateCompat.STATE_STOPPED)
                release()
            }
            // Here release runs first, so the error state is published with position 0. Returning
            // true marks the error as handled, so the completion listener is not called.
            mediaPlayer.setOnErrorListener { _, _, _ ->
                release()
                setState(PlaybackStateCompat.STATE_ERROR)
                true
            }
            try {
                mediaPlayer.setDataSource(this@AudioService, uri)
                mediaPlayer.prepareAsync()
                // Published right after prepareAsync returns. PLAYING follows once the prepared
                // listener runs.
                setState(PlaybackStateCompat.STATE_BUFFERING)
            } catch (e: IOException) {
                // An IOException from setDataSource frees the player at once.
                release()
                setState(PlaybackStateCompat.STATE_ERROR)
            }
        }

        override fun onPlay() {
            val mediaPlayer = player?.takeIf { prepared } ?: return
            // Focus is requested on every play, resumes included. The result is not checked.
            AudioHelper.requestAudioFocus(this@AudioService, focusListener)
            mediaPlayer.start()
            setState(PlaybackStateCompat.STATE_PLAYING)
        }

        override fun onPause() {
            val mediaPlayer = player?.takeIf { prepared } ?: return
            // Focus is kept while paused and is given up only in release.
            mediaPlayer.pause()
            setState(PlaybackStateCompat.STATE_PAUSED)
        }

        override fun onStop() {
            // Not guarded by prepared, so stop works in any state.
            release()
            setState(PlaybackStateCompat.STATE_STOPPED)
        }

        override fun onSeekTo(pos: Long) {
            val mediaPlayer = player?.takeIf { prepared } ?: return
            // Clamped to the item: with a duration of 180_000, -5_000 becomes 0 and 200_000
            // becomes 180_000.
            mediaPlayer.seekTo(pos.coerceIn(0L, mediaPlayer.duration.toLong()).toInt())
            // Republishes the unchanged state with the new position.
            setState(state)
        }

        override fun onFastForward() {
            // At 175_000 of 180_000, this asks for 185_000, which onSeekTo clamps to the end.
            onSeekTo((player?.takeIf { prepared }?.currentPosition ?: return) + SKIP_MS.toLong())
        }

        override fun onRewind() {
            // At 4_000, this asks for -6_000, which onSeekTo clamps to 0.
            onSeekTo((player?.takeIf { prepared }?.currentPosition ?: return) - SKIP_MS.toLong())
        }
    }
}
