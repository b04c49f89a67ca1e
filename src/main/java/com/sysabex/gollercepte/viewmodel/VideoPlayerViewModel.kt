/*
 * Owns one ExoPlayer instance for video playback and reports its state through LiveData. The view
 * model registers itself on the given lifecycle, so pause, resume and destroy events drive
 * pausePlayer, resumePlayer and releasePlayer. playVideoURL creates the player if needed, prepares
 * an HTTP extractor source and starts playback, and the player's listener maps playback states and
 * errors to MediaPlayerState. After a release the player field is null, and the next playVideoURL
 * creates a fresh player.
 */
package com.sysabex.gollercepte.viewmodel

import android.app.Application
import android.net.Uri

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util

class VideoPlayerViewModel(application: Application, lifecycle: Lifecycle) :
    AndroidViewModel(application), LifecycleObserver {

    /**
     * Null before initPlayer runs and after a release; the methods reach the player through ?., so
     * their calls do nothing then.
     */
    private val _exoPlayer = MutableLiveData<SimpleExoPlayer>()
    /**
     * Written with value rather than postValue, so the methods and the listener that set it must
     * run on the main thread.
     */
    private val _playerState = MutableLiveData<MediaPlayerState>()

    init {
        // Registering here lets lifecycle events reach this object as soon as it exists, and
        // creating the player here gives exoPlayer a value before any URL is played.
        lifecycle.addObserver(this)
        initPlayer()
    }

    val exoPlayer: LiveData<SimpleExoPlayer>
        get() = _exoPlayer

    val playerState: LiveData<MediaPlayerState>
        get() = _playerState


    /**
     * Releases the player directly, so it is freed on every SDK; releasePlayer still applies its
     * SDK guard.
     */
    override fun onCleared() {
        _exoPlayer.value?.release()
        _exoPlayer.value = null
        releasePlayer()
        super.onCleared()
    }

    fun onPlayerReleasedComplete() {
        // Only the state changes to KILL; the player itself is left as it is.
        _playerState.value = MediaPlayerState.KILL
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun pausePlayer() {
        _exoPlayer.value?.apply {
            // PAUSED is set only if playback had been requested, so pausing a player that is not
            // playing sets no state.
            if (playWhenReady) {
                playWhenReady = false
                _playerState.value = MediaPlayerState.PAUSED
            }
        }
    }

    fun playVideoURL(url: String?) {
        // A null url sets ERROR. For a non-null url the function returns after this block, so
        // ERROR is not set even if the parsed Uri is null.
        url?.let {
            val videoUri = Uri.parse(it)
            videoUri?.let {
                // Recreates the player if an earlier release cleared it; otherwise the existing
                // player is reused.
                initPlayer()
                val mediaSource = buildMediaSource(it)
                // resetPosition is true and resetState is false, so playback starts from the
                // default position without clearing the player's other state.
                _exoPlayer.value?.prepare(mediaSource, true, false)
                startPlayer()
            }
            return
        }
        _playerState.value = MediaPlayerState.ERROR
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun releasePlayer() {
        // On SDK 23 and below this returns at once and leaves the player and its state untouched.
        if (Util.SDK_INT <= 23) return
        _exoPlayer.value?.release()
        // Cleared so later calls through ?. do nothing until playVideoURL creates a new player
        // through initPlayer.
        _exoPlayer.value = null
        _playerState.value = MediaPlayerState.RELEASED
    }

    fun stopPlayer() {
        // stop(true) also drops the current media and position, so the player needs prepare before
        // it can play again; the instance itself is kept.
        _exoPlayer.value?.stop(true)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun resumePlayer() {
        _exoPlayer.value?.apply {
            if (!playWhenReady) {
                playWhenReady = true
            }
        }
    }

    private fun startPlayer() {
        // Turns playWhenReady on if it is off; once the source is prepared, ExoPlayer then begins
        // playback.
        _exoPlayer.value?.let {
            if (it.playWhenReady) {
                return
            }
        }
        _exoPlayer.value?.let {
            if (!it.playWhenReady) {
                it.playWhenReady = true
            }
        }
    }

    private fun buildMediaSource(uri: Uri): MediaSource {
        // A new HTTP source factory is built on each call, with a user agent derived from the
        // application context.
        val dataSourceFactory = DefaultHttpDataSourceFactory(Util.getUserAgent(getApplication(), "exoplayer-codelab"))
        return ExtractorMediaSource.Factory(dataSourceFactory).setExtractorsFactory(
            DefaultExtractorsFactory()
                .setTsExtractorFlags(1)
                .setMp4ExtractorFlags(1))
            .createMediaSource(uri)
    }

    private fun initPlayer() {
        // Runs only when no player exists, so the calls from init and playVideoURL keep a single
        // instance with a single listener.
        _exoPlayer.value ?: run {
            val player = ExoPlayerFactory.newSimpleInstance(getApplication())
            // The player starts paused; playback begins only when startPlayer or resumePlayer
            // turns this on.
            player.playWhenReady = false
            player.addListener(object : Player.EventListener {
                override fun onPlayerError(error: ExoPlaybackException) {
                    _playerState.value = MediaPlayerState.ERROR
                }

                // Each ExoPlayer playback state maps to one MediaPlayerState; for example,
                // STATE_READY sets READY whether playWhenReady is true or false.
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    when (playbackState) {
                        Player.STATE_BUFFERING -> _playerState.value =
                            MediaPlayerState.BUFFERING
                        Player.STATE_READY -> _playerState.value = MediaPlayerState.READY
                        Player.STATE_ENDED -> _playerState.value = MediaPlayerState.COMPLETED
                        Player.STATE_IDLE -> _playerState.value = MediaPlayerState.IDLE
                    }
                }
            })
            _exoPlayer.value = player
        }
    }

    enum class MediaPlayerState {
        BUFFERING, READY, ERROR, UNKNOWN_MEDIA, COMPLETED, IDLE, RELEASED, KILL, PAUSED
    }
}
