package com.weltato.sysabexGollerCepte.network.services.news

import com.weltato.sysabexGollerCepte.network.services.news.newsdetailresponse.NewsDetailResponse
import com.weltato.sysabexGollerCepte.network.services.news.newsresponse.SportNews
import com.weltato.sysabexGollerCepte.network.services.news.todayontvresponse.TodayOnTv
import com.weltato.sysabexGollerCepte.network.services.news.yaaniresponse.YaaniNewsResponse

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface NewsService {

    /**
     * The page after the news lastNewsId (dated lastNewsDate); page is the count already loaded.
     * All three empty give the newest page.
     */
    @GET("news")
    suspend fun getNews(
        @Query("lastNewsId") lastNewsId: String,
        @Query("page") page: String,
        @Query("lastNewsDate") lastNewsDate: String
    ): Response<List<SportNews>>

    @GET("news/{id}")
    suspend fun getNewsDetail(@Path("id") id: String): Response<NewsDetailResponse>

    /**
     * Press news of a team ("gc" for all), leaving out the sources in exclude (comma separated).
     */
    @GET("press-news")
    suspend fun getYaaniNews(
        @Query("category") category: String,
        @Query("page") page: Int,
        @Query("exclude") exclude: String
    ): Response<YaaniNewsResponse>

    @GET("today-on-tv")
    fun getTodayOnTv(): Call<ArrayList<TodayOnTv>>
}
