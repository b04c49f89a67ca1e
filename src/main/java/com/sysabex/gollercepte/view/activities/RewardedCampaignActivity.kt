/*
 * Campaign detail screen with a fixed title and layout. newIntent stores the campaign name under
 * "keyName" and the optional date under "keyDate", which is null when the date is omitted.
 */
package com.sysabex.gollercepte.view.activities

import android.content.Context
import android.content.Intent

import com.sysabex.gollercepte1903.R

class RewardedCampaignActivity: FragmentContainerActivity() {

    companion object {
        /**
         * Lets Java code call newIntent directly on the class.
         */
        @JvmStatic
        fun newIntent(context: Context, campaignName: String, campaignDate: String? = null): Intent {
            return Intent(context, RewardedCampaignActivity::class.java).apply {
                putExtra("keyName", campaignName)
                putExtra("keyDate", campaignDate)
            }
        }
    }

    override val layoutId: Int
        get() = R.layout.activity_rewarded_campaign

    override val myTitle: String
        get() = "KAMPANYA DETAY"
}
