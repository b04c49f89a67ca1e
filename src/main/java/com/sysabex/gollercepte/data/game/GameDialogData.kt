package com.sysabex.gollercepte.data.game

import androidx.annotation.DrawableRes
import com.sysabex.gaming.library.api.model.ws.response.Question
import com.sysabex.gaming.library.api.model.ws.response.QuizState
import com.sysabex.gollercepte.viewmodel.GameViewModel
import com.sysabex.utils.GameUserCase
import com.sysabex.utils.getBackImageResource
import com.sysabex.utils.getContinueText
import com.sysabex.utils.getLeftImageResource
import com.sysabex.utils.getQuizState

/**
 * The continue button of the game's dialogs: its text, its background and the image at its left
 * (0: none). Casual games go on after a rewarded video; challenge games by the lives left.
 */
class GameDialogData(val continueText: String, @DrawableRes val backImage: Int, @DrawableRes val leftImage: Int) {
    companion object {
        private fun casual(model: GameViewModel) =
            GameDialogData(model.getContinueText(), GameUserCase.CAN_CONT_WITH_EXTRA.getBackImageResource(), 0)

        fun createFromQuestion(question: Question, model: GameViewModel) =
            if (model.isCasualGame()) casual(model)
            else GameDialogData(model.getContinueText(), question.getBackImageResource(), question.getLeftImageResource())

        fun createFromViewModel(state: QuizState, model: GameViewModel) =
            if (model.isCasualGame()) casual(model)
            else GameDialogData(state.getContinueText(model.app), state.getQuizState().getBackImageResource(), 0)
    }
}
