/*
 * Shows a paged list of match videos for one category and opens the player that fits the tapped
 * item. onViewCreated builds the VideoViewModel and MatchAdapter, reads the category key, name and
 * YouTube flag from the arguments, and requests the first page. Each load-more event asks for the
 * next page, worked out from how many items the adapter already holds. The view model's LiveData
 * feeds the adapter and ends the load-more state. Taps pass a 500 ms debounce, then either open
 * the YouTube screen directly or fetch a play URL whose result arrives in videoUrlCallBack, while
 * a sticky banner falls back to a second banner source on failure.
 */
package com.sysabex.gollercepte.view.fragments

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.component.BaseFragment
import com.weltato.sysabexGollerCepte.component.TtsActivity
import com.weltato.sysabexGollerCepte.network.services.video.MatchVideo
import com.weltato.sysabexGollerCepte.network.services.video.VideoItem
import com.weltato.sysabexGollerCepte.network.services.video.YoutubeVideoItem
import com.sysabex.gollercepte.ViewModelFactory
import com.sysabex.gollercepte.data.VideoDataSource
import com.sysabex.gollercepte.view.activities.AllNewsActivity
import com.sysabex.gollercepte.view.activities.PremiumPackagesActivity
import com.sysabex.gollercepte.view.activities.VideoDetailActivity
import com.sysabex.gollercepte.view.activities.YoutubeActivity
import com.sysabex.gollercepte.view.adapters.MatchAdapter
import com.sysabex.gollercepte.viewmodel.VideoViewModel
import com.sysabex.utils.SspManager
import com.sysabex.utils.showAlert
import com.sysabex.utils.showToast
import com.sysabex.widget.LoadMoreRecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VideoListFragment : BaseFragment() {

    lateinit var mModel: VideoViewModel
    lateinit var matchAdapter: MatchAdapter

    /**
     * Elapsed-realtime stamp of the last accepted tap, read and set only by isClickDisabled.
     */
    private var lastTimeClicked: Long = 0

    /**
     * Receives the outcome of getVideoPlayUrl; each branch checks context or activity first,
     * because the result can arrive after the fragment is detached.
     */
    val videoUrlCallBack = object : VideoDataSource.VideoCallback {
        override fun onVideoDataLoaded(matchVideo: MatchVideo) {
            val videoId = matchVideo.videoId
            context?.let {
                startActivity(VideoDetailActivity.newIntent(it, matchVideo.videoFullUrl, videoId, null, matchVideo.videoTitle, null, "Güncel"))
            }
        }

        override fun onFail() {
            context?.let { it.showToast(resources.getString(com.sysabex.resourcemodule.R.string.error)) }
        }

        // Confirming starts the premium packages screen through the host activity with request
        // code 13, so the activity, not this fragment, receives that result.
        override fun onPermissionDenied() {
            activity?.let {
                it.showAlert(resources.getString(com.sysabex.resourcemodule.R.string.membership), resources.getString(com.sysabex.resourcemodule.R.string.no_sub_string2), resources.getString(com.sysabex.resourcemodule.R.string.yes),
                        resources.getString(com.sysabex.resourcemodule.R.string.no), null, { dialog, which ->
                    activity?.startActivityForResult(Intent(activity, PremiumPackagesActivity::class.java), 13)
                },
                        null,
                        null,
                        false)
            }
        }
    }

    val videoClickCallback: (VideoItem) -> Unit = {
        if (!isClickDisabled()) {
            // YouTube items open without any lookup; other items need a play URL first, and an
            // item with a null videoId does nothing.
            if (it is YoutubeVideoItem) startActivity(YoutubeActivity.createWithId(requireContext(), it, "Güncel"))
            else it.videoId?.let { it1 -> mModel.getVideoPlayUrl(it1, videoUrlCallBack) }
        }
    }

    override fun onFailCreate(isOK: Boolean) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(com.sysabex.gollercepte1903.R.layout.fragment_video_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mModel = ViewModelProvider(this, ViewModelFactory.getInstance()).get(VideoViewModel::class.java)

        // Starts empty; fetchData reads this list's size, so the adapter must exist before the
        // first fetch.
        matchAdapter = MatchAdapter(ArrayList(), videoClickCallback)
        val matchList = requireView().findViewById<RecyclerView>(R.id.match_list)
        matchList.adapter = matchAdapter

        arguments?.let {
            val categoryName = it.getString("category_name")
            if (categoryName != null) {
                requireActivity().findViewById<TextView>(R.id.tvVideoTitle).text = categoryName
                if (requireActivity() is AllNewsActivity) {
                    logEvent("Güncel/Tüm Haberler/Videolar/$categoryName")
                }
                else {
                    logEvent("Güncel/Videolar/$categoryName")
                }
            }
        }

        val categoryKey =  arguments?.getString("category_key")
        // Missing arguments or a missing flag both give false.
        val isYoutube =  arguments?.getBoolean("isYoutube") ?: false

        // Without a category key nothing is fetched and no load-more listener is set.
        categoryKey?.let {
            fetchData(it, isYoutube)

            requireView().findViewById<LoadMoreRecyclerView>(R.id.match_list).setOnLoadMoreListener {
                fetchData(it, isYoutube)
            }
        }

        mModel.matchVideoListLiveData.observe(viewLifecycleOwner, {
            // Null values are skipped, which also leaves the load-more state uncompleted.
            it ?: return@observe
            matchAdapter.update(it)
            requireView().findViewById<LoadMoreRecyclerView>(R.id.match_list).onLoadMoreComplete()
        })

        SspManager.getInstance().requestStickyBanner("ad.bannerVideoCategory", Size(320, 100), requireView().findViewById(R.id.flBannerContainerAllVideosCategory)) {
            if (it == null) { // SSP banner is failed, showing backup banner
                CoroutineScope(Dispatchers.Main).launch {
                    // The banner result can arrive after the view is destroyed, so the fallback is
                    // dropped when the view is gone.
                    val fragmentView = this@VideoListFragment.view ?: return@launch
                    AdvertisementManager.getInstance().showSingleBannerAd("ad.bannerVideoCategory", context, fragmentView.findViewById(R.id.flBannerContainerAllVideosCategory)) {
                        // After the fallback shows, a TtsActivity host gets the container's
                        // measured height as its mini player offset.
                        if (activity is TtsActivity) {
                            this@VideoListFragment.view?.findViewById<FrameLayout>(R.id.flBannerContainerAllVideosCategory)?.let { (activity as TtsActivity).updateMiniPlayerOffset(it.measuredHeight) }
                        }
                    }
                }
            }
        }
    }

    private fun fetchData(categoryKey: String, isYoutube: Boolean) {
        val loadMoreOffset = if(isYoutube) 0 else 1
        // Pages are taken as ten items each; with 20 items loaded this asks for page 3 for regular
        // videos (counted from 1) and page 2 for YouTube (counted from 0).
        val page = (matchAdapter.list.size / 10) + loadMoreOffset
        mModel.getMatchVideosByPaging(categoryKey, page, isYoutube)
    }

    /**
     * Returns true for a tap within 500 ms of the last accepted one; rejected taps leave the stamp
     * unchanged, so a steady run of fast taps still lets one through about every 500 ms.
     */
    private fun isClickDisabled(): Boolean {
        if (SystemClock.elapsedRealtime() - lastTimeClicked < 500) {
            return true
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        return false
    }
}
