package com.weltato.sysabexGollerCepte.network.services.video

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface VideoService {

    /** Every category with its first page. */
    @GET("videos/categories")
    suspend fun getVideoCategories(): Response<List<VideoAll>>

    @GET("videos/youtube/categories")
    suspend fun getYoutubeCategories(): Response<List<YoutubeAllVideos>>

    /** One page (from 1) of a category. */
    @GET("videos/categories/{key}")
    suspend fun getVideoPage(@Path("key") key: String?, @Query("page") page: String): Response<VideoAll>

    /** One page (from 0) of a Youtube category. */
    @GET("videos/youtube/categories/{key}")
    suspend fun getYoutubePage(@Path("key") key: String?, @Query("page") page: String): Response<YoutubeAllVideos>

    /** The matches of the news tab's story strip, each with its videos (no stream urls). */
    @GET("videos/stories")
    suspend fun getStoryVideos(): Response<List<StoryVideoRow>>

    /** The video with its stream url; 403 when the user's packages don't include it. */
    @GET("videos/{id}/play")
    fun getVideoPlayURL(@Path("id") id: String): Call<MatchVideo>

    @POST("videos/watch")
    suspend fun sendVideoWatchData(@Body request: VideoWatchDataRequest): Response<ResponseBody>
}
