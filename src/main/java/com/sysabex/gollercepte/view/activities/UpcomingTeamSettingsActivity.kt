/*
 * Declares a fragment-hosting screen for upcoming-match settings by giving
 * FragmentContainerActivity its layout and fixed top-bar title; newIntent builds a launch intent
 * with no extras.
 */
package com.sysabex.gollercepte.view.activities

import android.content.Context
import android.content.Intent
import com.sysabex.gollercepte1903.R

class UpcomingTeamSettingsActivity : FragmentContainerActivity() {
    override val layoutId: Int get() {
        return R.layout.activity_upcoming_team_settings
    }

    override val myTitle: String get() {
        return "GELECEK MAÇ AYARLARI"
    }

    companion object {
        fun newIntent(context: Context): Intent {
            val intent = Intent(context, UpcomingTeamSettingsActivity::class.java)
            return intent
        }
    }
}
