/*
 * Builds a three-tab profile screen: ProfileFragment, SettingsFragment and Settings pages in a
 * ViewPager, with a TabLayout kept in step with the pager. onCreate loads the layout first,
 * because both the toolbar setup and the pager setup look their views up in it. When a page is
 * selected, its fragment is told it became visible if it implements FragmentVisibilityListener.
 * The activity also relays the crop-screen result to the profile tab. It reacts to
 * PurchaseFragment's package list by showing or hiding a container and updating the profile tab's
 * placeholder.
 */
package com.weltato.sysabexGollerCepte

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.weltato.sysabexGollerCepte.adapter.PagerStripAdapter
import com.weltato.sysabexGollerCepte.component.TtsActivity
import com.weltato.sysabexGollerCepte.fragment.helper.FragmentVisibilityListener
import com.weltato.sysabexGollerCepte.network.services.premium.SubscriptionPackage
import com.weltato.sysabexGollerCepte.utils.GCGlobalsBase
import com.sysabex.gollercepte.view.fragments.ProfileFragment
import com.sysabex.gollercepte.view.fragments.PurchaseFragment
import com.sysabex.gollercepte.view.fragments.Settings
import com.sysabex.gollercepte.view.fragments.SettingsFragment

@SuppressLint("SetJavaScriptEnabled")
class ProfileDetail : TtsActivity(), PurchaseFragment.OnPackagesLoadedListener {

    /**
     * Built in setCurrents from viewPagerFragments, so both stay null until onCreate has run.
     */
    var pagerStripAdapter: PagerStripAdapter? = null
    /**
     * Fixed order: index 0 is the ProfileFragment, which onActivityResult and onPackagesLoaded
     * rely on.
     */
    var viewPagerFragments: Array<Fragment>? = null

    private fun setActionBar() {
        val mToolbar = findViewById<Toolbar>(R.id.toolbarMain)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)

        val mTitle = findViewById<TextView>(R.id.tvTopBarMainTitle)
        if (mTitle != null) {
            // Only set when the layout has this title view; the built-in toolbar title is turned
            // off above.
            mTitle.text = "PROFİL"
        }
    }

    private fun setCurrents() {
        // Fragments are created here and kept in this array, so the activity can reach the same
        // instances the pager shows.
        viewPagerFragments = arrayOf(ProfileFragment.newInstance(), SettingsFragment(), Settings())

        pagerStripAdapter = PagerStripAdapter(
            this,
            supportFragmentManager,
            this,
            GCGlobalsBase.tab_profile_array,
            viewPagerFragments!!
        )

        val pageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {}
            // The fragment is notified 200 ms after selection rather than at once, and only if it
            // implements the listener.
            override fun onPageSelected(i: Int) {
                viewPagerFragments?.get(i)?.let { fragment ->
                    if (fragment is FragmentVisibilityListener) {
                        Handler().postDelayed({
                            runOnUiThread {
                                (fragment as FragmentVisibilityListener).onFragmentVisible()
                            }
                        }, 200L)
                    }
                }
            }
            override fun onPageScrollStateChanged(i: Int) {}
        }

        val vPager = findViewById<ViewPager>(R.id.pagerProfile)
        if (vPager != null) {
            vPager.addOnPageChangeListener(pageChangeListener)
            // With three pages, a limit of 3 keeps every fragment alive, so the instances in
            // viewPagerFragments stay attached while the user switches tabs.
            vPager.offscreenPageLimit = 3
            vPager.adapter = pagerStripAdapter
            // Invoked by hand for page 0, so the first tab also gets its visibility callback when
            // the screen opens.
            pageChangeListener.onPageSelected(0)
        }

        val tabs = findViewById<TabLayout>(R.id.tabProfile)
        if (tabs != null) {
            // Looks the pager up again by id; the tabs then follow its pages and current
            // selection.
            tabs.setupWithViewPager(findViewById(R.id.pagerProfile))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 69: result of the image crop screen, handled by the profile tab
        if (requestCode == 69) {
            // The result is passed straight to the first fragment and does not reach the
            // superclass.
            viewPagerFragments!![0].onActivityResult(requestCode, resultCode, data)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.profile_detail)
        setActionBar()
        setCurrents()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            // Home runs the back action, and super is still called afterwards; its return value
            // becomes the method's result.
            onBackPressed()
        }
        return super.onOptionsItemSelected(menuItem)
    }

    override fun onPackagesLoaded(premiumPackages: List<SubscriptionPackage>?) {
        // Worked cases: null list gives result false, so the container is VISIBLE; an empty list
        // gives GONE; a non-empty list gives VISIBLE.
        findViewById<FragmentContainerView>(R.id.ss)?.let { frameLayout ->
            val result = if (premiumPackages != null) {
                premiumPackages.isEmpty()
            } else false
            frameLayout.visibility = if (result) View.GONE else View.VISIBLE
        }
        // The placeholder flag is true only for a non-null, non-empty list; null and empty both
        // pass false.
        val fragment = viewPagerFragments?.get(0)
        (fragment as ProfileFragment).setNoSubsPlaceHolder(
            !(premiumPackages == null || premiumPackages.isEmpty())
        )
    }

    override fun onFailCreate(isOK: Boolean) {}
}
