package com.sysabex.gollercepte.view

import com.sysabex.gollercepte.view.activities.GameActivity
import com.sysabex.utils.REWARDED_FAILED
import com.sysabex.utils.REWARDED_LOADED

/**
 * Turns the codes BaseActivity.loadRewarded reports into the rewarded video's events for a game
 * screen: a video the screen waits for is shown once loaded, its action runs when the video is
 * closed, and without a video the action runs at once.
 */
open class RewardedCallback(private val activity: GameActivity, private val view: GameRewardedContainerView) : (Int) -> Unit {

    override fun invoke(code: Int) = when (code) {
        REWARDED_LOADED -> onRewardedVideoAdLoaded()
        REWARDED_FAILED -> {
            if (GameRewardedContainerView.showWhenLoaded) {
                view.mGameViewModel?.hideProgress()
                view.doPostActionAfterRewarded()
            }
            onRewardedVideoAdFailedToLoad(code)
        }
        else -> onRewardedVideoAdClosed()
    }

    open fun onRewardedVideoAdLoaded() {
        if (GameRewardedContainerView.showWhenLoaded) {
            view.mGameViewModel?.hideProgress()
            activity.rewardedAd?.show()
        }
    }

    /** Goes on with the screen's action and loads the next video. */
    open fun onRewardedVideoAdClosed() {
        view.doPostActionAfterRewarded()
        view.loadRewarded()
    }

    open fun onRewardedVideoAdFailedToLoad(code: Int) {}
}
