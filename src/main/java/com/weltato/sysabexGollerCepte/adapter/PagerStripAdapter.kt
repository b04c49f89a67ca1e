package com.weltato.sysabexGollerCepte.adapter

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Pages of a tab strip: page i shows fragment_arr[i] under the tab title titles[i] (empty when
 * there are fewer titles than fragments). A new adapter always builds its pages from its own
 * fragments, so swapping adapters on one pager shows the new fragments.
 */
@Suppress("DEPRECATION")
class PagerStripAdapter(
    context: Context?,
    fm: FragmentManager,
    activity: Activity?,
    private val titles: Array<String>,
    val fragment_arr: Array<Fragment>
) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragment_arr[position]

    override fun getCount(): Int = fragment_arr.size

    override fun getPageTitle(position: Int): CharSequence = titles.getOrElse(position) { "" }
}
