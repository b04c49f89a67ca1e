/*
 * Dialog for toggling sound and vibration, kept on GameData.ins and saved on every change.
 */
package com.sysabex.gollercepte.view.fragments

import android.os.Bundle
import android.view.View
import com.weltato.sysabexGollerCepte.databinding.GameSettingsBinding
import com.sysabex.gollercepte.data.game.GameData
import com.sysabex.gollercepte1903.R
import com.sysabex.utils.setAsBackButton

class GameSettingsFragment :
  GameBaseDialogFragment() {

  init {
    layoutId = R.layout.game_settings
  }

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)
    // Lets a back press dismiss the dialog.
    setCancelable(true)
    (binding as GameSettingsBinding).apply {
      back.setAsBackButton()
      val user = GameData.ins

      // The initial states are assigned before the listeners are attached, so loading them does
      // not trigger save().
      switch1.isChecked = user.isSound
      switch2.isChecked = user.isVibrate
      switch1.setOnCheckedChangeListener { v, b ->
        user.isSound = b
        user.save()
      }
      switch2.setOnCheckedChangeListener { v, b ->
        user.isVibrate = b
        user.save()
      }
    }
  }
}
