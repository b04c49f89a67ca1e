package com.sysabex.gollercepte.view.fragments

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.sysabex.gollercepte.view.GameRewardedContainerView
import com.sysabex.gollercepte1903.R
import com.weltato.sysabexGollerCepte.databinding.GameContinueDialogBinding

/**
 * Offers to go on with the player's unfinished game (onOkClick) or to start a new one
 * (onCancelClick). An empty text keeps the layout's own; the continue button shows the game's
 * dialog data.
 */
class GameContinueDialogFragment : GameBaseDialogFragment(), GameRewardedContainerView {

    interface OnClick {
        fun onOkClick()
        fun onCancelClick()
    }

    private var onClick: OnClick? = null

    init {
        layoutId = R.layout.game_continue_dialog
        isCancelable = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Brought back by the system, the dialog has lost its onClick: it closes, so the game can
        // be started again.
        if (onClick == null) {
            dismissFragment()
            return
        }
        val b = binding as GameContinueDialogBinding
        val texts = requireArguments().getStringArray(TEXTS)!!
        listOf(b.ok, b.cancel, b.title, b.message).forEachIndexed { i, v -> if (texts[i].isNotEmpty()) v.text = texts[i] }
        b.ok.setOnClickListener { onClick?.onOkClick() }
        b.cancel.setOnClickListener {
            dismissFragment()
            onClick?.onCancelClick()
        }
    }

    companion object {
        private const val TEXTS = "texts"

        fun newInstance(okText: String, cancelText: String, title: String, message: String, onClick: OnClick) =
            GameContinueDialogFragment().apply {
                arguments = bundleOf(TEXTS to arrayOf(okText, cancelText, title, message))
                this.onClick = onClick
            }
    }
}
