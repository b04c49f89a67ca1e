/*
 * Starts each NewsService request in a new main-dispatcher coroutine and passes it to BaseRepo's
 * doDataProcess, with a callback adapter where the shapes differ. getNews appends each page to
 * allNews and hands the whole list on. Callers must call clearNews before loading from the first
 * page again, or earlier entries are repeated.
 */
package com.sysabex.gollercepte.data

import com.sysabex.gollercepte.exception.BaseException
import com.weltato.sysabexGollerCepte.network.services.news.NewsService
import com.weltato.sysabexGollerCepte.network.services.news.newsdetailresponse.NewsDetailResponse
import com.weltato.sysabexGollerCepte.network.services.news.newsresponse.SportNews
import com.weltato.sysabexGollerCepte.network.services.news.yaaniresponse.YaaniNewsResponse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Each call runs on the main dispatcher and answers its callback there. The news list pages are
 * gathered in allNews until clearNews.
 */
class NewsRepository(@JvmField val newsService: NewsService) : BaseRepo(), NewsDataSource {

    /**
     * Callbacks receive this same instance, not a copy, so it changes when later pages arrive or
     * clearNews runs.
     */
    val allNews = ArrayList<SportNews>()

    fun clearNews() {
        allNews.clear()
    }

    override fun getNews(newsId: String, pagePosition: String, lastNewsDateValue: String, callback: NewsDataSource.SportNewsCallback) {
        CoroutineScope(Dispatchers.Main).launch {
            doDataProcess(object : BaseDataCallback<List<SportNews>> {
                override fun onDataLoad(data: List<SportNews>) {
                    // With two pages of 20, the second callback gets all 40.
                    allNews.addAll(data)
                    callback.onNewsLoaded(allNews)
                }

                override fun onFail(throwable: BaseException?) {
                    // This onFail takes a non-null Throwable, so a null becomes a new
                    // BaseException.
                    callback.onFail(throwable ?: BaseException())
                }
            }, { newsService.getNews(newsId, pagePosition, lastNewsDateValue) })
        }
    }

    /**
     * excludeSources is sent as one joined string, e.g. ["a", "b"] becomes "a,b".
     */
    override fun getYaaniNewsFiltered(category: String, index: Int, excludeSources: ArrayList<String>, callback: NewsDataSource.YaaniNewsCallbackFiltered) {
        CoroutineScope(Dispatchers.Main).launch {
            doDataProcess(object : BaseDataCallback<YaaniNewsResponse> {
                override fun onDataLoad(data: YaaniNewsResponse) = callback.onYaaniNewsLoadedFiltered(data)

                override fun onFail(throwable: BaseException?) = callback.onFail(throwable)
            }, { newsService.getYaaniNews(category, index, excludeSources.joinToString(",")) })
        }
    }

    /**
     * The caller's callback goes straight to doDataProcess, with no adapter.
     */
    override fun getNewsDetail(newsId: String, callback: BaseDataCallback<NewsDetailResponse>) {
        CoroutineScope(Dispatchers.Main).launch {
            doDataProcess(callback, { newsService.getNewsDetail(newsId) })
        }
    }
}
