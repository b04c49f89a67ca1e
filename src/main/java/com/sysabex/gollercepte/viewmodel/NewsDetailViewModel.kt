package com.sysabex.gollercepte.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.sysabex.gollercepte.data.BaseDataCallback
import com.sysabex.gollercepte.data.NewsRepository
import com.sysabex.gollercepte.exception.BaseException
import com.weltato.sysabexGollerCepte.network.services.news.newsdetailresponse.NewsDetailResponse

/**
 * Shows one article and, on each loadMore, the one after the last shown. Every answer is posted,
 * null when the article could not be loaded or there is none after.
 */
class NewsDetailViewModel(private val repo: NewsRepository) : ViewModel() {

    val newsDetailLiveData = MutableLiveData<NewsDetailResponse?>()

    /** Cleared while a load runs, so a second loadMore meanwhile asks for nothing. */
    private var nextNewsId: String? = null

    fun loadNewData(newsId: String) {
        nextNewsId = null
        repo.getNewsDetail(newsId, object : BaseDataCallback<NewsDetailResponse> {
            override fun onDataLoad(data: NewsDetailResponse) {
                nextNewsId = data.nextNewsId
                newsDetailLiveData.postValue(data)
            }

            override fun onFail(throwable: BaseException?) {
                super.onFail(throwable)
                newsDetailLiveData.postValue(null)
            }
        })
    }

    fun loadMore() {
        nextNewsId?.let { loadNewData(it) } ?: newsDetailLiveData.postValue(null)
    }
}
