/*
 * Hosts the about screen inside FragmentContainerActivity, supplying its layout resource and the
 * fixed title "HAKKINDA", with a companion factory that builds an explicit intent to launch it.
 */
package com.weltato.sysabexGollerCepte.component

import android.content.Context
import android.content.Intent

import com.weltato.sysabexGollerCepte.R
import com.sysabex.gollercepte.view.activities.FragmentContainerActivity

class AboutActivity : FragmentContainerActivity() {

    override val layoutId: Int = R.layout.activity_about

    override val myTitle: String
        get() = "HAKKINDA"

    companion object {

        fun newIntent(context: Context): Intent {
            return Intent(context, AboutActivity::class.java)
        }
    }
}
