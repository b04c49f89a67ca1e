/*
 * Shows the sticky match summary banner ad in the fragment's banner container. If the host is a
 * TtsActivity, the callback then hands the container's measured height to it as the mini player
 * offset.
 */
package com.sysabex.gollercepte.view.fragments

import android.widget.FrameLayout

import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.component.TtsActivity

class MatchEventsOnResumeBannerAd (private val fragment: MatchEventsFragment) {

    fun show() {
        AdvertisementManager.getInstance().showSingleBannerAd(
            "ad.bannerMatchDetailSummarySticky",
            fragment.activity,
            fragment.requireView().findViewById<FrameLayout>(R.id.fl_match_summary_banner_container)
        ) {
            if (fragment.activity is TtsActivity) {
                // Looked up through the nullable view, so the offset update is skipped when the
                // fragment has no view.
                fragment.view?.findViewById<FrameLayout>(R.id.fl_match_summary_banner_container)?.let {
                    (fragment.activity as TtsActivity)?.updateMiniPlayerOffset(it.measuredHeight)
                }
            }
        }
    }

}
