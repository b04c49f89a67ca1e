/*
 * Shows a paged video list backed by mModel from BaseVideoFragment, together with a banner ad and
 * a tab interstitial, and opens a player when a video is tapped. The list is filled by observing
 * videoListLiveData and passing each non-null list to AllVideoAdapter.update. A tap either starts
 * YoutubeActivity straight away for YouTube items or asks mModel for a play URL. That answer comes
 * back in videoUrlCallBack: success opens VideoDetailActivity, failure shows a toast, and a
 * permission refusal offers the premium packages screen. When the host is a TtsActivity, it is
 * given the banner container's height so it can offset its mini player above the ad.
 */
package com.sysabex.gollercepte.view.fragments

import android.content.Intent
import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.component.TtsActivity
import com.weltato.sysabexGollerCepte.network.services.video.MatchVideo
import com.weltato.sysabexGollerCepte.network.services.video.VideoItem
import com.weltato.sysabexGollerCepte.network.services.video.YoutubeVideoItem
import com.sysabex.gollercepte.data.VideoDataSource
import com.sysabex.gollercepte.view.activities.PremiumPackagesActivity
import com.sysabex.gollercepte.view.activities.VideoDetailActivity
import com.sysabex.gollercepte.view.activities.YoutubeActivity
import com.sysabex.gollercepte.view.adapters.AllVideoAdapter
import com.sysabex.utils.showAlert
import com.sysabex.utils.showToast
import com.sysabex.utils.SspManager
import com.sysabex.widget.LoadMoreRecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AllVideosFragment : BaseVideoFragment() {


    /**
     * Assigned only when mModel is non-null, and the LiveData observer that calls update is also
     * registered only through a non-null mModel.
     */
    lateinit var adapter: AllVideoAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(com.sysabex.gollercepte1903.R.layout.fragment_all_videos, container, false)
    }

    override fun onResume() {
        // Measures again on resume; before the banner has been laid out, measuredHeight is 0 and
        // so the offset sent is 0.
        super.onResume()
        if (activity is TtsActivity) {
            (activity as TtsActivity).updateMiniPlayerOffset(
                (requireView().findViewById(R.id.flBannerContainerAllVideos) as FrameLayout).measuredHeight
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mModel?.let {
            adapter = AllVideoAdapter(ArrayList(), it, videoClickCallback)
            requireView().findViewById<LoadMoreRecyclerView>(R.id.video_list).adapter = adapter
        }

        mModel?.videoListLiveData?.observe(viewLifecycleOwner, Observer {
            it?.let {
                adapter.update(it)
            }
        })
        // The trailing lambda sends the banner height again after the ad call completes, but only
        // while the fragment is visible.
        AdvertisementManager.getInstance().showSingleBannerAd(
            "ad.bannerVideoTab",
            context,
            requireView().findViewById(R.id.flBannerContainerAllVideos),
        ) {
            if (isVisible && activity is TtsActivity) {
                (activity as TtsActivity).updateMiniPlayerOffset(
                    (requireView().findViewById(R.id.flBannerContainerAllVideos) as FrameLayout).measuredHeight
                )
            }
        }


        // Asks SspManager for a 320x480 interstitial first; only a null result falls back to
        // AdvertisementManager's interstitial.
        SspManager.getInstance()
            .requestInterstitial(
                "ad.interstitialTab4",
                Size(320, 480),
                requireContext()
            ) {
                if (it == null) {
                    // The fallback runs on Dispatchers.Main, so the ad is shown from the main
                    // thread whatever thread the SSP callback used.
                    CoroutineScope(Dispatchers.Main).launch {
                        AdvertisementManager.getInstance().showInterstitialAd(
                            "ad.interstitialTab4",
                            activity,
                            lifecycle
                        )
                    }
                }
            }
    }

    /**
     * Receives the result of mModel.getVideoPlayUrl. Each branch checks context or activity first,
     * so an answer that arrives after the fragment is detached does nothing.
     */
    private val videoUrlCallBack: VideoDataSource.VideoCallback = object : VideoDataSource.VideoCallback {
        override fun onVideoDataLoaded(matchVideo: MatchVideo) {
            context?.let {
                // Only the full URL, id and title come from the loaded video; two arguments are
                // passed as null and the source label is fixed.
                startActivity(
                    VideoDetailActivity.newIntent(
                        it,
                        matchVideo.videoFullUrl,
                        matchVideo.videoId,
                        null,
                        matchVideo.videoTitle,
                        null,
                        "Güncel"
                    ))
            }
        }

        override fun onFail() {
            context?.run {
                showToast(getString(com.sysabex.resourcemodule.R.string.error))
            }
        }

        // The dialog cannot be cancelled. Its positive button starts PremiumPackagesActivity
        // through the activity with request code 13, so the result goes to the activity, not to
        // this fragment.
        override fun onPermissionDenied() {
            activity?.let {
                it.showAlert(
                    title = GollerCepteBaseApp.getInstance().globals.appName,
                    message = requireContext().getString(com.sysabex.resourcemodule.R.string.no_sub_string2),
                    positiveButtonText = requireContext().getString(com.sysabex.resourcemodule.R.string.yes),
                    positiveButtonListener = { _, _ ->
                        activity?.startActivityForResult(
                            Intent(
                                GollerCepteBaseApp.getContext(),
                                PremiumPackagesActivity::class.java
                            ),
                            13
                        )
                    },
                    negativeButtonListener = { dialog, _ ->
                        dialog.dismiss()
                    },
                    isCancelable = false,
                )
            }
        }
    }

    /**
     * YouTube items open directly from the item itself; any other item needs a play URL first and
     * is skipped when its videoId is null.
     */
    private val videoClickCallback: (video: VideoItem) -> Unit = {
        if (it is YoutubeVideoItem) context?.let { c -> startActivity(YoutubeActivity.createWithId(c, it, "Güncel")) }
        else it.videoId?.let { id ->
            mModel?.getVideoPlayUrl(
                id,
                videoUrlCallBack
            )
        }
    }

}
