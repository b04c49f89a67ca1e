/*
 * Pages through an array of StoryVideoRow, creating one StoryFragment per row through the
 * library's state-saving pager adapter.
 */
package com.sysabex.gollercepte.view.adapters

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.sbrukhanda.fragmentviewpager.adapters.FragmentStatePagerAdapter
import com.weltato.sysabexGollerCepte.network.services.video.StoryVideoRow
import com.sysabex.gollercepte.view.fragments.StoryFragment

class StoryFragmentAdapter(fm: FragmentManager, private val matches: Array<StoryVideoRow>) : FragmentStatePagerAdapter(fm) {

    override fun getCount() = matches.size

    /**
     * Builds a fresh fragment for the row at this page index.
     */
    override fun instantiateFragment(position: Int): Fragment {
        val matchVideoRow = matches[position]
        return StoryFragment.newInstance(matchVideoRow)
    }


    /**
     * Casts the superclass result to Fragment, so a non-Fragment item would throw
     * ClassCastException here.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val instantiateItem = super.instantiateItem(container, position)
        return instantiateItem as Fragment
    }

}
