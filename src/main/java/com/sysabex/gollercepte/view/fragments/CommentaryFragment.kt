/*
 * Shows a refreshable list of comments from an activity-scoped CommentaryViewModel, with a sticky
 * banner in flCommentaryContainer. onActivityCreated binds the RecyclerView and swipe layout
 * through setAdapter, then observes commentList. Each emission stops the refresh spinner, sets the
 * shadow and padding, replaces the adapter list and scrolls to the top. Pull-to-refresh,
 * onRefreshFragment and every onResume all call getComments. onResume also requests an SSP sticky
 * banner and falls back to the AdvertisementManager banner through loadBanner.
 */
package com.sysabex.gollercepte.view.fragments

import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvinix.sspandroidsdk.adunit.banner.SspBannerAd
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.component.TtsActivity
import com.sysabex.gollercepte.ViewModelFactory
import com.sysabex.gollercepte.view.adapters.CommentaryAdapter
import com.sysabex.gollercepte.viewmodel.CommentaryViewModel
import com.sysabex.utils.SspManager
import com.sysabex.utils.convertDpToPixel
import kotlinx.android.synthetic.main.commentary_fragment.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class CommentaryFragment : BaseDetailFragment() {

    /**
     * Null until onActivityCreated runs, or when no activity is attached; callers use safe calls,
     * so a refresh before then does nothing.
     */
    var viewModel: CommentaryViewModel? = null

    companion object {
        fun newInstance(): CommentaryFragment {
            return CommentaryFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(com.sysabex.gollercepte1903.R.layout.commentary_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Activity scope means fragments of the same activity that use this factory get the same
        // instance; comments are requested as soon as the model is obtained.
        viewModel = activity?.let { activity ->
            ViewModelProvider(activity, ViewModelFactory.getInstance()).get(CommentaryViewModel::class.java)
                .apply { getComments() }
        }

        // The adapter and swipe listener are bound before observing, so the first emission already
        // has an adapter to fill.
        val adapter = setAdapter()
        // Tying the observer to viewLifecycleOwner stops delivery after onDestroyView, so the
        // synthetic view references are not used once the view is gone.
        viewModel?.commentList?.observe(viewLifecycleOwner, Observer {
            swpCommentary.isRefreshing = false
            it?.let {

                    // An empty list hides the shadow and removes all padding; a non-empty list
                    // gets 16dp sides, 20dp top and 28dp bottom, each converted by
                    // convertDpToPixel and rounded.
                    if(it.isEmpty()){
                        shadow.visibility = View.GONE
                        swpCommentary.setPadding(
                            0,
                            0,
                            0,
                            0
                        )
                    }
                    else {
                        shadow.visibility = View.VISIBLE
                        swpCommentary.setPadding(
                            convertDpToPixel(16f,swpCommentary.context).roundToInt(),
                            convertDpToPixel(20f,swpCommentary.context).roundToInt(),
                            convertDpToPixel(16f,swpCommentary.context).roundToInt(),
                            convertDpToPixel(28f,swpCommentary.context).roundToInt()
                        )
                    }


                adapter.updateList(it)
                // Every update jumps back to the first item, so a refresh always lands at the top
                // of the list.
                rvCommentary.scrollToPosition(0)
            }
        })
    }

    /**
     * The spinner is set before the request; the commentList observer clears it when data arrives.
     */
    override fun onRefreshFragment() {
        swpCommentary.isRefreshing = true
        viewModel?.getComments()
    }

    private fun setAdapter(): CommentaryAdapter {
        val adapter = CommentaryAdapter()
        rvCommentary.apply {
            this.adapter = adapter
            layoutManager = LinearLayoutManager(activity).apply {
                orientation = RecyclerView.VERTICAL
            }
        }

        swpCommentary.apply {
            setColorSchemeResources(
                com.sysabex.resourcemodule.R.color.swipe_refresh_first_color,
                com.sysabex.resourcemodule.R.color.swipe_refresh_second_color,
                com.sysabex.resourcemodule.R.color.swipe_refresh_third_color,
                com.sysabex.resourcemodule.R.color.swipe_refresh_fourth_color
            )
            // Pull-to-refresh takes the same path as onRefreshFragment.
            setOnRefreshListener {
                swpCommentary.isRefreshing = true
                viewModel?.getComments()
            }
            isEnabled = true
        }

        return adapter

    }

    // Shows the ad manager's banner only when no SSP banner was delivered
    private fun loadBanner(sspBanner: SspBannerAd?) {
        if (sspBanner == null) {
            // The banner is placed on the main dispatcher; only a TtsActivity host gets the
            // container's measured height through updateMiniPlayerOffset, and other hosts skip the
            // callback.
            CoroutineScope(Dispatchers.Main).launch {
                AdvertisementManager.getInstance().showSingleBannerAd(
                    "ad.bannerCommentarySticky",
                    activity,
                    flCommentaryContainer
                ) {
                    (activity as? TtsActivity)?.updateMiniPlayerOffset(
                        flCommentaryContainer.measuredHeight
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume reloads the comments, so returning to this fragment shows fresh data.
        onRefreshFragment()

        // Requests a 320x100 banner under the same key that the fallback uses; a null result sends
        // loadBanner to the AdvertisementManager banner.
        SspManager.getInstance().requestStickyBanner(
            "ad.bannerCommentarySticky",
            Size(320, 100),
            flCommentaryContainer
        ) {
            loadBanner(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
