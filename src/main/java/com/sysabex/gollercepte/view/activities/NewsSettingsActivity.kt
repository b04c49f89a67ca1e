/*
 * Shows the news settings screen by loading its layout, using the layout's toolbar as the action
 * bar, writing a fixed header text and making the back icon run the back action. During creation
 * it also sets a static flag on RecentNewsFragment to true and hides the chat entry inside the
 * comment count layout.
 */
package com.sysabex.gollercepte.view.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import com.weltato.sysabexGollerCepte.component.BaseActivity
import com.sysabex.gollercepte.view.fragments.RecentNewsFragment
import com.sysabex.gollercepte1903.R

class NewsSettingsActivity : BaseActivity() {

    companion object {
        /**
         * The intent carries no extras, so the screen always opens the same way.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, NewsSettingsActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_news_settings)

        setSupportActionBar(findViewById<View>(com.weltato.sysabexGollerCepte.R.id.tool_bar) as Toolbar)
        // The flag lives in RecentNewsFragment's companion, so it stays true after this screen
        // closes; nothing here resets it.
        RecentNewsFragment.sourceSelectionFlag = true

        findViewById<TextView>(com.weltato.sysabexGollerCepte.R.id.team_name_tv).text = "HABER AYARLARI"

        findViewById<ImageView>(com.weltato.sysabexGollerCepte.R.id.back_icon).setOnClickListener {
            onBackPressed()
        }

        // The chat entry inside the comment count layout is not used on this screen
        val addingView = findViewById<FrameLayout>(com.weltato.sysabexGollerCepte.R.id.layoutCommentCount)
                ?.findViewById<ConstraintLayout>(R.id.detail_chat)
        // Both lookups use safe calls, so if either view is missing nothing is hidden and no
        // exception is thrown.
        addingView?.visibility = View.GONE

    }

    override fun onFindViews() {
    }

    override fun onFailCreate(isOK: Boolean) {
    }
}
