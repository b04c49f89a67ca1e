/*
 * Describes the notification settings screen to FragmentContainerActivity by giving it a fixed
 * title and a layout; newIntent builds a launch intent with no extras.
 */
package com.sysabex.gollercepte.view.activities

import android.content.Context
import android.content.Intent

import com.sysabex.gollercepte1903.R

class NotificationSettingsActivity : FragmentContainerActivity() {

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, NotificationSettingsActivity::class.java)
        }
    }

    override val myTitle: String
        get() = "BİLDİRİM AYARLARI"

    override val layoutId: Int = R.layout.activity_notification_settings

}
