/*
 * Sets up a static screen around the today-on-TV layout. On creation it records an analytics
 * event, hides the profile and app icons of the shared top bar, makes the back icon close the
 * screen and shows an uppercased page title in the bar's center.
 */
package com.sysabex.gollercepte.view.activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.weltato.sysabexGollerCepte.component.TtsActivity
import com.weltato.sysabexGollerCepte.fonttextview.LatoBoldTextView
import com.sysabex.gollercepte1903.R

class TodayOnTvActivity : TtsActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_today_on_tv)

        logEvent("Canlı Skor/TV'de Bugün")

        val ico = findViewById<ImageView>(com.weltato.sysabexGollerCepte.R.id.profile_icon)
        ico.visibility = View.GONE

        val ico2 = findViewById<View>(R.id.action_bar_app_icon)
        ico2.visibility = View.GONE

        val back_icon = findViewById<ImageView>(com.weltato.sysabexGollerCepte.R.id.back_icon)
        back_icon.setOnClickListener {
            finish()
        }

        val centerText: LatoBoldTextView = findViewById(com.weltato.sysabexGollerCepte.R.id.topMenuCenterText)
        centerText.visibility = View.VISIBLE
        // The title is uppercased with the default locale's rules, so the shown text depends on
        // the device language.
        val title = resources.getString(com.sysabex.resourcemodule.R.string.page_title_today_on_tv).toUpperCase()
        centerText.text = title

    }

    override fun onFindViews() {

    }

    override fun onFailCreate(isOK: Boolean) {
    }
}
