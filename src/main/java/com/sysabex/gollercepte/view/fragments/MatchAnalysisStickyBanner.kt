package com.sysabex.gollercepte.view.fragments

import android.widget.FrameLayout
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.component.TtsActivity

/**
 * requireView throws if the fragment has no view, so call this only after the view is created.
 */
fun showStickyBanner(fragment: MatchAnalysisFragment) {
    // Show the sticky banner ad and move the mini player above it once it is shown
    AdvertisementManager.getInstance().showSingleBannerAd(
        "ad.bannerInviteFriendSticky",
        fragment.activity,
        fragment.requireView().findViewById<FrameLayout>(R.id.fl_match_analysis_banner_container)){
        // Only a TtsActivity host has a mini player. measuredHeight is 0 if the container has not
        // been measured yet.
        if (fragment.activity is TtsActivity){
            fragment.view?.findViewById<FrameLayout>(R.id.fl_match_analysis_banner_container)?.let { (fragment.activity as TtsActivity).updateMiniPlayerOffset(it.measuredHeight) }
        }
    }
}
