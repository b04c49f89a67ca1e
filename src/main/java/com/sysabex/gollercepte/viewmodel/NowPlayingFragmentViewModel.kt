/*
 * Connects the full-screen player to a MediaSessionConnection by observing its playback state and
 * now-playing metadata forever and turning each change into a NowPlayingMetadata posted to
 * mediaMetadata. A self-rescheduling handler task on the main looper estimates the playback
 * position every 500 ms and posts it to mediaPosition. Alongside it, a one-second read timer
 * counts seconds of listening and sends an analytics event when playback starts and another, with
 * the counted duration, when it pauses, stops or the model is cleared. onCleared must run to
 * detach the observers and end the position loop.
 */
package com.sysabex.gollercepte.viewmodel

import android.app.Application
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.MediaMetadataCompat.METADATA_KEY_MEDIA_ID
import android.support.v4.media.session.PlaybackStateCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.sysabex.audioplayermedia.EMPTY_PLAYBACK_STATE
import com.sysabex.audioplayermedia.MediaSessionConnection
import com.sysabex.audioplayermedia.NOTHING_PLAYING
import com.sysabex.audioplayermedia.android_uamp_helpers.exts.toUri
import com.sysabex.utils.FirebaseEventHelper
import com.sysabex.utils.sendEventWithExtraBundle

/**
 * helper file to update the seek bar on the full screen player
 */
class NowPlayingFragmentViewModel(
    app: Application,
    private val mediaSessionConnection: MediaSessionConnection
) :
    AndroidViewModel(app) {
    /**
     * Latest session state; starting from EMPTY_PLAYBACK_STATE gives the position loop and
     * metadata observer a value before the first callback.
     */
    private var playbackState: PlaybackStateCompat = EMPTY_PLAYBACK_STATE

    val mediaMetadata = MutableLiveData<NowPlayingMetadata>()

    val mediaPosition = MutableLiveData<Long>()
    /**
     * Kept between updates, so a state that is neither playing, paused nor stopped (for example
     * buffering) leaves it unchanged.
     */
    private var isPlaying: Boolean = false
    var nowPlayingMediaId: String? = null

    /**
     * Seconds counted by the read timer; null whenever no timer is running.
     */
    private var readTime: Int? = null

    init {
        mediaPosition.postValue(0L)
    }


    private var updatePosition = true
    private val handler = Handler(Looper.getMainLooper())

    private val playbackStateObserver = Observer<PlaybackStateCompat> {
        playbackState = it ?: EMPTY_PLAYBACK_STATE
        // Pairs the new state with the current metadata, or NOTHING_PLAYING when none has arrived.
        val metadata = mediaSessionConnection.nowPlaying.value ?: NOTHING_PLAYING
        updateState(playbackState, metadata)
    }

    private val mediaMetadataObserver = Observer<MediaMetadataCompat> {
        // Reuses the last stored playback state.
        updateState(playbackState, it)
    }

    // Follow the session's playback state and metadata, and start polling the position.
    init {
        mediaSessionConnection.playbackStateCompat.observeForever(playbackStateObserver)
        mediaSessionConnection.nowPlaying.observeForever(mediaMetadataObserver)

        checkPlaybackPosition()
    }

    // The observers were added with [LiveData.observeForever], so they are removed here
    // to avoid leaking the [ViewModel].
    override fun onCleared() {
        super.onCleared()
        mediaSessionConnection.playbackStateCompat.removeObserver(playbackStateObserver)
        mediaSessionConnection.nowPlaying.removeObserver(mediaMetadataObserver)

        // Stop the position polling loop.
        updatePosition = false

        // End a running read timer, sending its completion event when a title is known.
        val newsTitle = mediaSessionConnection.nowPlaying.value
            ?.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE)
        if (newsTitle != null) {
            // Sends nothing if no timer was running, because sendNewsReadEvent returns early while
            // readTime is null.
            sendNewsReadEvent(true, newsTitle)
        }
        stopTimer()
    }

    /**
     * Each tick schedules the next one 500 ms later, so one call in init keeps the loop going.
     */
    private fun checkPlaybackPosition(): Boolean = handler.postDelayed({
        val currPosition = playbackState.let { state ->
            if (state.state == PlaybackStateCompat.STATE_PLAYING) {
                // While playing, the position is extrapolated from the last update: position 10000
                // ms, updated 1500 ms ago at speed 1.0, gives 11500.
                val timeDelta = SystemClock.elapsedRealtime() - state.lastPositionUpdateTime
                (state.position + (timeDelta * state.playbackSpeed)).toLong()
            } else {
                state.position
            }
        }
        // Posting only on change avoids waking observers every tick while paused.
        if (mediaPosition.value != currPosition) {
            mediaPosition.postValue(currPosition)
        }
        if (updatePosition) {
            checkPlaybackPosition()
        }
    }, 500)

    data class NowPlayingMetadata(
        val id: String,
        val albumArtUri: Uri,
        val title: String?,
        val subtitle: String?,
        val durationInMs: Long,
        val isPLaying: Boolean
    )

    /**
     * Helper function that translates the incoming MediaMetadata and PlaybackState to
     * a [NowPlayingMetadata] as well as updates [readTime]
     */
    private fun updateState(
        playbackState: PlaybackStateCompat,
        mediaMetadata: MediaMetadataCompat
    ) {

       // isTimerCanceled is true until a timer starts, so repeated PLAYING callbacks start the
       // timer and send the start event only once.
       if(playbackState.state==PlaybackStateCompat.STATE_PLAYING && isTimerCanceled){
            //start
           val newsTitle =mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE)
           if(newsTitle != null) {
               sendNewsReadEvent(false, newsTitle)
           }

       }else if(playbackState.state==PlaybackStateCompat.STATE_PAUSED
           || (playbackState.state==PlaybackStateCompat.STATE_STOPPED || playbackState.state==PlaybackStateCompat.STATE_NONE) && !isTimerCanceled) {

           val newsTitle =mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE)
           if(newsTitle != null) {
               sendNewsReadEvent(true, newsTitle)
           }

       }


        // getLong returns 0 for a missing duration, and such metadata never updates the UI model.
        val duration = mediaMetadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)
        if (duration != 0L) {
            val extrasString = " : ${playbackState.state},  $isPlaying"
            // Playing becomes true on PLAYING, false on PAUSED or STOPPED, and otherwise keeps its
            // previous value.
            isPlaying = (isPlaying && playbackState.state != PlaybackStateCompat.STATE_PAUSED
                    || playbackState.state == PlaybackStateCompat.STATE_PLAYING)
                    && playbackState.state != PlaybackStateCompat.STATE_STOPPED

            nowPlayingMediaId = mediaMetadata.getString(METADATA_KEY_MEDIA_ID)
            val artUri =
                mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI).toUri()

            val title = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE)?.trim()
            val subtitle =
                mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE)?.trim()
            val id = mediaMetadata.getString(METADATA_KEY_MEDIA_ID)
            val newsObject = NowPlayingMetadata(
                id, artUri, title, subtitle,
                duration, isPlaying
            )

            this.mediaMetadata.postValue(newsObject)
        }
    }


    class Factory(
        val app: Application,
        val mediaSessionConnection: MediaSessionConnection
    ) :
        ViewModelProvider.NewInstanceFactory() {

        /**
         * Returns this view model whatever modelClass asks for.
         */
        @Suppress("unchecked_cast")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return NowPlayingFragmentViewModel(app, mediaSessionConnection) as T
        }
    }

    /**
     * Bound to the looper of the thread that creates the view model.
     */
    private var mLocalHandler: Handler? = Handler()
    /**
     * True means no read timer is running.
     */
    private var isTimerCanceled=true
    /**
     * Starting or stopping the timer first changes readTime, and that choice decides the event
     * type: a start leaves readTime at 0 and sends NEWS_LISTEN_START, a stop nulls it and sends
     * NEWS_LISTEN_COMPLETED.
     */
    private fun sendNewsReadEvent(isReadEnd: Boolean, newsTitle: String) {
        var bundle = Bundle()
        bundle.putString("contentName", newsTitle)
        if (isReadEnd) {
            if(readTime==null){
                return
            }
            val cktDate = readTime?.toInt()
            // Duration is in seconds, one per timer tick.
            bundle.putInt("duration", readTime!!)
            stopTimer()
        }else{
            startUpdateTimer()

        }

        val listenType=if(readTime!=null){
            // apply sets the label on the EventType value itself before it is sent.
            FirebaseEventHelper.EventType.NEWS_LISTEN_START.apply {
                label=newsTitle
            }
        }else{
            FirebaseEventHelper.EventType.NEWS_LISTEN_COMPLETED.apply {
                label=newsTitle
            }
            
        }
        getApplication<Application>().sendEventWithExtraBundle(
            listenType,
            bundle
        )
    }

    /**
     * Each run adds one and reposts itself, so after three seconds readTime is 3; stopTimer ends
     * the chain.
     */
    private val updateRemainingTimeRunnable: Runnable = Runnable {
        if (readTime != null && !isTimerCanceled) {
                readTime = readTime!! + 1
                startUpdateTimer()
            }
    }

    private fun startUpdateTimer() {
        // Only the first call resets the count to 0; later calls just queue another tick.
        if (readTime == null) {
            isTimerCanceled = false
            readTime = 0
        }

        mLocalHandler?.postDelayed(updateRemainingTimeRunnable, 1000)
    }

    /**
     * Does nothing when no timer is running.
     */
    private fun stopTimer() {
        if(readTime!=null){
            val cktDate = readTime?.toInt()
            isTimerCanceled=true

            readTime=null
            mLocalHandler?.removeCallbacks(updateRemainingTimeRunnable)

        }
    }
}
