/*
 * A non-cancelable dialog for a wrong answer, whose layout id is set in init before any view is
 * created; isCancelable = false keeps back presses and outside taps from dismissing it.
 */
package com.sysabex.gollercepte.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sysabex.gollercepte.view.GameRewardedContainerView
import com.sysabex.gollercepte1903.R

class GameWrongAnswerTakeOver : GameBaseDialogFragment(), GameRewardedContainerView {
    init {
        layoutId = R.layout.game_wrong_answer_take_over
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        isCancelable = false
        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
