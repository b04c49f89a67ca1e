/*
 * Drives a news screen by calling news, video and fixture repositories and publishing their
 * results through LiveData. Each loader registers a string key with addLoadingTask before its call
 * and removes the same key in both its success and failure callbacks, so the base class can track
 * work in flight. The regular news feed is paged: loadNewData clears the repository and requests
 * the first page, and loadMore builds the next request from the repository's last stored item. The
 * filtered news feed keeps two source lists in encrypted preferences, every source seen and the
 * selected ones, and leaves the unselected ones out of each request.
 */
package com.sysabex.gollercepte.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.reflect.TypeToken
import com.weltato.sysabexGollerCepte.network.services.fixture.upcomingmatchesresponse.UpcomingMatches
import com.weltato.sysabexGollerCepte.network.services.news.newsresponse.SportNews
import com.weltato.sysabexGollerCepte.network.services.news.yaaniresponse.YaaniNews
import com.weltato.sysabexGollerCepte.network.services.news.yaaniresponse.YaaniNewsResponse
import com.weltato.sysabexGollerCepte.network.services.video.StoryVideoRow
import com.weltato.sysabexGollerCepte.utils.PrefsEncrypted
import com.sysabex.gollercepte.data.BaseDataCallback
import com.sysabex.gollercepte.data.FixtureDataSource
import com.sysabex.gollercepte.data.FixtureRepository
import com.sysabex.gollercepte.data.NewsDataSource
import com.sysabex.gollercepte.data.NewsRepository
import com.sysabex.gollercepte.data.VideoRepository
import com.sysabex.gollercepte.exception.BaseException

class NewsViewModel(private val repo: NewsRepository, private val newsRepo: VideoRepository, private val fixtureRepo: FixtureRepository) : com.sysabex.gollercepte.viewmodel.BaseViewModel() {
    /**
     * Keys passed to addLoadingTask and removeLoadingTask; a loader must use the same key for both
     * calls or its task is never cleared.
     */
    private val taskMergerList = "getNewsList"
    private val taskMergerYaani = "getYaaniNews"
    private val taskMergerUpcoming = "getUpcoming"
    private val taskMergerStory = "getStory"
    private val taskList: ArrayList<String> = ArrayList()
    private var _newsListLiveData: MutableLiveData<ArrayList<SportNews>> = MutableLiveData()
    val newsListLiveData: LiveData<ArrayList<SportNews>>
        get() {
            return _newsListLiveData
        }
    /**
     * Set to true when a filtered page returns an empty result list; a null list gives false,
     * because null == 0 is false in Kotlin.
     */
    private var _newsLoad: MutableLiveData<Boolean> = MutableLiveData()
    val newsLoad: LiveData<Boolean>
        get() {
            return _newsLoad
        }

    private var _yaaniNewsList: MutableLiveData<ArrayList<YaaniNews>> = MutableLiveData()
    val yaaniNewsList: LiveData<ArrayList<YaaniNews>>
        get() {
            return _yaaniNewsList
        }
    var upcomingMatchesLiveData: MutableLiveData<UpcomingMatches> = MutableLiveData()
    var storyVideosLiveData: MutableLiveData<List<StoryVideoRow>> = MutableLiveData()
    var newsSourcesLiveData: MutableLiveData<List<String>> = MutableLiveData()


    /**
     * The defaults request the first page: no anchor id, position "0" and no date. Results are
     * posted as a new ArrayList, so observers get a list separate from the one the callback
     * received.
     */
    private fun getNewsList(newsId: String = "", pagePosition: String = "0", lastNewsDateValue: String = "") {
        addLoadingTask(taskMergerList)
        repo.getNews(newsId, pagePosition, lastNewsDateValue, object : NewsDataSource.SportNewsCallback {
            override fun onNewsLoaded(newsList: List<SportNews>) {
                _newsListLiveData.postValue(ArrayList(newsList))
                removeLoadingTask(taskMergerList)
            }

            override fun onFail(throwable: Throwable) {
                removeLoadingTask(taskMergerList)
            }
        })
    }

    fun fetchYaaniNewsList(category: String, index: Int) {
        addLoadingTask("fetchYaaniNewsList")
        // Both lists are read as JSON and default to an empty array when nothing is stored; each
        // successful load writes them back.
        val selectedArr = PrefsEncrypted.getJson<ArrayList<String>>("rssSourceSettings2", "[]", object : TypeToken<ArrayList<String>>() {}.type)
        var respArr = arrayListOf<YaaniNews>()
        var sourcesAll = PrefsEncrypted.getJson<ArrayList<String>>("rssSourceNews2", "[]", object : TypeToken<ArrayList<String>>() {}.type)
        // Known sources the user has not selected are excluded from the request
        val excludeArr = sourcesAll - selectedArr

        // With all sources [a, b, c] and selected [a], the request excludes [b, c].
        repo.getYaaniNewsFiltered(category, index, ArrayList(excludeArr), object : NewsDataSource.YaaniNewsCallbackFiltered {


            override fun onYaaniNewsLoadedFiltered(response: YaaniNewsResponse) {
                response.next.also {
                    val nextStatus = it
                    response.resultList.also { rList ->
                        _newsLoad.postValue(rList?.size == 0)

                        val il = "" + index + rList
                        // Deduplicating by displayURL only feeds the source discovery below; the
                        // list posted to observers is the full rList.
                        val resultList = rList?.distinctBy {
                            it.displayURL
                        }?.toCollection(ArrayList<YaaniNews>())
                        // Newly seen sources are remembered and selected by default
                        resultList?.forEach {
                            if (!sourcesAll.contains(it.displayURL)) {
                                sourcesAll.add(it.displayURL)
                                selectedArr.add(it.displayURL)
                            }
                        }

                        // When the response reports no next page, YaaniNewsFlag is stored as true;
                        // the failure path stores the same flag.
                        if (!nextStatus!!) {

                            PrefsEncrypted.putBoolean("YaaniNewsFlag", true)
                        }

                        PrefsEncrypted.putJson("rssSourceNews2", sourcesAll)
                        PrefsEncrypted.putJson("rssSourceSettings2", selectedArr)
                        respArr = rList as ArrayList<YaaniNews>
                        // Later pages are added to a copy of the list already held, which does
                        // nothing while it is null. Index 1 or lower replaces the list.
                        if (index > 1) {
                            _yaaniNewsList.value?.let { _yaaniNewsList.postValue(ArrayList(it + respArr)) }
                        } else {

                            _yaaniNewsList.postValue(respArr)
                        }
                        removeLoadingTask("fetchYaaniNewsList")
                    }
                }

            }

            override fun onFail(throwable: Throwable?) {
                // Observers receive null on failure, which replaces any list they were showing.
                _yaaniNewsList.postValue(null)
                PrefsEncrypted.putBoolean("YaaniNewsFlag", true)
                removeLoadingTask("fetchYaaniNewsList")

            }
        })
    }

    fun getUpcomingMatches() {
        addLoadingTask(taskMergerUpcoming)

        // A failed fetch posts nothing, so observers keep the previous value; only the loading key
        // is removed.
        fixtureRepo.getUpcomingMatches(object : FixtureDataSource.UpcomingMatchesCallback {
            override fun onSuccess(upcomingMatches: UpcomingMatches) {
                upcomingMatchesLiveData.postValue(upcomingMatches)
                removeLoadingTask(taskMergerUpcoming)
            }

            override fun onFail() {
                removeLoadingTask(taskMergerUpcoming)
            }
        })
    }

    fun getStoryVideos() {
        addLoadingTask(taskMergerStory)

        // Works like getUpcomingMatches: data is posted on success, and the loading key is removed
        // on both paths.
        newsRepo.getStoryVideos(object : BaseDataCallback<List<StoryVideoRow>> {
            override fun onDataLoad(data: List<StoryVideoRow>) {
                storyVideosLiveData.postValue(data)
                removeLoadingTask(taskMergerStory)
            }

            override fun onFail(throwable: BaseException?) {
                removeLoadingTask(taskMergerStory)
            }
        })
    }

    fun loadMore() {
        // allNews must hold at least one item, because last() throws NoSuchElementException on an
        // empty list. With 20 stored items, the request uses the 20th item's id and date and
        // position "20".
        val lastNewId = repo.allNews.last().newsId
        val position = repo.allNews.size.toString()
        val dateValue = repo.allNews.last().dateValue
        getNewsList(lastNewId, position, dateValue)
    }

    fun loadNewData() {
        repo.clearNews()
        // setValue publishes the emptied list at once, before the first page arrives; unlike
        // postValue, it must run on the main thread.
        _newsListLiveData.value = ArrayList(repo.allNews)
        getNewsList()
    }
}
