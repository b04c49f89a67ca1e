/*
 * Base for the game's full screens: a subclass sets layoutId, this class inflates it with data
 * binding, gives the shared GameViewModel to the layout, and shows a single error dialog whenever
 * the view model reports an error while the screen is visible and resumed. isPaused is set in
 * onPause and cleared in onResume, and isOnScreen combines it with visibility to decide whether an
 * error may be shown. The dialog's buttons either call quizOpen, return to the selection screen,
 * or finish the activity.
 */
package com.sysabex.gollercepte.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.weltato.sysabexGollerCepte.component.BaseFragment
import com.weltato.sysabexGollerCepte.databinding.GameCorrectAnswerBinding
import com.weltato.sysabexGollerCepte.databinding.GameHomeScreenBinding
import com.weltato.sysabexGollerCepte.databinding.GameQuestionScreenBinding
import com.weltato.sysabexGollerCepte.databinding.GameRecordBinding
import com.weltato.sysabexGollerCepte.databinding.GameSelectScreenBinding
import com.sysabex.gollercepte.viewmodel.GameViewModel
import com.sysabex.gollercepte1903.R
import com.sysabex.utils.navigateDestination

/**
 * Oyunun ekran tasarımlarının birbirini miras aldığı class.
 */
open class GameBaseFragment : BaseFragment(), GameView {


    override var mGameViewModel: GameViewModel? = null
    private var isPaused: Boolean = false;
    /**
     * -8 marks that no layout was chosen; onCreateView then falls back to BaseFragment's view.
     */
    var layoutId: Int = -8
    var binding: ViewDataBinding? = null


    internal fun goSelectScreen() {
        // Does nothing on the selection screen itself, so the error dialog's cancel path cannot
        // navigate to it from there.
        if (this !is GameSelectFragment) {
            navigateDestination(this, R.id.game_select)
        }
    }

    fun isOnScreen(): Boolean {
        return isVisible && !isPaused
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called in onCreate, before onViewCreated hands mGameViewModel to the binding.
        obtainViewModelFromActivity()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (layoutId != -8) {
            binding = DataBindingUtil.inflate(
                inflater,
                layoutId,
                container,
                false
            )
            binding?.lifecycleOwner = this
            return binding?.root
        }
        return super.onCreateView(inflater, container, savedInstanceState)

    }

    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    override fun onResume() {
        super.onResume()
        // Cleared before switchView so isOnScreen already reports true for a visible fragment
        // during that call.
        isPaused = false
        switchView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        when (binding) {
            is GameRecordBinding -> (binding as GameRecordBinding).model =
                mGameViewModel
            is GameCorrectAnswerBinding -> (binding as GameCorrectAnswerBinding).model =
                mGameViewModel
            is GameHomeScreenBinding -> (binding as GameHomeScreenBinding).model =
                mGameViewModel
            is GameSelectScreenBinding -> (binding as GameSelectScreenBinding).model =
                mGameViewModel
            is GameQuestionScreenBinding -> (binding as GameQuestionScreenBinding).model =
                mGameViewModel
        }

        // The question screen sends no event from here.
        if (this !is GameQuestionFragment) {
            sendEvent(requireActivity())

        }
        // Local to this view, so the guard resets whenever the view is recreated; it keeps a
        // second error from stacking a dialog over an open one.
        var isDialogShown = false
        mGameViewModel?.liveErrorMessage?.observe(viewLifecycleOwner,{
            it?:return@observe
            if (!isOnScreen()) return@observe
            if(it.message.length<2) return@observe
            if (isDialogShown)return@observe
            isDialogShown = true
            GameDialogFragment.newInstance(
                it.negativeText,
                it.defaultText,
                "HATA", it.message,object: GameDialogFragment.OnClick{
                    override fun onCancelClick() {
                        // With error code 3 the activity is never finished; for other codes the
                        // selection and splash screens finish it and return before the flag reset.
                        if (it.errorCode != 3) {
                            if (this@GameBaseFragment is GameSelectFragment || this@GameBaseFragment is GameSplashFragment) {
                                requireActivity().finish()
                                return
                            }
                        }
                        goSelectScreen()
                        isDialogShown=false
                    }

                    override fun onCloseClick() {
                        onCancelClick()
                    }

                    override fun onOkClick() {
                        mGameViewModel?.quizOpen()
                        isDialogShown=false
                    }

                }
            ).show(childFragmentManager, "ss")
            // Clearing the message after showing means the same error is not replayed to this or a
            // later observer.
            mGameViewModel?.setErrorMessage("")
        })
    }

    override fun onFailCreate(isOK: Boolean) {}

}
