/*
 * Shows a four-second countdown before a game starts. Each timer tick writes the whole seconds
 * left into the counter text. A tick with under one second left swaps the counter for the whistle
 * icon and plays the whistle if sound is on. When the timer finishes, it asks mGameViewModel to
 * open the game screen. The countdown restarts on every resume and stops on pause, and the back
 * button does nothing.
 */
package com.sysabex.gollercepte.view.fragments

import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatTextView

import com.weltato.sysabexGollerCepte.R
import com.sysabex.gollercepte.data.game.GameData

class GameLoadingFragment : GameBaseFragment() {

    init {
        layoutId = com.sysabex.gollercepte1903.R.layout.fragment_game_loading
    }

    val timer: CountDownTimer = object : CountDownTimer(4000, 1000){
        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates: 2500 ms left shows 2, while 800 ms gives 0 and takes the
            // whistle branch.
            val sec = millisUntilFinished/1000
            if(sec>0) {
                requireView().findViewById<ImageView>(R.id.whistle_icon).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textCounterr).text = sec.toString()
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.textCounterr).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.whistle_icon).visibility = View.VISIBLE
                if(GameData.ins.isSound) {
                    val whistleSound = MediaPlayer.create(requireContext(), com.sysabex.resourcemodule.R.raw.whistle)
                    // Each whistle gets a new MediaPlayer, which releases itself when playback
                    // ends.
                    whistleSound.setOnCompletionListener { it.release() }
                    whistleSound.start()
                }
            }
        }

        override fun onFinish() {
            mGameViewModel?.goGameFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hardware back button basma deaktif edildi.
        val onBackPressedCallback = object : OnBackPressedCallback(true) {
            // Left empty on purpose: the enabled callback consumes every back press while this
            // fragment's lifecycle is active.
            override fun handleOnBackPressed() {
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    override fun onResume() {
        super.onResume()
        // Cancelling first makes every resume start a fresh four-second run instead of overlapping
        // a running one.
        timer.cancel()
        timer.start()
    }

    override fun onPause() {
        super.onPause()
        timer.cancel()
    }
}
