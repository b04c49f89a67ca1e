package com.sysabex.gollercepte.view.fragments

import androidx.activity.OnBackPressedCallback

/**
 * Keeps the back key from leaving a game screen that offers its own ways out.
 */
class BackPressCallback : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {}
}
