package com.sysabex.gollercepte.data

import com.weltato.sysabexGollerCepte.network.services.video.MatchVideo
import com.weltato.sysabexGollerCepte.network.services.video.StoryVideoRow
import com.weltato.sysabexGollerCepte.network.services.video.VideoAll
import com.weltato.sysabexGollerCepte.network.services.video.VideoItem
import com.weltato.sysabexGollerCepte.network.services.video.VideoWatchDataRequest

import okhttp3.ResponseBody

import retrofit2.Response

interface VideoDataSource {

    /** Every category, the app's own first and then the Youtube ones. */
    suspend fun getAllVideos(callback: BaseDataCallback<List<VideoAll>>)

    fun getMatchVideoListByPage(categoryKey: String?, page: String, isYoutube: Boolean, callback: VideoPageingCallback)

    fun getVideoPlayUrl(videoId: String, callback: VideoCallback)

    /** The raw play-url reply, so a 403 can be told apart; null when the request failed. */
    suspend fun getStoryDetail(videoId: String): Response<MatchVideo>?

    fun getStoryVideos(callback: BaseDataCallback<List<StoryVideoRow>>)

    fun sendVideoWatchData(request: VideoWatchDataRequest, callback: BaseDataCallback<ResponseBody>)

    interface VideoCallback {
        fun onVideoDataLoaded(matchVideo: MatchVideo)
        fun onFail()
        /** The user's packages don't include the video. */
        fun onPermissionDenied()
    }

    interface VideoPageingCallback {
        fun onVideoLoaded(videoList: List<VideoItem>, isNextPage: Boolean)
        fun onFail()
    }
}
