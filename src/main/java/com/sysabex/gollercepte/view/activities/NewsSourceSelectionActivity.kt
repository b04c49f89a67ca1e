/*
 * Hosts NewsSourceSelectionFragment under a back icon and a title taken from string resources. The
 * back icon and the system back action both go through onBackPressed, which always returns
 * RESULT_OK to the caller. The fragment is added only on first creation.
 */
package com.sysabex.gollercepte.view.activities

import android.app.Activity
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.weltato.sysabexGollerCepte.component.TtsActivity
import com.sysabex.gollercepte.view.fragments.NewsSourceSelectionFragment
import com.sysabex.gollercepte1903.R

class NewsSourceSelectionActivity : TtsActivity() {
    override fun onBackPressed() {
        // The result is set before super.onBackPressed() so it is recorded before the activity
        // finishes; the caller gets RESULT_OK on every back exit, even when nothing changed.
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

    override fun onFindViews() {
        // Nothing to do
    }

    override fun onFailCreate(isOK: Boolean) {
        // Nothing to do
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_league_list)
        findViewById<ImageView>(com.weltato.sysabexGollerCepte.R.id.back_icon)?.setOnClickListener { onBackPressed() }
        // Unlike the back icon lookup, this lookup has no safe call, so the layout must contain
        // team_name_tv.
        findViewById<TextView>(com.weltato.sysabexGollerCepte.R.id.team_name_tv)
                .setText(
                        getString(com.sysabex.resourcemodule.R.string._rss_new_sources_title)
                )
        // Runs only on first creation, so a restored fragment is kept on recreation.
        // Commit is allowed even after state is saved.
        if (savedInstanceState == null) supportFragmentManager
                .beginTransaction()
                .replace(
                        com.obsalio.nmfcm.R.id.container,
                        NewsSourceSelectionFragment(),
                        "d"
                )
                .commitAllowingStateLoss()
    }
}
