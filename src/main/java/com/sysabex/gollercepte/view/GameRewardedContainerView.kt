/*
 * Lets a Fragment that implements this interface show rewarded video ads held by GameActivity and
 * then run a deferred action. showRewarded stores the caller's action in pendingFunc. It then
 * either shows a loaded ad, waits with a progress indicator while one loads, or reloads when no ad
 * exists. loadRewarded puts a fresh ad on the activity, with a callback that reloads after a close
 * when no action is pending and retries a failed load only while shouldCallLoadAgain is true. The
 * three companion flags are shared by every implementing view, so the last caller's action and
 * flags win.
 */
package com.sysabex.gollercepte.view

import androidx.fragment.app.Fragment

import com.google.android.gms.ads.reward.RewardedVideoAd
import com.sysabex.gollercepte.view.activities.GameActivity
import com.sysabex.gollercepte.view.fragments.GameView
import com.sysabex.utils.loadRewarded

interface GameRewardedContainerView : GameView {


    override fun doPostActionAfterRewarded() {
        pendingFunc?.invoke()
        showWhenLoaded = false
    }

    /**
     * Yields an ad only when this view is a Fragment attached to a GameActivity, and null
     * otherwise.
     */
    fun getRewardedAd(): RewardedVideoAd? = when (this) {
        is Fragment -> {
            when (val ctx = activity) {
                is GameActivity -> ctx.rewardedAd
                else -> null
            }
        }
        else -> null
    }

    override fun loadRewarded() {
        if (this is Fragment) {
            // Each load clears the retry flag first, so a failed load retries only if the flag is
            // set true again before the failure arrives.
            shouldCallLoadAgain = false
            showWhenLoaded = false

            activity?.let {
                if (it is GameActivity) {
                    // The new ad replaces the activity's previous one, so getRewardedAd sees it on
                    // the next call.
                    it.rewardedAd = it.loadRewarded(object : RewardedCallback(it, this) {

                        override fun onRewardedVideoAdClosed() {
                            // When an action is waiting, the base callback's close handling runs;
                            // otherwise the ad is simply reloaded for later use.
                            if (pendingFunc != null) {
                                super.onRewardedVideoAdClosed()
                            } else {
                                loadRewarded()
                            }
                        }

                        override fun onRewardedVideoAdFailedToLoad(code: Int) {
                            if (shouldCallLoadAgain) {
                                loadRewarded()
                            }
                        }
                    })
                }
            }
        }
    }

    override fun showRewarded(f: () -> Unit) {
        getRewardedAd().let { ad ->
            when (this) {
                is Fragment -> {
                    // The action is stored before the branch, so every path, including the direct
                    // fallback, can reach it through doPostActionAfterRewarded.
                    pendingFunc = f
                    when {
                        ad?.isLoaded == true -> {
                            ad.show()
                            mGameViewModel?.hideProgress()
                            showWhenLoaded = true
                        }
                        // With no ad at all and retry enabled, the code loads and calls itself
                        // once more; loadRewarded has cleared the retry flag by then, so the
                        // second pass shows, waits or runs the action instead of looping.
                        ad == null -> {
                            mGameViewModel?.hideProgress()
                            if (shouldCallLoadAgain) {
                                loadRewarded()
                                showRewarded(f)
                            } else {
                                doPostActionAfterRewarded()
                            }
                        }
                        else -> {
                            // Ad is still loading: wait with a progress indicator
                            mGameViewModel?.showProgress()
                            // The flag records that the user asked to watch; loadRewarded and
                            // doPostActionAfterRewarded set it back to false.
                            showWhenLoaded = true
                        }
                    }
                }
            }
        }
    }

    companion object {
        var pendingFunc: (() -> Unit)? = null
        var shouldCallLoadAgain = false
        var showWhenLoaded = false
    }
}
