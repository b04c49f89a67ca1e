/*
 * Wires the game record screen's controls. One image opens the leaderboard, another starts a new
 * game through the shared game view model with false, and a container goes back to game selection.
 * It also registers a back-press callback and binds a fragment-scoped GameProfileViewModel into
 * the layout.
 */
package com.sysabex.gollercepte.view.fragments

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.weltato.sysabexGollerCepte.databinding.GameRecordBinding
import com.sysabex.gollercepte.utils.DelayCheckClickListener
import com.sysabex.gollercepte.viewmodel.GameProfileViewModel
import com.sysabex.gollercepte1903.R
import com.sysabex.utils.navigateDestination

class GameRecordFragment :
  GameBaseFragment() {

  init {
    // Set in init, so the layout id is in place before any lifecycle callback runs.
    layoutId = R.layout.game_record
  }

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)
    (binding as GameRecordBinding).apply {

      imageView15.setOnClickListener(
        DelayCheckClickListener {
          navigateDestination(
            R.id.leaderBoardFragment
          )
        }
      )

      val backCallback =
        BackPressCallback()

      // Registered with the view lifecycle owner, so the callback is removed when the
      // fragment's view is destroyed.
      requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backCallback)

      // data binding
      val require =
        GameProfileViewModel::class.java

      // ViewModelProvider(this) scopes the view model to this fragment. executePendingBindings
      // then applies it to the views now instead of on the next frame.
      profile =
        ViewModelProvider(
          this@GameRecordFragment
        )[require]
      executePendingBindings()

      imageView14.setOnClickListener(
        DelayCheckClickListener {
          mGameViewModel?.startNewGame(
            false
          )
        }
      )

      container3.setOnClickListener(
        DelayCheckClickListener {
          navigateDestination(
            R.id.game_select
          )
        }
      )

    }
  }
}
