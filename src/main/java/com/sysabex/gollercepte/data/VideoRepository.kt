/*
 * Loads the video pages' data from VideoService and hands each result to a callback through
 * BaseRepo's doDataProcess. getAllVideos suspends and chains two requests, categories first and
 * then YouTube categories, while the other callback methods each launch their own coroutine and
 * return at once. getVideoPlayUrl reads the lastResponse that BaseRepo shares across calls, to
 * tell a refused video apart from other failures. getStoryDetail returns the raw response instead
 * of using a callback.
 */
package com.sysabex.gollercepte.data

import com.sysabex.gollercepte.exception.BaseException
import com.weltato.sysabexGollerCepte.network.services.video.MatchVideo
import com.weltato.sysabexGollerCepte.network.services.video.StoryVideoRow
import com.weltato.sysabexGollerCepte.network.services.video.VideoAll
import com.weltato.sysabexGollerCepte.network.services.video.VideoService
import com.weltato.sysabexGollerCepte.network.services.video.VideoWatchDataRequest
import com.weltato.sysabexGollerCepte.network.services.video.YoutubeAllVideos

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.awaitResponse

/**
 * The non-suspending calls run on the main dispatcher and answer their callbacks there.
 */
class VideoRepository(@JvmField val videoService: VideoService) : BaseRepo(), VideoDataSource {

    override suspend fun getAllVideos(callback: BaseDataCallback<List<VideoAll>>) {
        // Set only by the first request's onDataLoad, so it stays null when that request failed or
        // gave no data.
        var categories: List<VideoAll>? = null
        doDataProcess(object : BaseDataCallback<List<VideoAll>> {
            override fun onDataLoad(data: List<VideoAll>) {
                categories = data
            }

            override fun onFail(throwable: BaseException?) = callback.onFail(throwable)
        }, { videoService.getVideoCategories() })
        // With no categories the method stops here, so the YouTube request is never sent after a
        // failed category request and the caller hears only that failure.
        val ownCategories = categories ?: return
        doDataProcess(object : BaseDataCallback<List<YoutubeAllVideos>> {
            // Category items come first, then the YouTube ones: 3 categories and 2 YouTube lists
            // give one list of 5. The plus only compiles into callback's List<VideoAll> because
            // YoutubeAllVideos is a VideoAll.
            override fun onDataLoad(data: List<YoutubeAllVideos>) = callback.onDataLoad(ownCategories + data)

            override fun onFail(throwable: BaseException?) = callback.onFail(throwable)
        }, { videoService.getYoutubeCategories() })
    }

    override fun getMatchVideoListByPage(categoryKey: String?, page: String, isYoutube: Boolean, callback: VideoDataSource.VideoPageingCallback) {
        CoroutineScope(Dispatchers.Main).launch {
            doDataProcess(object : BaseDataCallback<VideoAll> {
                // A null videoList becomes an empty page, and a null isNextPage counts as no
                // further page.
                override fun onDataLoad(data: VideoAll) = callback.onVideoLoaded(data.videoList ?: emptyList(), data.isNextPage == true)

                // The cause is dropped; the paging callback only learns that the page failed.
                override fun onFail(throwable: BaseException?) = callback.onFail()
            }, { if (isYoutube) videoService.getYoutubePage(categoryKey, page) else videoService.getVideoPage(categoryKey, page) })
        }
    }

    override fun getVideoPlayUrl(videoId: String, callback: VideoDataSource.VideoCallback) {
        CoroutineScope(Dispatchers.Main).launch {
            // Cleared before the request so that a 403 left over from an earlier call is not read
            // as this call's answer.
            lastResponse = null
            doDataProcess(object : BaseDataCallback<MatchVideo> {
                override fun onDataLoad(data: MatchVideo) = callback.onVideoDataLoaded(data)

                // lastResponse is set only by an HTTP error reply, so a 403 is told apart here.
                override fun onFail(throwable: BaseException?) =
                    if (lastResponse?.code() == 403) callback.onPermissionDenied() else callback.onFail()
            }, { videoService.getVideoPlayURL(videoId).awaitResponse() })
        }
    }

    override suspend fun getStoryDetail(videoId: String): Response<MatchVideo>? =
        try {
            // Retrofit's awaitResponse returns the Response for any HTTP reply, error codes
            // included, so the caller must check it.
            videoService.getVideoPlayURL(videoId).awaitResponse()
        } catch (e: Exception) {
            e.printStackTrace()
            // Null only when the request itself throws, for example when there is no connection.
            null
        }

    override fun getStoryVideos(callback: BaseDataCallback<List<StoryVideoRow>>) {
        CoroutineScope(Dispatchers.Main).launch {
            // The caller's callback is passed on unchanged to doDataProcess.
            doDataProcess(callback, { videoService.getStoryVideos() })
        }
    }

    override fun sendVideoWatchData(request: VideoWatchDataRequest, callback: BaseDataCallback<ResponseBody>) {
        CoroutineScope(Dispatchers.Main).launch {
            doDataProcess(callback, { videoService.sendVideoWatchData(request) })
        }
    }
}
