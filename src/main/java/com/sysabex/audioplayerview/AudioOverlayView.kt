/*
 * Hosts an audio player as a bottom sheet: a small mini player card rests near the bottom edge,
 * and as the sheet is dragged up the card is scaled and moved onto a placeholder inside the sheet
 * while a dim panel and the controller panel fade in. The host pushes playback data in through
 * setDuration, setCurrentTimeStamp, setCurrentTitle, setCoverUri and audioPlaying, and gets button
 * and seek events back through AudioOverlayViewClickListener. onLayout computes the points that
 * AudioBottomSheetCallback interpolates between while sliding, and the callback also records the
 * view state. That state is kept per instance and mirrored into the companion's GlobalViewState,
 * which other instances read when they become visible or in adjustViewIfNeeded.
 */
package com.sysabex.audioplayerview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.card.MaterialCardView
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
import kotlin.math.roundToInt

class AudioOverlayView : CoordinatorLayout {

    /**
     * Both fields are set before init, so the setter for bottomOffset skips updateMargin here and
     * init then applies this offset once the container has been found.
     */
    constructor(context: Context , bottomOffset :Int , startCollapsed :Boolean) : super(context) {
        this.bottomOffset = bottomOffset
        this.startCollapsed = startCollapsed
        init(null)
    }

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(attrs)
    }

    /**
     * Drives the bottom_layout sheet; its callback is the only place that moves the view between
     * minimized, expanded and dragging.
     */
    private lateinit var sheetBehavior: BottomSheetBehavior<View>
    private lateinit var microPlayerContainer: View
    private lateinit var bottomPanel: View
    private lateinit var dimPanel: View
    private lateinit var controllerPanel: View

    /**
     * When true, onVisibilityAggregated and adjustViewIfNeeded never bring this instance out of
     * the hidden state by themselves.
     */
    private var startCollapsed = true
        set(value) {
            field = value
        }

    /**
     * Extra bottom margin added to the mini player's base margin; changes after init are applied
     * at once.
     */
    var bottomOffset = 0
        set(value) {
            field = value
            if (::microPlayerContainer.isInitialized) {
                updateMargin(value)
            }
        }

    private var bottomExpandThresholdForMovement = 0 // Top of the mini player minus its top margin; while this is above the top of the bottom panel, the mini player is reset on small slide offsets
    /**
     * Height of this view, captured in onLayout and used to place targetPoint and stopPoint.
     */
    private var containerHeight = 0

    /**
     * Shared by every instance, so one instance's stop or minimize can be picked up by another in
     * onVisibilityAggregated.
     */
    companion object {
        // View states: 1 minimized, 2 expanded, 3 hidden, 4 dragging
        @JvmStatic
        var GlobalViewState = 3
            get() = field
            set(value) {
                field = value
                val state = " : $GlobalViewState"
            }

        // Playing states: 1 playing, 2 paused, 3 stopped
        @JvmStatic
        var GlobalPlayingState = 3
            get() = field
            set(value) {
                field = value
                val state = " : $GlobalPlayingState"
            }

    }

    /**
     * The seek bar counts whole seconds, so a duration of 185500 gives a max of 185; the text uses
     * the full value.
     */
    fun setDuration(duration: Long) {
        var durationStamp = timestampToFormat(duration)
        findViewById<AppCompatTextView>(R.id.ControllerDurationText).text = durationStamp
        findViewById<SeekBar>(R.id.ControllerSeekBar).max = (duration / 1000).toInt()
    }

    /**
     * Ignored while the user drags the seek bar so the thumb does not jump under the finger; the
     * bar is written only when the whole second changes, e.g. 61999 and 61200 both map to 61.
     */
    fun setCurrentTimeStamp(timeStamp: Long) {
        if (isTrackingChanging) return
        findViewById<AppCompatTextView>(R.id.ControllerCurrentProgressText).text =
            timestampToFormat(timeStamp)
        val secondsProgress = (timeStamp / 1000).toInt()
        if (secondsProgress != findViewById<SeekBar>(R.id.ControllerSeekBar).progress) {
            findViewById<SeekBar>(R.id.ControllerSeekBar).progress = secondsProgress
        }

    }

    /**
     * Selecting the subtitle is what lets a marquee-style ellipsize scroll, if the layout sets
     * one.
     */
    fun setCurrentTitle(s: String?) {
        findViewById<TextView>(R.id.ControllerSubtitle).text = s
        if(!findViewById<TextView>(R.id.ControllerSubtitle).isSelected) {
            findViewById<TextView>(R.id.ControllerSubtitle).isSelected = true
        }
    }

    /**
     * True between the start and end of a seek-bar touch.
     */
    private var isTrackingChanging = false
    /**
     * Same codes as GlobalViewState; starts hidden.
     */
    private var audioOverlayViewState = 3
    /**
     * Last state reported by the sheet, read by isCollapsed.
     */
    private var bottomSheetState = BottomSheetBehavior.STATE_COLLAPSED

    /**
     * Must inflate before any lookup, and must find microPlayerContainer and the base margin
     * before updateMargin runs, or the margin is silently skipped.
     */
    private fun init(attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.audio_view_sheet_layout, this, true)

        microPlayerContainer = findViewById<View>(R.id.micro_player_container)
        // The base bottom margin comes from the same dimension resource that updateMargin uses for
        // the left margin.
        miniPlayerInitialBottomMargin =
            context.resources.getDimension(R.dimen.micro_player_small_left_margin).roundToInt()
        updateMargin(bottomOffset)


        bottomPanel = findViewById<View>(R.id.bottom_layout)
        dimPanel = findViewById<View>(R.id.dim_panel)
        controllerPanel = findViewById<View>(R.id.audio_controller_panel)

        sheetBehavior = BottomSheetBehavior.from(findViewById<View>(R.id.bottom_layout))
        sheetBehavior.addBottomSheetCallback(AudioBottomSheetCallback())
        sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        bottomSheetState = sheetBehavior.state

        // The sheet is collapsed but the view counts as hidden until minState or the sheet
        // callback changes it.
        audioOverlayViewState = 3

        setOnClicks()
        // The listener needs an AppCompatActivity context; with any other context the cast throws,
        // the exception is printed, and isKeyboardOpen stays false so showPlayer never waits for
        // the keyboard.
        try {
            KeyboardVisibilityEvent.setEventListener(
                context as AppCompatActivity,
                object : KeyboardVisibilityEventListener {
                    override fun onVisibilityChanged(isOpen: Boolean) {
                        isKeyboardOpen = isOpen
                        // Finishes an expand that showPlayer deferred until the keyboard had
                        // closed.
                        if (!isKeyboardOpen && isKeyboardCloseWaiting) {
                            isKeyboardCloseWaiting = false
                            showPlayer(true)
                        }
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private var isKeyboardOpen = false
    private var isKeyboardCloseWaiting = false
    /**
     * Set by stopState so the next collapse follows the stop path in onSlide and ends in the
     * hidden state.
     */
    private var isStopFlag = false


    /**
     * From hidden, shows the mini player and marks it minimized directly; from expanded, collapses
     * the sheet and lets onStateChanged set state 1; in other states it does nothing.
     */
    private fun minState() {
        if (audioOverlayViewState == 3) {
            microPlayerContainer.visibility = View.VISIBLE
            microPlayerContainer.isClickable = true
            audioOverlayViewState = 1
            GlobalViewState = audioOverlayViewState
        } else if (audioOverlayViewState == 2) {
            sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }


    private fun setOnClicks() {
        microPlayerContainer.setOnClickListener {
            showPlayer(true)
            // Selected means not playing, the same rule audioPlaying applies.
            findViewById<ImageButton>(R.id.ControllerPlayPauseButton).isSelected =
                GlobalPlayingState != 1
        }
        findViewById<Button>(R.id.ControllerStopPlayerButton).setOnClickListener {
            // Collapses first when expanded, then records stopped and notifies the listener.
            stopState()
            GlobalPlayingState = 3
            audioOverlayViewClickListener?.onStopClicked()
        }
        findViewById<ImageButton>(R.id.ControllerPlayPauseButton).setOnClickListener {
            audioOverlayViewClickListener?.onPlayClicked()
        }
        findViewById<ImageButton>(R.id.ControllerFastforwardButton).setOnClickListener {
            audioOverlayViewClickListener?.onFastForwardClicked()
        }
        findViewById<ImageButton>(R.id.ControllerRewindButton).setOnClickListener {
            audioOverlayViewClickListener?.onRewindClicked()
        }
        findViewById<Button>(R.id.ControllerGoToArticleButton).setOnClickListener {
            audioOverlayViewClickListener?.onGotoSourceClicked()
        }
        // Progress is in seconds; while dragging only the text updates, e.g. progress 75 shows
        // 75000 ms.
        findViewById<SeekBar>(R.id.ControllerSeekBar).setOnSeekBarChangeListener(object:SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if(fromUser) {
                    findViewById<AppCompatTextView>(R.id.ControllerCurrentProgressText).text = timestampToFormat(progress * 1000L)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isTrackingChanging = true
            }


            // The seek is reported only on release, converted back to milliseconds.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.let {
                audioOverlayViewClickListener?.onSeekToPosition(seekBar.progress * 1000L)
                }
                isTrackingChanging = false
            }

        })
    }


    /**
     * Hides the keyboard only when an input method is accepting text; if no view has focus the
     * NullPointerException is caught and the keyboard is left as it is.
     */
    private fun dismissKeyBoard() {
        val imm =
            context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isAcceptingText) { // verify if the soft keyboard is open
            try {
                imm.hideSoftInputFromWindow(
                    (context as Activity).currentFocus!!.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
        }
    }


    // Important as hell to move mini player
    private var targetPoint = Point(0, 0)
    /**
     * Centre x and top y of the mini player in its resting layout, set in onLayout.
     */
    private var initialPoint = Point(0, 100)
    /**
     * Same x as targetPoint but one bottom-panel height lower, where the card ends when a stop
     * collapses the sheet.
     */
    private var stopPoint = Point(0, 0)

    /**
     * Animates the mini player, dim panel and controller panel from the slide offset and maps
     * sheet states to view states.
     */
    inner class AudioBottomSheetCallback : BottomSheetBehavior.BottomSheetCallback() {
        @SuppressLint("SwitchIntDef")
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            // During a stop, slideOffset falls from 1 to 0, so slideOffsetForStop rises from 0 to
            // 1 and the card moves from over the placeholder down by the panel height, keeping the
            // scale it had when expanded.
            if (isStopFlag) {
                var slideOffsetForStop = 1 - slideOffset

                microPlayerContainer.translationY =
                    ((targetPoint.y - initialPoint.y)) + ((stopPoint.y - targetPoint.y) * slideOffsetForStop)
                dimPanel.alpha = 0.5f * slideOffset

                // Fades out earlier than the normal path: offset 0.65 gives (0.35)/0.7 = 0.5.
                controllerPanel.alpha = (slideOffset - 0.3f).coerceAtLeast(0f) / 0.7f
            } else {
                if (slideOffset > 0.39000002f) {
                    // The path runs over offsets 0.4 to 1; e.g. 0.7 gives 0.5, so the card is at
                    // scale 1.5 and halfway to the placeholder, reaching double size at full
                    // expansion.
                    var slideOffsetForPathScale = (slideOffset - 0.4f) / 0.6f
                    findViewById<MaterialCardView>(R.id.micro_player_container).scaleX =
                        1f + ((slideOffsetForPathScale).coerceIn(0f, 1f))
                    findViewById<MaterialCardView>(R.id.micro_player_container).scaleY =
                        1f + ((slideOffsetForPathScale).coerceIn(0f, 1f))

                    // Clamped so the card only moves right on x and only up on y, which also
                    // covers the tiny negative progress just under 0.4.
                    microPlayerContainer.translationX =
                        ((targetPoint.x - initialPoint.x) * slideOffsetForPathScale).coerceAtLeast(
                            0.0f
                        )

                    microPlayerContainer.translationY =
                        ((targetPoint.y - initialPoint.y) * slideOffsetForPathScale).coerceAtMost(
                            0.0f
                        )
                } else if(bottomExpandThresholdForMovement< bottomPanel.top) {
                    microPlayerContainer.translationX = 0f
                    microPlayerContainer.translationY = 0f
                    microPlayerContainer.scaleX = 1f
                    microPlayerContainer.scaleY = 1f
                }

                // Dim reaches half opacity when fully expanded.
                dimPanel.alpha = 0.5f * slideOffset
                controllerPanel.alpha = (slideOffset - 0.4f).coerceAtLeast(0f) / 0.6f
            }
        }

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            // A collapse caused by stop hides the card, clears its transforms and ends hidden
            // instead of minimized.
            if (newState == BottomSheetBehavior.STATE_COLLAPSED && isStopFlag) {
                isStopFlag = false
                dimPanel.isClickable = false
                microPlayerContainer.isClickable = false
                microPlayerContainer.visibility = View.INVISIBLE
                microPlayerContainer.translationX = 0f
                microPlayerContainer.translationY = 0f
                microPlayerContainer.scaleX = 1f
                microPlayerContainer.scaleY = 1f
                audioOverlayViewState = 3

            } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                dimPanel.isClickable = false
                microPlayerContainer.isClickable = true
                microPlayerContainer.visibility = View.VISIBLE
                audioOverlayViewState = 1
            } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {

                dimPanel.isClickable = true
                microPlayerContainer.isClickable = false
                microPlayerContainer.visibility = View.VISIBLE
                audioOverlayViewState = 2
            } else if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                dimPanel.isClickable = true
                microPlayerContainer.isClickable = false
                microPlayerContainer.visibility = View.VISIBLE
                audioOverlayViewState = 4
            }
            // Other states such as settling leave the view state unchanged but are still recorded
            // for isCollapsed.
            bottomSheetState = newState
            GlobalViewState = audioOverlayViewState
        }
    }


    /**
     * Brings this instance in line when another has shown the player, unless it was created to
     * start collapsed; minState either shows the card or collapses an expanded sheet.
     */
    fun adjustViewIfNeeded() {


        if (GlobalViewState != 3 && !startCollapsed) {
            minState()
                findViewById<ImageButton>(R.id.ControllerPlayPauseButton).isSelected =
                    GlobalPlayingState != 1


        }
    }

    /**
     * Only acts when expanded; the hide then happens in onStateChanged once the collapse finishes.
     */
    private fun stopState() {
        if (sheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            // For stop, first close expanded view
            isStopFlag = true
            sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }


    private var bottomPanelHeight = 0
    /**
     * The pivot is the top centre, so scaling during the slide grows the card downward and to both
     * sides from its top edge.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        bottomPanelHeight = bottomPanel.measuredHeight

        microPlayerContainer.pivotX = (microPlayerContainer.measuredWidth / 2.toDouble()).toFloat()
        microPlayerContainer.pivotY = 0f
    }

    /**
     * Recomputes the animation points after every layout, so they follow size changes.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        containerHeight = height
        bottomExpandThresholdForMovement =
            microPlayerContainer.top - microPlayerContainer.layoutParams.let {
                when (it) {
                    is ViewGroup.MarginLayoutParams -> it.topMargin
                    else -> 0
                }
            }


        // Position of placeholder view is our target. It will position itself with bottom panel
        val targetView = findViewById<View>(R.id.micro_player_placeholder)
        targetPoint.x = (targetView.right + targetView.left) / 2
        // Places the target where the placeholder sits with the bottom panel raised against the
        // bottom edge: container 2000, panel 800, placeholder top 40 gives 1240, while stopPoint.y
        // below gives 2040.
        targetPoint.y = containerHeight - bottomPanelHeight + targetView.top

        initialPoint.x = ((microPlayerContainer.left + microPlayerContainer.right) / 2)
        initialPoint.y = (microPlayerContainer.top)


        stopPoint.x = (targetView.right + targetView.left) / 2
        stopPoint.y = containerHeight + targetView.top

    }


    /**
     * On becoming visible, copies a stop or a first minimize made by another instance; other
     * mismatches are left alone.
     */
    override fun onVisibilityAggregated(isVisible: Boolean) {
        if (isVisible) {
            if (GlobalViewState != audioOverlayViewState) {
                if (audioOverlayViewState == 1 && GlobalViewState == 3) {
                    isStopFlag = false
                    dimPanel.isClickable = false
                    microPlayerContainer.isClickable = false
                    microPlayerContainer.visibility = View.INVISIBLE
                    microPlayerContainer.translationX = 0f
                    microPlayerContainer.translationY = 0f
                    microPlayerContainer.scaleX = 1f
                    microPlayerContainer.scaleY = 1f
                    audioOverlayViewState = 3

                } else if (audioOverlayViewState == 3 && GlobalViewState == 1) {
                    if(!startCollapsed) {
                        dimPanel.isClickable = false
                        microPlayerContainer.isClickable = true
                        microPlayerContainer.visibility = View.VISIBLE
                        audioOverlayViewState = 1
                    }

                }
            }
        }
        super.onVisibilityAggregated(isVisible)

    }

    /**
     * Loads the cover with a centre crop; binding Glide to this view ties the request to the
     * view's lifecycle.
     */
    fun setCoverUri(uri: Uri) {
        val requestOptions = RequestOptions()
            .transform(CenterCrop())
        Glide.with(this)
            .setDefaultRequestOptions(requestOptions)
            .load(uri)
            .into(findViewById<ImageView>(R.id.AudioArtImage))

    }

    /**
     * A first play while hidden reveals the mini player.
     */
    fun audioPlaying(b: Boolean) {
        findViewById<ImageButton>(R.id.ControllerPlayPauseButton).isSelected = !b
        GlobalPlayingState = if(b) 1 else 2
        if(b && audioOverlayViewState == 3)
            minState()

    }

    fun setAudioOverlayClickListener(listener: AudioOverlayViewClickListener) {
        audioOverlayViewClickListener = listener
    }
    /**
     * Expanding while the keyboard is open only hides the keyboard and marks the expand as
     * pending; the keyboard listener completes it. Collapsing is immediate.
     */
    fun showPlayer(b:Boolean) {
        if(b && isKeyboardOpen) {
            // Close keyboard
            dismissKeyBoard()
            isKeyboardCloseWaiting = true
        } else sheetBehavior.state = if(b)
            BottomSheetBehavior.STATE_EXPANDED
        else
            BottomSheetBehavior.STATE_COLLAPSED
    }

    private var audioOverlayViewClickListener:AudioOverlayViewClickListener? = null

    /**
     * Seek positions are in milliseconds, rounded down to whole seconds by the seek bar.
     */
    interface AudioOverlayViewClickListener {
        fun onFastForwardClicked()
        fun onRewindClicked()
        fun onStopClicked()
        fun onGotoSourceClicked()
        fun onPlayClicked()
        fun onSeekToPosition(posMs: Long)
    }

    /**
     * Null until init reads it; updateMargin does nothing while it is null.
     */
    private var miniPlayerInitialBottomMargin: Int? = null
    /**
     * Sets the left margin from the dimension and the bottom to base plus offset, e.g. base 16 and
     * offset 56 give 72; top and right become 0.
     */
    private fun updateMargin(value: Int) {
        val initialMargin = miniPlayerInitialBottomMargin
        initialMargin?.let {
            val params =  microPlayerContainer.layoutParams as CoordinatorLayout.LayoutParams
            val mapPixel = context.resources.getDimension(
                R.dimen.micro_player_small_left_margin
            ).roundToInt()
            params.setMargins(
                mapPixel,
                0,
                0 ,
                initialMargin + value
            )

            microPlayerContainer.layoutParams = params

        }
    }

    /**
     * True only for the last reported collapsed state, so dragging or settling reads as not
     * collapsed.
     */
    val isCollapsed: Boolean get() {
        return bottomSheetState == BottomSheetBehavior.STATE_COLLAPSED
    }

}
