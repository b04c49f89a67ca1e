/*
 * Hosts a three-page ViewPager of child fragments with a TabLayout bound to it, and pushes the
 * current page's title to the hosting activity. The pageIndex argument picks the start page. The
 * titles array fixes the page count and tab labels, so PageAdapter.getItem must cover the same
 * positions. Titles are sent from the scroll listener, and the page-0 title is sent again in
 * onResume.
 */
package com.sysabex.gollercepte.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.weltato.sysabexGollerCepte.fragment.New_NewDesignNews
import com.weltato.sysabexGollerCepte.network.services.news.newsresponse.YaaniNewsFragment
import com.sysabex.gollercepte.view.activities.AllNewsActivity
import com.sysabex.gollercepte1903.R

class AllNewsParentFragment : Fragment() {

    var titles = arrayOf("Videolar", "Gündem", "Basından")

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_all_news_parent, container, false)

        // A missing Bundle or a missing key both fall back to page 0.
        val pageIndex = arguments?.getInt(KEY_PAGE_INDEX, 0) ?: 0

        val pager = view.findViewById<ViewPager>(R.id.pager)
        pager.adapter = PageAdapter(childFragmentManager)
        // With only three pages, this keeps every visited page alive instead of rebuilding it on
        // each swipe.
        pager.offscreenPageLimit = 3

        // Holds the last page whose title was sent, so the title is updated once per page change
        // rather than on every scroll frame.
        var oldPos = -1

        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                if (position != oldPos) {
                    (activity as AllNewsActivity).updateTitle(titles[position])
                    oldPos = position
                }
            }

            override fun onPageSelected(position: Int) {
            }

        })
        // Out-of-range indexes are ignored; for example, pageIndex 5 with 3 titles leaves the
        // pager on page 0.
        if (pageIndex < titles.size) {
            pager.currentItem = pageIndex
        }

        view.findViewById<TabLayout>(R.id.tab_pager).setupWithViewPager(pager)

        return view
    }

    override fun onResume() {
        super.onResume()
        // Sends the first page's title again on return, because onPageScrolled does not fire while
        // the pager stays still.
        if (view?.findViewById<ViewPager>(R.id.pager)?.currentItem == 0) {
            if (activity is AllNewsActivity) (activity as AllNewsActivity).updateTitle(resources.getString(com.sysabex.resourcemodule.R.string.videos))
        }
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen is resumed; the others
     * stay merely started.
     */
    inner class PageAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(pos: Int) =
            when (pos) {
                // Positions 0 and 1 are fixed, and every other position, which with three titles
                // is only 2, gets the last fragment.
                0 -> AllVideosFragment()
                1 -> New_NewDesignNews.newInstance()
                else -> YaaniNewsFragment.newInstance()

            }

        override fun getCount(): Int {
            return titles.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }
    }

    companion object {
        const val KEY_PAGE_INDEX = "pageIndex"
    }
}
