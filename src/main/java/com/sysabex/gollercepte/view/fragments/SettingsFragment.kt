/*
 * Inflates the settings layout and sends the four rows' clicks to this fragment. For the tapped
 * row, onClick logs an event path and then opens its screen. Three rows open activities through
 * their newIntent helpers; the contact row builds its intent here.
 */
package com.sysabex.gollercepte.view.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sysabex.gollercepte.view.activities.ContactUsActivity
import com.sysabex.gollercepte.view.activities.NewsSettingsActivity
import com.sysabex.gollercepte.view.activities.NotificationSettingsActivity
import com.sysabex.gollercepte.view.activities.UpcomingTeamSettingsActivity
import com.sysabex.gollercepte1903.R
import com.weltato.sysabexGollerCepte.component.BaseFragment

/** The AYARLAR tab of the profile: the app's settings screens and the contact form. */
class SettingsFragment : BaseFragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.nd_app_settings, container, false).also {
            // Each id must exist in nd_app_settings. A missing view comes back null, and
            // setOnClickListener then throws.
            for (id in intArrayOf(R.id.tvNotificationSettings, R.id.tvNewsSettings, R.id.tvUpcomingTeamSettings, R.id.tvContactUs))
                it.findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View) {
        val context = v.context
        // An id other than these four falls through without action. A new row must be added both
        // to the array above and to this when.
        when (v.id) {
            R.id.tvNotificationSettings -> {
                logEvent("Profil/Ayarlar/Bildirim Ayarları")
                startActivity(NotificationSettingsActivity.newIntent(context))
            }
            R.id.tvNewsSettings -> {
                logEvent("Profil/Ayarlar/Haber Ayarları")
                startActivity(NewsSettingsActivity.newIntent(context))
            }
            R.id.tvUpcomingTeamSettings -> {
                logEvent("Profil/Ayarlar/Gelecek Maç Ayarları")
                startActivity(UpcomingTeamSettingsActivity.newIntent(context))
            }
            R.id.tvContactUs -> {
                logEvent("Profil/Ayarlar/Bize Ulaşın")
                // ContactUsActivity gets its screen title through the "title" extra rather than
                // through a newIntent helper.
                startActivity(Intent(context, ContactUsActivity::class.java).putExtra("title", "BİZE ULAŞIN"))
            }
        }
    }
}
