package com.sysabex.gollercepte.view.fragments

import android.os.Bundle
import android.view.View
import com.sysabex.gollercepte1903.R
import com.weltato.sysabexGollerCepte.databinding.GameCorrectAnswerBinding

/**
 * Shown after a right answer: its button goes on with the next question, or, after the last one,
 * to the end of the game.
 */
class GameCorrectAnswerFragment : GameBaseDialogFragment() {

    init {
        layoutId = R.layout.game_correct_answer
        isCancelable = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (binding as GameCorrectAnswerBinding).next.setOnClickListener {
            dismissFragment()
            mGameViewModel?.run { if (isFinished.value == true) quitGame() else getNewQuestionMedia() }
        }
    }
}
