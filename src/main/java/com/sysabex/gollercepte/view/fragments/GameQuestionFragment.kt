/*
 * Runs one timed quiz question at a time. Each question from newQuestionData starts a progress-bar
 * countdown and fills a shuffled answer list. A tap, or the countdown running out, sends an answer
 * through sendAnswer. liveResult then marks the chosen row, fades the background and shows a
 * correct- or wrong-answer dialog, putting the dialog off until onResume when the screen is not
 * visible. The flags currentAnswer, userCanClick and cancelClick are shared by taps, the timeout
 * listener and navigation, and they decide which of these paths may act.
 */
package com.sysabex.gollercepte.view.fragments

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView

import com.weltato.sysabexGollerCepte.databinding.GameQuestionScreenBinding
import com.sysabex.gaming.library.api.model.ws.response.Question
import com.sysabex.gaming.library.api.model.ws.response.QuestionResult
import com.sysabex.gollercepte.data.game.GameData
import com.sysabex.gollercepte.exception.ExceptionManager
import com.sysabex.gollercepte.view.GameRewardedContainerView
import com.sysabex.gollercepte.view.activities.GameActivity
import com.sysabex.gollercepte.view.adapters.GameAnswerAdapter
import com.sysabex.gollercepte1903.R
import com.weltato.sysabexGollerCepte.R as ViewR
import com.sysabex.resourcemodule.R as ResR
import com.sysabex.utils.navigateDestination
import com.sysabex.utils.setButtonTint
import com.sysabex.utils.vibrate

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GameQuestionFragment : GameBaseFragment(), GameRewardedContainerView {

    companion object {
        /**
         * Value of currentAnswer while the current question is still open. The tap handler and the
         * timeout listener only act while it holds.
         */
        const val NOT_ANSWERED = -2
    }

    /**
     * Set only after the user confirms the exit dialog and reset in onViewCreated. It stops
     * onAnimationEnd from sending a timeout answer while the screen is being left.
     */
    var cancelClick: Boolean = false
    private var answerFragment: GameBaseDialogFragment? = null
    /**
     * False from the moment a countdown restarts and true 600 ms after the question arrives.
     * Answer taps need it, and so does the screen-state navigation.
     */
    var userCanClick = false
    /**
     * Holds a showAnswerFragment call that arrived while the screen was not visible. onResume runs
     * it; showAnswerFragment and a back press clear it.
     */
    private var pendingRunnable: Runnable? = null
    private var mBinding: GameQuestionScreenBinding? = null
    /**
     * Holds the value of the tapped answer, or NOT_ANSWERED while no answer has been given.
     */
    var currentAnswer = NOT_ANSWERED

    private val onBackPressListener = object : GameActivity.OnBackPressListener {
        override fun onBack() {
            // Dropped so that a deferred result dialog does not pop up in onResume over the exit
            // dialog.
            pendingRunnable = null
            GameDialogFragment.newInstance(
                "Devam",
                "Çıkış",
                "OYUNDAN ÇIKIŞ",
                "Oyundan çıkmak istediğinize emin misiniz?",
                {
                    // Set before pauseMedia because cancelling an ObjectAnimator also calls
                    // onAnimationEnd. Without the flag, that call would see NOT_ANSWERED and send
                    // a timeout answer while navigating away.
                    cancelClick = true
                    pauseMedia()
                    navigateDestination(this@GameQuestionFragment, R.id.game_select)
                }
            ).show(childFragmentManager, "dd")
        }
    }

    init {
        layoutId = R.layout.game_question_screen
    }


    private var progressAnim: ObjectAnimator? = null

    /**
     * Restarts the countdown by animating the bar's progress linearly from 0 to 1000 over the
     * question's time limit. When it ends unanswered, it sends a null answer as the timeout.
     */
    private fun initAnimation(question: Question) {
        requireView().findViewById<ProgressBar>(ViewR.id.questionScreenPgBar).progress = 0 // Animasyonu || Sıfırlıyoruz.
        userCanClick = false // Kullanıcı imkanı bitiyor.

        //Question ekran animasyonu başlangıcı || ekran üst kısım balon doluluk ayarı.
        val progAnim = ObjectAnimator.ofInt(
            requireView().findViewById<ProgressBar>(ViewR.id.questionScreenPgBar),
            "progress",
            0,
            1000
        )
        progAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // onAnimationEnd fires on cancel too, not only on natural expiry. Hence all three
                // checks: no answer yet, the screen is visible, and the user is not exiting.
                if (currentAnswer == NOT_ANSWERED && isOnScreen() && !cancelClick) {
                    onTimeOutEvent(requireActivity())
                    userCanClick = false
                    pauseMedia()
                    // A missing order is sent as 0. The null answer is what marks the submission
                    // as a timeout.
                    mGameViewModel?.sendAnswer(question.order ?: 0, null)
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })
        progressAnim = progAnim
        // The duration is in milliseconds and missing seconds default to 10. For example,
        // answerTimeSeconds 15 gives 15000 ms, so the bar gains about 67 of its 1000 units per
        // second.
        progressAnim?.duration = (question.answerTimeSeconds ?: 10).times(1000)
        progressAnim?.interpolator = LinearInterpolator()
        progressAnim?.start()
    }

    /**
     * Handles each QuestionResult. The root background must be a TransitionDrawable, or the cast
     * throws when this runs.
     */
    private fun observeAnswers() {
        val root =
            requireView().findViewById<ConstraintLayout>(ViewR.id.game_back)
        val transition = root.background as TransitionDrawable

        mGameViewModel?.liveResult?.observe(viewLifecycleOwner) { result: QuestionResult? ->
            if ((requireView().findViewById<RecyclerView>(ViewR.id.list).adapter) == null) return@observe
            if (result == null) return@observe
            val adapter = requireView().findViewById<RecyclerView>(ViewR.id.list).adapter as GameAnswerAdapter

            // After 1000 ms, hides the title and marks the answer in the list, vibrating on a
            // wrong answer if enabled. It then starts a 2000 ms background fade and afterwards
            // clears the list.
            Handler().postDelayed({
                mBinding?.questionTitle?.visibility = View.INVISIBLE
                if (view?.findViewById<RecyclerView>(ViewR.id.list) == null) return@postDelayed
                //Cevap verildiyse sonuç cevap listesinde gösterilir.
                if (currentAnswer != NOT_ANSWERED) {
                    if (!result.correct && GameData.ins.isVibrate && isOnScreen()) {
                        context?.let {
                            it.vibrate()
                        }
                    }
                    adapter.update(result, currentAnswer)
                }

                transition.startTransition(2000)
                // Runs in the view model's scope, so it can outlive the view. The isOnScreen check
                // guards the view access. An answered question keeps its marked list visible for 1
                // s more; after a timeout the list is cleared at once.
                mGameViewModel?.viewModelScope?.launch {
                    if (currentAnswer != NOT_ANSWERED) delay(1000)
                    if (isOnScreen()) requireView().findViewById<RecyclerView>(ViewR.id.list).adapter =
                        GameAnswerAdapter.emptyAnswer
                }
            }, 1000)

            // A correct result gets GameCorrectAnswerFragment. Otherwise a rewarded load starts
            // and the title is chosen by timeout versus wrong answer. The description is chosen by
            // isFinished, and the value returned by GameWrongAnswerTakeOver() becomes the dialog.
            answerFragment = if (result.correct) {
                GameCorrectAnswerFragment()
            } else {
                loadRewarded()
                if (currentAnswer == NOT_ANSWERED) {
                    mGameViewModel?.wrongAnswerTitle = getString(ResR.string.game_your_time_is_expired)
                } else {
                    onWrongAnswer(requireActivity())
                    mGameViewModel?.wrongAnswerTitle = getString(ResR.string.game_wrong_answer)
                }
                if (mGameViewModel?.isFinished?.value == true) {
                    mGameViewModel?.wrongAnswerDescription =
                        getString(ResR.string.game_do_you_want_play_again)
                } else {
                    mGameViewModel?.wrongAnswerDescription =
                        getString(ResR.string.game_do_want_to_continue)
                }

                GameWrongAnswerTakeOver()
            }
            //Cevap sayfası kapanınca arka plan geri döner.
            answerFragment?.setListener(object : BaseDialogFragment.OnDismissListener {
                override fun onDismiss() {
                    // Closing the result dialog plays the background transition back over 1000 ms.
                    transition.reverseTransition(1000)
                }
            })
            // After a timeout there is no marked row to show, so the dialog opens at once. After a
            // tap it waits 1500 ms, which lands 500 ms after the 1000 ms list update, so the
            // marked answer is seen first.
            if (currentAnswer == NOT_ANSWERED) {
                showAnswerFragment(answerFragment)
            } else {
                Handler().postDelayed({
                    if (isOnScreen()) {
                        showAnswerFragment(answerFragment)
                    } else {
                        //Ekran görünür değilse gösterim onResume'a ertelenir.
                        pendingRunnable = Runnable { showAnswerFragment(answerFragment) }

                    }
                }, 1500)
            }
        }
    }


    /**
     * Cancelling progressAnim here also triggers onAnimationEnd. Callers rely on currentAnswer or
     * cancelClick already being set so that no timeout answer is sent.
     */
    private fun pauseMedia() {
        progressAnim?.cancel()
        mBinding?.video?.stopPlayback()
        mBinding?.song?.stop()
    }

    private fun setBackListener(mListener: GameActivity.OnBackPressListener?) {
        (requireActivity() as GameActivity).mBackPressListener = mListener
    }

    /**
     * Builds a label such as "3 /10" from order 2 and a count of 10. The slash is at index 2, so
     * "3 " is drawn at double size in white. A null count appears as "null".
     */
    private fun setQuestionText(question: Question) {
        val text = (question.order ?: 0).plus(1).toString() + " /" + mGameViewModel?.liveQuestionCount?.value
        val index = text.indexOf("/")
        val ss1 = SpannableString(text)
        ss1.setSpan(RelativeSizeSpan(2f), 0, index, 0)
        ss1.setSpan(ForegroundColorSpan(Color.WHITE), 0, index, 0)
        requireView().findViewById<TextView>(ViewR.id.questionTitle).text = ss1
    }

    /**
     * Clears any deferred call and stops media and the countdown before showing. The dialog is
     * shown only while the screen is visible.
     */
    private fun showAnswerFragment(fragment: GameBaseDialogFragment?) {
        pendingRunnable = null
        pauseMedia()
        progressAnim?.cancel()

        if (isOnScreen() && fragment != null) {
            fragment.show(childFragmentManager, "c")
        }
    }

    private var isMediaMuted = false

    /**
     * Flips one mute state for both the song and the video and swaps the speaker icon. The clicked
     * view must be an ImageView or the cast throws.
     */
    private fun toggleSpeaker(v: View?) {
        if (!isOnScreen()) return
        if (isMediaMuted) { // Muted ise ses tekrar açılır.
            isMediaMuted = false
            mBinding?.song?.volumeOn()
            mBinding?.video?.volumeOn()
            (v as ImageView).setImageResource(ResR.drawable.audio_speaker_on)
        } else { // Muted değilse ses kapatılır.
            isMediaMuted = true
            mBinding?.song?.mute()
            mBinding?.video?.mute()
            (v as ImageView).setImageResource(ResR.drawable.audio_speaker_off)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // -3 differs from NOT_ANSWERED, so a late onAnimationEnd or tap handler no longer treats
        // the question as open.
        currentAnswer = -3
        progressAnim?.cancel()
        setBackListener(null)
    }

    override fun onPause() {
        super.onPause()
        pauseMedia()

    }

    override fun onResume() {
        super.onResume()
        // Shows a result dialog that was held back while the screen was not visible.
        pendingRunnable?.run()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cancelClick = false
        requireView().findViewById<AppCompatImageView>(ViewR.id.questionScreenCloseButton)
            .setOnClickListener { onBackPressListener.onBack() }

        // The base class's binding is assumed to be a GameQuestionScreenBinding; every mBinding
        // access depends on this cast.
        mBinding = binding as GameQuestionScreenBinding
        setBackListener(onBackPressListener)
        requireView().findViewById<ImageView>(ViewR.id.audio_image).setOnClickListener {
            toggleSpeaker(it)
        }

        // When the screen state turns false while a question is open and clickable, the user is
        // taken back to game_select.
        mGameViewModel?.liveScreenState?.observe(viewLifecycleOwner) {
            if (!it && (userCanClick && currentAnswer == NOT_ANSWERED)) {
                navigateDestination(this, R.id.game_select)
            }
        }


        mGameViewModel?.newQuestionData?.observe(viewLifecycleOwner) { question ->
            if (question == null) return@observe
            if (requireView().findViewById<RecyclerView>(ViewR.id.list) == null) return@observe
            mBinding?.live?.liveTv?.text = "X ${question.remainingExtraLives}"
            mBinding?.questionTitle?.visibility = View.VISIBLE
            // Reopens the question for taps and for the timeout check. -2 equals NOT_ANSWERED.
            currentAnswer = -2
            sendEvent(requireActivity())
            initAnimation(question)
            // Taps count only after this 600 ms delay. initAnimation has just set userCanClick to
            // false.
            Handler().postDelayed({
                userCanClick = true
            }, 600)
            // Built in a coroutine after a 100 ms delay, with the view checked before and after it
            // because the view may be gone by then. Null or empty answers are logged and shown as
            // an empty list.
            CoroutineScope(Dispatchers.Main).launch {
                val questionAnswers = question.answers
                if (questionAnswers.isNullOrEmpty()) {
                    ExceptionManager.logException(IllegalArgumentException("Question answers are null or empty!"))
                }

                if (this@GameQuestionFragment.view?.findViewById<RecyclerView>(ViewR.id.list) == null) return@launch
                delay(100)
                if (this@GameQuestionFragment.view?.findViewById<RecyclerView>(ViewR.id.list) == null) return@launch

                // Answers are shuffled for each question. Each row is the container height divided
                // by 5.2, so 1040 px gives 200 px rows.
                requireView().findViewById<RecyclerView>(ViewR.id.list).adapter = GameAnswerAdapter(
                    questionAnswers?.shuffled() ?: listOf(),
                    { answer, viewHolder ->
                        if (currentAnswer == NOT_ANSWERED && userCanClick) {
                            // Only the first tap while the question is open counts. currentAnswer
                            // is set before progressAnim.cancel() so that the resulting
                            // onAnimationEnd skips the timeout send.
                            currentAnswer = answer.answer
                            viewHolder.containerGame.setBackgroundResource(ResR.drawable.first_answer)
                            viewHolder.questionScreenOptiontv.setButtonTint(ColorStateList.valueOf(Color.WHITE))
                            viewHolder.answerTv.setTextColor(Color.WHITE)
                            mGameViewModel?.sendAnswer(question.order ?: 0, answer.answer)
                            progressAnim?.cancel()
                        }

                    },
                    (requireView().findViewById<LinearLayout>(ViewR.id.frameLayout2).height / 5.2f).toInt() //dynamic height
                )
            }
            setQuestionText(question)
        }
        // Registered once per view, next to the question observer, so that each result reaches the
        // same adapter and transition.
        observeAnswers()
        mBinding?.executePendingBindings()
    }

}
