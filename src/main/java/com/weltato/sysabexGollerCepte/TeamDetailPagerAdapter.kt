/*
 * Builds each tab's fragment on demand from the activity's teamId and seasonHashKey, read at the
 * moment the page is created.
 */
package com.weltato.sysabexGollerCepte

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.weltato.sysabexGollerCepte.fragment.TeamMatchesFragment
import com.sysabex.gollercepte.view.fragments.TeamLineupFragment

/** TeamDetailActivity's tabs: the squad (KADRO) and the team's matches (MAÇ). */
class TeamDetailPagerAdapter(private val activity: TeamDetailActivity) : FragmentStateAdapter(activity) {

    override fun getItemCount() = 2

    /**
     * Position 0 is the lineup; every other position gives the matches.
     */
    override fun createFragment(position: Int): Fragment =
        if (position == 0) TeamLineupFragment.newInstance(activity.teamId, activity.seasonHashKey)
        else TeamMatchesFragment.newInstance(activity.teamId)
}
