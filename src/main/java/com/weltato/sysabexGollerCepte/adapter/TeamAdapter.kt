package com.weltato.sysabexGollerCepte.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.component.BaseFragment
import com.weltato.sysabexGollerCepte.fragment.PushNotificationManager
import com.weltato.sysabexGollerCepte.network.services.fixture.matchdetailresponse.DailyMatch
import com.weltato.sysabexGollerCepte.utils.reformatDateString
import com.sysabex.gollercepte.view.activities.MatchDetailActivity
import com.sysabex.gollercepte.view.adapters.TeamMatchesAdapter
import com.sysabex.gollercepte.view.fragments.NotificationRegisterFragment
import com.sysabex.utils.checkLastClickTime
import com.sysabex.utils.getInflater

import java.util.LinkedHashMap

/**
 * Abstract base for sectioned match lists whose section keys are header strings. Subclasses supply
 * the banner and child views and call checkLast while binding a child. checkLast styles the last
 * row and wires the notification bell and the row tap on the child's parent view. Headers show the
 * key either as-is or reformatted as a date, depending on the concrete subclass. inflater is only
 * read by getFooterView and must be assigned before footers are requested.
 */
abstract class TeamAdapter(
    data: LinkedHashMap<String, out List<DailyMatch>>?,
    bannerTab: String?
) : AppBaseSectionAdapter<String, DailyMatch>(data, bannerTab) {

    lateinit var inflater: LayoutInflater
    /**
     * For matches that are not notifiable, the bell area is hidden with INVISIBLE, so it still
     * takes up space. For other matches, the bell's activated state mirrors whether the match id
     * is registered with PushNotificationManager. The click listeners are attached in both cases.
     */
    private fun initBellLayout(match: DailyMatch, view: View, fragment: BaseFragment) {
        if (!match.isNotifiable)
            view.findViewById<FrameLayout>(R.id.ls_notification_lay).visibility = View.INVISIBLE
        else {
            view.findViewById<FrameLayout>(R.id.ls_notification_lay).visibility = View.VISIBLE
            val status = PushNotificationManager.checkIfTagRegistered(match.matchId)
            view.findViewById<AppCompatImageView>(R.id.notification_bell).isActivated = status
            view.findViewById<AppCompatImageView>(R.id.notification_bell).tag = match.matchId
        }


        (view.findViewById<AppCompatImageView>(R.id.notification_bell).parent as View).setOnClickListener(
            View.OnClickListener { _ ->
                if (view.findViewById<FrameLayout>(R.id.ls_notification_lay).visibility != View.VISIBLE) {
                    // The bell listener exists even for matches that are not notifiable.
                    // Visibility is therefore checked at tap time, and taps on a hidden bell do
                    // nothing.
                    return@OnClickListener
                }

                // Registration is read again at tap time instead of reusing the status from bind,
                // so the toggle reflects changes made since then. Unregistering removes the tag
                // and notifies the fragment. Registering opens a dialog in the fragment's child
                // manager.
                if (PushNotificationManager.checkIfTagRegistered(match.matchId)) {
                    PushNotificationManager.removeTag(fragment.activity, match.matchId)
                    fragment.onNotificationCancel()
                } else
                    NotificationRegisterFragment.getInstance(match)
                        .show(fragment.childFragmentManager, "no")
            }
        )

        // Row taps are dropped whenever checkLastClickTime(500) returns true.
        view.setOnClickListener(View.OnClickListener { v: View ->
            if (checkLastClickTime(500)) return@OnClickListener
            MatchDetailActivity.startNewIntent(
                v.context,
                match,
                "Fikstür Puan/Fikstür"
            )
        })
    }


    /**
     * Only the last match gets a transparent background here. The bell and the row tap are wired
     * on view's parent, so view must sit directly inside the row root.
     */
    fun checkLast(match: DailyMatch, view: View, fragment: BaseFragment) {
        if (match.isLast) view.setBackgroundColor(Color.TRANSPARENT)
        initBellLayout(match, view.parent as View, fragment)
    }

    override fun getFooterView(
        position: Int,
        view: View?,
        parent: ViewGroup?
    ) = inflater.inflate(R.layout.tv_footer_shadow, parent, false)

    /**
     * Header views are reused through the HeaderHolder stored in their tag. parent is dereferenced
     * with !!, so it must be non-null whenever no reusable view is passed in.
     */
    override fun getHeaderView(position: Int, view: View?, parent: ViewGroup?): View? {
        val headerDate = getItem(position) as String
        var convertView: View? = view

        if (convertView == null) {
            val inflater: LayoutInflater = parent!!.getInflater()
            convertView =
                inflater.inflate(R.layout.live_score_league_container, parent, false)
            convertView.tag = HeaderHolder(convertView)
        }
        val holder = convertView?.tag as HeaderHolder?
        if(this is FixtureAdapter){
            if (this is TeamMatchesAdapter) {
                holder?.title?.apply {
                    text = headerDate
                }
            } else {
                holder?.title?.apply {
                    text = headerDate.reformatDateString(
                        "yyyy-MM-dd",
                        "dd LLLL yyyy")
                }
            }
        }else{
            holder?.title?.apply {
                text = headerDate
            }
        }

        return convertView
    }

    /**
     * Caches the header_date view so reused headers skip a second lookup.
     */
    class HeaderHolder(val view: View) {
        var title: TextView = view.findViewById(R.id.header_date)
    }

    abstract override fun getBannerView(
        position: Int,
        view: View?,
        parent: ViewGroup?
    ): View?


    abstract override fun getChildView(
        position: Int,
        view: View?,
        parent: ViewGroup?
    ): View


}
