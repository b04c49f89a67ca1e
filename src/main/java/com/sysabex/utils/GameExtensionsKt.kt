/*
 * Top-level helpers for the game screens. A shared timestamp debounces clicks, and progress
 * indicators are shown and dismissed by task id. Remaining extra and profile lives are mapped to
 * button text, a GameUserCase and drawables. Rewarded-ad events are folded into one Int callback
 * using the REWARDED_ codes, and leaderboard entries are read by index with empty-string
 * fallbacks. Every navigation overload ends in a NavController call that pops back to a given
 * destination.
 */
@file:JvmName("GameExtensionsKt")

package com.sysabex.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.component.BaseActivity
import com.weltato.sysabexGollerCepte.service.task.APITaskManager
import com.sysabex.gaming.library.api.model.ws.response.Game
import com.sysabex.gaming.library.api.model.ws.response.GameType
import com.sysabex.gaming.library.api.model.ws.response.LeaderBoard
import com.sysabex.gaming.library.api.model.ws.response.Question
import com.sysabex.gaming.library.api.model.ws.response.QuizState
import com.sysabex.gollercepte.view.activities.HelpDetailActivity
import com.sysabex.resourcemodule.R
import com.sysabex.gollercepte1903.R as AppR

/**
 * These are the codes loadRewarded passes to its callback, one per listener event.
 */
const val REWARDED_LOADED = 0
const val REWARDED_DISMISSED = 1
const val REWARDED_EARNED = 2
const val REWARDED_FAILED = 4

fun Fragment.navigateDestination(
    @IdRes id: Int
) {
    val activity = requireActivity()
    navigateDestination(activity, id)
}


/**
 * A single timestamp is shared by every caller, so a click on one control also blocks clicks on
 * all the others for the interval.
 */
@JvmField
var mLastClickTime = 0L

fun checkLastClickTime(interval: Int = 800): Boolean {
    // True means the click should be ignored, and only an accepted click moves the timestamp. With
    // the last accept at 1000 ms and interval 800, a call at 1500 returns true, and a call at 1900
    // returns false and stores 1900.
    return if (SystemClock.elapsedRealtime() - mLastClickTime < interval)
        true
    else {
        mLastClickTime = SystemClock.elapsedRealtime()
        false
    }
}

fun Activity?.showProgress(taskId: String) {
    // A null or finishing activity gets no progress; dismissProgresses removes it by the same
    // taskId.
    if (this == null) return
    if (!this.isFinishing)
        APITaskManager.getInstance().addProgress(
            this, taskId
        )
}

fun dismissProgresses(taskId: String) {
    APITaskManager.getInstance().removeProgress(taskId)
}


/**
 * Extra lives outrank profile lives, and a null count counts as 0; the state and image helpers
 * below follow the same order.
 */
fun Question.getContinueText() =
    if ((remainingExtraLives ?: 0) > 0) "DEVAM ET" else if ((remainingProfileLives ?: 0) > 0) " EKSTRA CAN KULLAN" else " CAN HAKKI AL"

fun QuizState.getContinueText(context: Context) =
    if (remainingExtraLives > 0) "DEVAM ET"
    else if (remainingProfileLives > 0) " EKSTRA CAN KULLAN" else " CAN HAKKI AL"

/**
 * This is true exactly when getQuizState gives NEED_PAYMENT.
 */
fun QuizState.willShowPackPop() = remainingExtraLives <= 0 && remainingProfileLives <= 0

fun QuizState.getQuizState() = when {
    remainingExtraLives > 0 -> GameUserCase.CAN_CONT_WITH_EXTRA
    remainingProfileLives > 0 -> GameUserCase.CAN_CONT_WITH_PROFILE
    else -> GameUserCase.NEED_PAYMENT
}

fun Question.getQuizState() = when {
    (remainingExtraLives ?: 0) > 0 -> GameUserCase.CAN_CONT_WITH_EXTRA
    (remainingProfileLives ?: 0) > 0 -> GameUserCase.CAN_CONT_WITH_PROFILE
    else -> GameUserCase.NEED_PAYMENT
}

fun GameUserCase.getBackImageResource() = when (this) {
    GameUserCase.CAN_CONT_WITH_EXTRA, GameUserCase.CAN_CONT_WITH_PROFILE -> AppR.drawable.izle_devam_et_back
    GameUserCase.NEED_PAYMENT -> AppR.drawable.game_life_rect
}

fun Question.getBackImageResource(): Int =
    when {
        (remainingExtraLives ?: 0) > 0 -> R.drawable.game_continue
        (remainingProfileLives ?: 0) > 0 -> R.drawable.game_continue
        else -> AppR.drawable.game_life_rect
    }

fun Question.getLeftImageResource(): Int =
    when {
        (remainingExtraLives ?: 0) > 0 -> R.drawable.ball_and_plus
        (remainingProfileLives ?: 0) > 0 -> R.drawable.ball_and_plus
        else -> AppR.drawable.ic_icon_top
    }

/**
 * Positions 0 to 2 pick the A, B and C backgrounds, and any other position falls back to A.
 */
fun View.setAnswerOption(position: Int) = this.setBackgroundResource(
    when (position) {
        0 -> R.drawable.game_question_screen__option_a_bg
        1 -> R.drawable.game_question_screen__option_b_bg
        2 -> R.drawable.game_question_screen__option_c_bg
        else -> R.drawable.game_question_screen__option_a_bg
    }
)

fun BaseActivity.loadRewarded(callback: (Int) -> Unit): RewardedVideoAd? {
    // onRewarded sets this flag and the close event reads it, so a close after a reward reports
    // REWARDED_EARNED and any other close REWARDED_DISMISSED.
    var isRewarded = false
    return AdvertisementManager.getInstance()
        .loadRewardedVideoAd("ad.RewardedGameWrong", this,
            object : AdvertisementManager.RewardedVideoListener {
                override fun onRewardedVideoAdClosed() {
                    callback(if (isRewarded) REWARDED_EARNED else REWARDED_DISMISSED)
                }

                override fun onRewarded(reward: RewardItem?) {
                    isRewarded = true
                }

                override fun onRewardedVideoAdFailedToLoad() {
                    callback(REWARDED_FAILED)
                }

                override fun onRewardedVideoAdLoaded(rewardedVideoAd: RewardedVideoAd?) {
                    callback(REWARDED_LOADED)
                }

                override fun onRewardedVideoCompleted() {

                }

            }, true)
}


/**
 * The Elvis operator binds before >, so a missing board or list gives size -5 and the check fails
 * for any index from -5 up; with three scores, index 3 gives 3 > 3, false, and so "".
 */
fun msisdn(leaderBoard: LeaderBoard?, index: Int) = if (leaderBoard?.topGameScores?.size ?: -5 > index) leaderBoard?.topGameScores?.get(index)?.msisdn ?: "" else ""
fun totalScore(leaderBoard: LeaderBoard?, index: Int) = if (leaderBoard?.topGameScores?.size ?: -5 > index) "${leaderBoard?.topGameScores?.get(index)?.totalScore}" else ""

fun Question.isUserHaveHaveLive() = (remainingProfileLives ?: 0) + (remainingExtraLives ?: 0) > 0

/**
 * A null game yields false.
 */
fun Game?.isChallengeGame() = this?.gameType == GameType.CHALLENGE_GAME
@JvmName("isChallengeGameOf")
fun isChallengeGame(game: Game?) = game.isChallengeGame()

fun startDetailActivity(context: Context, title: String, url: String) {
    val intent = Intent(context, HelpDetailActivity::class.java)
    val bundle = Bundle()
    bundle.apply {
        putString("title", title)
        putString("url", url)
    }
    intent.putExtras(bundle)
    context.startActivity(intent)
}

/**
 * inclusive false pops everything above backDestination but keeps it on the back stack.
 */
fun getNavOptions(backDestination: Int) = NavOptions.Builder()
    .setPopUpTo(backDestination, false).build()

fun navigateDestination(
    activity: Activity,
    @IdRes id: Int,
    @IdRes backId: Int = AppR.id.game_select
) {
    // The controller comes from the view with id game in this activity, and the back target
    // defaults to game_select.
    Navigation.findNavController(activity, AppR.id.game).navigate(id, null, getNavOptions(backId))
}

@JvmName("navigateFragmentDestination")
fun navigateDestination(fragment: Fragment, @IdRes id: Int) = fragment.navigateDestination(id)
fun Activity.navigateDestination(@IdRes id: Int) = navigateDestination(this, id)

/**
 * Unlike the activity overload, the controller is found from this view's hierarchy and the default
 * back target is gameHomeFragment.
 */
fun View.navigateDestination(@IdRes id: Int, @IdRes backId: Int = AppR.id.gameHomeFragment) {
    Navigation.findNavController(this).navigate(id, null, getNavOptions(backId))
}
