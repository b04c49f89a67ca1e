/*
 * Declares three news loads: paged sport news, filtered Yaani news and a single news detail. Each
 * one answers through a callback.
 */
package com.sysabex.gollercepte.data

import com.weltato.sysabexGollerCepte.network.services.news.newsdetailresponse.NewsDetailResponse
import com.weltato.sysabexGollerCepte.network.services.news.newsresponse.SportNews
import com.weltato.sysabexGollerCepte.network.services.news.yaaniresponse.YaaniNewsResponse

interface NewsDataSource {

    fun getNews(newsId: String, pagePosition: String, lastNewsDateValue: String, callback: SportNewsCallback)

    /**
     * excludeSources lists the sources to leave out. NewsRepository sends them as one comma-joined
     * string.
     */
    fun getYaaniNewsFiltered(category: String, index: Int, excludeSources: ArrayList<String>, callback: YaaniNewsCallbackFiltered)

    fun getNewsDetail(newsId: String, callback: BaseDataCallback<NewsDetailResponse>)

    interface SportNewsCallback {
        /** Receives every news loaded since the last clear, not just the new page. */
        fun onNewsLoaded(newsList: List<SportNews>)
        // Non-null here, unlike YaaniNewsCallbackFiltered.onFail.
        fun onFail(throwable: Throwable)
    }

    interface YaaniNewsCallbackFiltered {
        fun onYaaniNewsLoadedFiltered(response: YaaniNewsResponse)
        fun onFail(throwable: Throwable?)
    }
}
