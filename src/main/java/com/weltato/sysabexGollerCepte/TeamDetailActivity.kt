/*
 * Shows one team's details in a two-tab ViewPager2 screen, with the team name in the top bar and a
 * back icon. createIntent stores the team id, name and season key as extras. handleExtras reads
 * them back under the same three keys, so any key change must be made in both places. onCreate
 * reads the extras before building the views, because the title text comes from teamName.
 */
package com.weltato.sysabexGollerCepte

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.weltato.sysabexGollerCepte.component.BaseActivity
import com.weltato.sysabexGollerCepte.fonttextview.LatoBoldTextView

import java.util.Locale

class TeamDetailActivity: BaseActivity() {

    /**
     * All three fields are null until handleExtras runs in onCreate; any extra missing from the
     * intent stays null.
     */
    var teamId: String? = null
    var teamName: String? = null
    var seasonHashKey: String? = null

    /**
     * TabLayoutMediator indexes this list by page position, so it needs one title for each page
     * the adapter returns.
     */
    val tabTitles = listOf("KADRO", "MAÇ")
    /**
     * Created on first access, which is the adapter assignment in onCreate.
     */
    private val pagerAdapter by lazy { TeamDetailPagerAdapter(this) }



    private fun handleExtras() {
        teamId = intent.getStringExtra("team_id")
        teamName = intent.getStringExtra("team_name")
        seasonHashKey = intent.getStringExtra("seasonHashKey")

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_detail)
        handleExtras()

        val pager = findViewById<ViewPager2>(R.id.pagerTabs)
        pager?.let { viewPager ->
            viewPager.adapter = pagerAdapter
            val mediator = TabLayoutMediator(findViewById<TabLayout>(R.id.pager_tab_strip), viewPager) { tab, position ->
                tab.text = tabTitles[position]
            }
            // attach() links the tabs to the pager; the tab titles only appear after this call.
            mediator.attach()
        }

        findViewById<LatoBoldTextView>(R.id.topMenuCenterText)?.let {
            // The team name is shown upper-cased using the device's default locale.
            it.text = teamName!!.uppercase(Locale.getDefault())
        }

        findViewById<ImageView>(R.id.back_icon)?.let {
            it.visibility = View.VISIBLE
            it.setOnClickListener {
                onBackPressed()
            }
        }
    }

    companion object {
        fun createIntent(context: Context?, teamId: String?, teamName: String?, seasonHashKey: String?): Intent {
            val mIntent = Intent(context, TeamDetailActivity::class.java)
            mIntent.putExtra("team_id", teamId)
            mIntent.putExtra("team_name", teamName)
            mIntent.putExtra("seasonHashKey", seasonHashKey)
            return mIntent
        }
    }
}
