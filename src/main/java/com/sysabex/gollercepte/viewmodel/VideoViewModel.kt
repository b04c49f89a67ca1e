/*
 * Loads video lists through a VideoRepository into LiveData and forwards play-URL and watch-report
 * requests to it. All videos are fetched with a callback that receives this view model. Match
 * videos come page by page, and nextPage, updated from each page's result, stops further page
 * requests once it is false. Watch data is sent only when the campaign.videoWatching feature is
 * enabled.
 */
package com.sysabex.gollercepte.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.network.services.video.VideoAll
import com.weltato.sysabexGollerCepte.network.services.video.VideoItem
import com.weltato.sysabexGollerCepte.network.services.video.VideoWatchDataRequest
import com.weltato.sysabexGollerCepte.utils.Logger
import com.sysabex.gollercepte.data.VideoDataSource
import com.sysabex.gollercepte.data.VideoRepository

import kotlinx.coroutines.launch

class VideoViewModel(val videoRepo: VideoRepository) : ViewModel() {

    val videoListLiveData = MutableLiveData<List<VideoAll>>()
    val matchVideoListLiveData = MutableLiveData<List<VideoItem>>()

    /**
     * Set only from page results in this class; once it is false, getMatchVideosByPaging does
     * nothing until a caller sets it back to true.
     */
    var nextPage = true

    fun getAllVideos() {
        viewModelScope.launch {
            videoRepo.getAllVideos(AllVideosCallback(this@VideoViewModel))
        }
    }

    fun getMatchVideosByPaging(categoryName: String, pageNumber: Int, isYoutube: Boolean) {
        // The page number is passed as text, so 2 becomes "2".
        if (nextPage)
            videoRepo.getMatchVideoListByPage(categoryName, pageNumber.toString(), isYoutube, object :
                    VideoDataSource.VideoPageingCallback {
                override fun onVideoLoaded(videoList: List<VideoItem>, isNextPage: Boolean) {
                    // Each page replaces the LiveData value instead of appending to it, so
                    // observers get only the newest page's items.
                    matchVideoListLiveData.value = videoList
                    nextPage = isNextPage
                }

                // A failed page leaves both the list and nextPage as they were.
                override fun onFail() {
                }
            })
    }

    fun getVideoPlayUrl(videoId: String, callback: VideoDataSource.VideoCallback) {
        // The caller's callback is passed straight through, and this view model keeps nothing from
        // the result.
        videoRepo.getVideoPlayUrl(videoId, callback)
    }

    fun sendVideoWatchDataRETA(videoID: String?, readTime: Int?) {
        // Both the id and the time must be non-null, or nothing is sent or logged. The time goes
        // out as text, so 45 becomes "45".
        videoID?.let {
            readTime?.let {
                if (!AdvertisementManager.getInstance().isEnabled("campaign.videoWatching")) {
                    Logger.d("Video watch event feature disabled!")
                    // Because let takes an inline lambda, this return exits sendVideoWatchDataRETA
                    // itself.
                    return
                }
                videoRepo.sendVideoWatchData(VideoWatchDataRequest(videoID, readTime.toString()), VideoWatchDataCallback())
            }
        }
    }
}
