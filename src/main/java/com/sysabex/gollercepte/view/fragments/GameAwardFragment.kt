/*
 * Game reward dialog that uses the game_award layout and, when the ad entry for the reward rule is
 * enabled, fills its banner image and title from AdvertisementManager; otherwise the layout keeps
 * its own content.
 */
package com.sysabex.gollercepte.view.fragments

import android.os.Bundle
import android.view.View
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.databinding.GameAwardBinding
import com.sysabex.gollercepte1903.R
import com.sysabex.utils.loadWithGlide

class GameAwardFragment : GameBaseDialogFragment() {
    init {
        layoutId = R.layout.game_award
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast holds because init sets layoutId to game_award, which the base class inflates
        // in onCreateView.
        val binding=binding as GameAwardBinding
        AdvertisementManager.getInstance().let{
            if (it.isEnabled("ad.gameRewardRule")) {
                binding.imgBanner.loadWithGlide(it.getImageUrl("ad.gameRewardRule"))
                binding.textView22.text = it.getTitle("ad.gameRewardRule")
            }
        }
    }
}
