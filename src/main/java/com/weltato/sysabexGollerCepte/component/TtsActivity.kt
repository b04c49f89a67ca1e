/*
 * An abstract base activity that adds a floating audio overlay over the content view and connects
 * it to a media session. initPlayer gets the session connection, builds a view model tied to this
 * activity, observes metadata and playback position to update the overlay, then attaches the
 * overlay and sends its button clicks to the session's transport controls. Setup runs from
 * onFindViews, and again from onResume if no overlay exists. Back presses collapse an expanded
 * overlay before any normal back handling.
 */
package com.weltato.sysabexGollerCepte.component

import android.app.Application
import android.content.ComponentName
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weltato.sysabexGollerCepte.MainActivity
import com.weltato.sysabexGollerCepte.R
import com.sysabex.audioplayermedia.AudioService
import com.sysabex.audioplayermedia.MediaSessionConnection
import com.sysabex.audioplayerview.AudioOverlayView
import com.sysabex.gollercepte.view.activities.NewsDetailActivity
import com.sysabex.gollercepte.view.adapters.NewsDetailRVAdapter
import com.sysabex.gollercepte.viewmodel.NowPlayingFragmentViewModel
import kotlin.math.roundToInt

abstract class TtsActivity : BaseActivity() {

    /**
     * Passed to the overlay constructor in initPlayer, so a value set before setup places a new
     * overlay; updateMiniPlayerOffset keeps it in sync afterwards.
     */
    var bottomOffset = 0

    var mediaSessionConnection: MediaSessionConnection? = null

    var nowPlayingFragmentViewModel: NowPlayingFragmentViewModel? = null

    /**
     * Holds the playing flag from the last metadata update; onPlayClicked uses it to choose play
     * or pause, so a click before any metadata arrives sends play.
     */
    private var isPlaying: Boolean = false

    var audioOverlayView: AudioOverlayView? = null

    private fun initPlayer() {
        mediaSessionConnection =
            MediaSessionConnection.getInstance(
                applicationContext,
                ComponentName(applicationContext, AudioService::class.java)
            )
        // ViewModelProvider is scoped to this activity, so repeated initPlayer calls in the same
        // activity get the same view model instance.
        nowPlayingFragmentViewModel = ViewModelProvider(
            this,
            NowPlayingFragmentViewModel.Factory(
                applicationContext as Application,
                mediaSessionConnection!!
            )
        ).get(NowPlayingFragmentViewModel::class.java)

        // These observers are registered before the overlay is created; an update that arrives
        // while audioOverlayView is null still sets isPlaying but skips the overlay calls.
        nowPlayingFragmentViewModel!!.mediaMetadata.observe(this@TtsActivity) { metadata ->
            isPlaying = metadata.isPLaying
            audioOverlayView?.let { overlay ->
                overlay.audioPlaying(metadata.isPLaying)
                overlay.setCoverUri(metadata.albumArtUri)
                overlay.setDuration(metadata.durationInMs)
                overlay.setCurrentTitle(metadata.title)
            }
        }

        nowPlayingFragmentViewModel!!.mediaPosition.observe(this) { position ->
            audioOverlayView?.setCurrentTimeStamp(position)
        }


        // The last argument is true only when the view model has no media id for what is now
        // playing.
        audioOverlayView = AudioOverlayView(
            this,
            bottomOffset,
            nowPlayingFragmentViewModel?.nowPlayingMediaId == null
        )
        // android.R.id.content is the activity's content frame, so the overlay is drawn over the
        // activity's own layout.
        val rootView: ViewGroup = findViewById(android.R.id.content)
        rootView.addView(audioOverlayView)
        audioOverlayView!!.setAudioOverlayClickListener(object :
            AudioOverlayView.AudioOverlayViewClickListener {

            override fun onPlayClicked() {
                // Acts as a single toggle button driven by isPlaying rather than by the overlay's
                // own state.
                if (!isPlaying) {
                    mediaSessionConnection?.transportControls?.play()
                } else {
                    mediaSessionConnection?.transportControls?.pause()
                }
            }

            override fun onFastForwardClicked() {
                mediaSessionConnection?.transportControls?.fastForward()
            }

            override fun onRewindClicked() {
                mediaSessionConnection?.transportControls?.rewind()
            }

            override fun onSeekToPosition(posMs: Long) {
                mediaSessionConnection?.transportControls?.seekTo(posMs)

            }

            override fun onStopClicked() {
                mediaSessionConnection?.transportControls?.stop()
            }

            override fun onGotoSourceClicked() {
                // The overlay is collapsed before either scrolling or navigating, so it does not
                // cover the item being shown.
                audioOverlayView?.showPlayer(false)

                // Inside a news detail screen, the playing item is scrolled into view instead of
                // opening another screen. If the adapter returns -1, this falls through to starting
                // a new activity; with no media id set, nothing is opened.
                if (this@TtsActivity is NewsDetailActivity) {
                    if (nowPlayingFragmentViewModel?.nowPlayingMediaId != null) {
                        val newsRVAdapter =
                            findViewById<RecyclerView>(R.id.rvNewsDetail).adapter as NewsDetailRVAdapter
                        val itemIndex =
                            newsRVAdapter.findItemPosition(nowPlayingFragmentViewModel?.nowPlayingMediaId!!)
                        if (itemIndex != -1) {
                            (findViewById<RecyclerView>(R.id.rvNewsDetail).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                                itemIndex,
                                0
                            )
                            return
                        }
                    }
                }

                startActivity(
                    NewsDetailActivity.newIntent(
                        this@TtsActivity,
                        nowPlayingFragmentViewModel?.nowPlayingMediaId ?: return,
                        "TtsPlayer",
                        "TtsPlayer",
                        NewsDetailActivity.IntentType.Internal
                    )
                )
            }
        })
    }

    override fun onBackPressed() {
        // isCollapsed == false is only true for an existing, expanded overlay; a null overlay
        // gives null, so the press goes to the default handling.
        if (audioOverlayView?.isCollapsed == false) {
            audioOverlayView?.showPlayer(false)
        } else
            super.onBackPressed()
    }

    /**
     * Same rule as onBackPressed, for callers with their own back logic: callBack runs only when
     * the overlay is collapsed or absent.
     */
    open fun onTtsBackPressed(callBack: () -> Unit) {
        if (audioOverlayView?.isCollapsed == false) {
            audioOverlayView?.showPlayer(false)
        } else
            callBack.invoke()
    }

    override fun onFindViews() {
        super.onFindViews()
        initPlayer()
    }

    override fun onResume() {
        super.onResume()
        // When the overlay's global state is 3, resume neither creates nor adjusts the overlay.
        if (AudioOverlayView.GlobalViewState == 3)
            return
        if (audioOverlayView == null) {
            initPlayer()
        } else {
            audioOverlayView?.adjustViewIfNeeded()
        }
    }

    /**
     * Example: newOffset 40 in MainActivity with a bottom navigation height of 56.4 px gives 40 +
     * 56 = 96, because getDimension returns pixels and roundToInt rounds them.
     */
    fun updateMiniPlayerOffset(newOffset: Int) {
        var offset = newOffset
        //If activity is MainActivity,then
        //also add offset for bottom navigation view
        if (this is MainActivity) {
            offset += resources.getDimension(R.dimen.bottom_navigation_height).roundToInt()
        }
        bottomOffset = offset
        // With no overlay yet, only bottomOffset is stored, and initPlayer uses it when it creates
        // the overlay.
        audioOverlayView?.bottomOffset = bottomOffset

    }



}
