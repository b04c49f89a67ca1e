package com.sysabex.gollercepte.view.fragments

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Tells that no game is open to play now; its button closes the game.
 */
class GameEmptyFragment : DialogFragment() {

    init {
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage("Şu anda oynanabilecek bir oyun bulunmuyor.")
            .setPositiveButton("Tamam") { _, _ -> requireActivity().finish() }
            .create()
}
