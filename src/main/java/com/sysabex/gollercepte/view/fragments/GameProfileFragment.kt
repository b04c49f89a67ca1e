/*
 * Profile dialog that gets its own GameProfileViewModel from a ViewModelProvider bound to this
 * fragment. It binds that model and mGameViewModel into the layout, applying the bindings at once.
 * It then asks mGameViewModel for the profile info.
 */
package com.sysabex.gollercepte.view.fragments

import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProvider

import com.weltato.sysabexGollerCepte.databinding.GameProfileBinding
import com.sysabex.gollercepte.viewmodel.GameProfileViewModel
import com.sysabex.gollercepte1903.R

class GameProfileFragment : GameBaseDialogFragment() {
    var mProfileModel : GameProfileViewModel? =null

    init {
        setLayoutId(R.layout.game_profile)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mProfileModel = ViewModelProvider(this).get(GameProfileViewModel::class.java)
        val boardBinding = binding as GameProfileBinding
        boardBinding.setViewmodel(this.mGameViewModel)
        boardBinding.setProfile(this.mProfileModel)
        boardBinding.executePendingBindings()
        mGameViewModel?.getProfileInfo()
    }
}
