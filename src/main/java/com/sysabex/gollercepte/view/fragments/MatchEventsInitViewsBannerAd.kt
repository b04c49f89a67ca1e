/*
 * Shows the sticky match summary banner ad in the fragment's banner container. Once the ad call's
 * callback runs and the host activity is a TtsActivity, it passes the container's measured height
 * to that activity as the mini player offset.
 */
package com.sysabex.gollercepte.view.fragments

import android.widget.FrameLayout

import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.component.TtsActivity

class MatchEventsInitViewsBannerAd(private val fragment: MatchEventsFragment) {

    fun show() {
        AdvertisementManager.getInstance().showSingleBannerAd(
            "ad.bannerMatchDetailSummarySticky",
            fragment.activity,
            fragment.requireView().findViewById<FrameLayout>(R.id.fl_match_summary_banner_container)
        ) {
            if (fragment.activity is TtsActivity) {
                // Uses the nullable view, so a missing fragment view skips the offset update
                // instead of throwing.
                fragment.view?.findViewById<FrameLayout>(R.id.fl_match_summary_banner_container)?.let {
                    (fragment.activity as TtsActivity)?.updateMiniPlayerOffset(it.measuredHeight)
                }
            }
        }
    }

}
