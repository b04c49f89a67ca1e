/*
 * Base for the game's dialogs: it inflates the data-binding layout named by layoutId, applies the
 * gameDialog theme, and hands the shared GameViewModel to whichever binding type was inflated.
 * obtainViewModelFromActivity is called before inflation and before onViewCreated reads
 * mGameViewModel. Subclasses set layoutId before onCreateView runs, as GameAwardFragment does in
 * init.
 */
package com.sysabex.gollercepte.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.weltato.sysabexGollerCepte.databinding.GameAwardBinding
import com.weltato.sysabexGollerCepte.databinding.GameContinueDialogBinding
import com.weltato.sysabexGollerCepte.databinding.GameCorrectAnswerBinding
import com.weltato.sysabexGollerCepte.databinding.GameRecordBinding
import com.weltato.sysabexGollerCepte.databinding.GameWrongAnswerTakeOverBinding
import com.sysabex.gollercepte.viewmodel.GameViewModel
import com.sysabex.gollercepte1903.R
import com.sysabex.utils.navigateDestination

/**
 * Oyunun dialog tasarımlarının birbirinden miras aldığı class.
 */
open class GameBaseDialogFragment : BaseDialogFragment(), GameView {

    override var mGameViewModel: GameViewModel? = null
    var binding: ViewDataBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        obtainViewModelFromActivity()
        binding = DataBindingUtil.inflate(
            inflater,
            layoutId,
            container,
            false
        )
        // The dialog fragment itself is the binding's lifecycle owner, so LiveData used by the
        // layout updates while the dialog is alive.
        binding?.lifecycleOwner = this
        return binding?.root
    }

    override fun getTheme(): Int {
       return com.sysabex.resourcemodule.R.style.gameDialog
    }

    override fun onResume() {
        super.onResume()
        // switchView runs on every resume, not only the first.
        switchView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (this is GameCorrectAnswerFragment) {
            // A false screen state leaves the correct-answer dialog by navigating to the game
            // selection destination.
            mGameViewModel?.liveScreenState?.observe(viewLifecycleOwner, {
                if (!it) {
                    navigateDestination(this, R.id.game_select)
                }
            })
            // Swallows the back press while the correct-answer dialog is shown
            val callback = object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                }
            }
            // With this fragment as owner, the callback is active only while the fragment is
            // started and is removed when it is destroyed.
            requireActivity().onBackPressedDispatcher.addCallback(this,callback)
        }

        sendEvent(requireActivity())
        // Bindings of other types, or a null binding, match no branch and get no view model.
        when (binding) {
            is GameCorrectAnswerBinding -> (binding as GameCorrectAnswerBinding).model =
                mGameViewModel
            is GameContinueDialogBinding -> (binding as GameContinueDialogBinding).model =
                mGameViewModel
            is GameWrongAnswerTakeOverBinding -> (binding as GameWrongAnswerTakeOverBinding).model =
                mGameViewModel
            is GameRecordBinding -> (binding as GameRecordBinding).model =
                mGameViewModel
            is GameAwardBinding -> (binding as GameAwardBinding).viewmodel =
                mGameViewModel
        }
    }

}
