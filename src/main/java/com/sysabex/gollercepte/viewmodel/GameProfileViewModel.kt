package com.sysabex.gollercepte.viewmodel

import androidx.lifecycle.ViewModel
import com.weltato.sysabexGollerCepte.network.AuthenticationManager

/**
 * The player shown on the game's profile and record screens.
 */
class GameProfileViewModel : ViewModel() {
    val userName: String? = AuthenticationManager.getInstance().session.userName
}
