package com.sysabex.gollercepte.data.game

import com.sysabex.gaming.library.api.model.ws.response.QuestionResult
import com.sysabex.gaming.library.api.model.ws.response.QuizState

/**
 * What the game screens show of the running game: its score so far.
 */
class Quizdata(val score: Int) {
    companion object {
        fun fromResult(result: QuestionResult) = Quizdata(result.score ?: 0)
        fun fromQuizState(state: QuizState) = Quizdata(state.score ?: 0)
    }
}
