/*
 * Runs NewsRepository, NewsDetailViewModel and VideoRepository against a StubBackend. Each one
 * works through a Retrofit service whose OkHttp interceptor sets the Authorization header to a
 * chosen token. Every test seeds JSON under named keys, calls a repository, then pumps the main
 * looper with idleUntil until the callback's effect shows. The news test covers paging and
 * next-item navigation in the detail view. The video tests cover package checks on the play URL
 * and how getAllVideos and page loading keep own videos apart from YouTube ones.
 */
package com.sysabex.gollercepte.data

import android.os.Looper
import backend.StubBackend
import com.google.gson.JsonParser
import com.sysabex.gollercepte.exception.BaseException
import com.sysabex.gollercepte.viewmodel.NewsDetailViewModel
import com.weltato.sysabexGollerCepte.network.services.news.NewsService
import com.weltato.sysabexGollerCepte.network.services.news.newsresponse.SportNews
import com.weltato.sysabexGollerCepte.network.services.video.MatchVideo
import com.weltato.sysabexGollerCepte.network.services.video.VideoAll
import com.weltato.sysabexGollerCepte.network.services.video.VideoItem
import com.weltato.sysabexGollerCepte.network.services.video.VideoService
import com.weltato.sysabexGollerCepte.network.services.video.YoutubeAllVideos
import com.weltato.sysabexGollerCepte.network.services.video.YoutubeVideoItem
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
class NewsVideoRepositoryTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own backend and seeds.
     */
    private val backend = StubBackend.start(0, null)

    @After
    fun stop() = backend.stop()

    /**
     * The token picks the caller's entry in the "userPackages" seed; the header is sent even when
     * the token is empty.
     */
    private fun <T> service(type: Class<T>, token: String = ""): T = Retrofit.Builder()
        .baseUrl(backend.url() + "/")
        .client(OkHttpClient.Builder().addInterceptor { it.proceed(it.request().newBuilder().header("Authorization", token).build()) }.build())
        .addConverterFactory(GsonConverterFactory.create())
        .build().create(type)

    private fun seed(name: String, json: String) = backend.put(name, JsonParser.parseString(json))

    /** Runs the main looper until done() holds: the repositories answer there. */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Asserting after the loop turns a timeout into a test failure instead of letting later
        // checks run on missing data.
        assertTrue(done())
    }

    @Test
    fun newsPagesGatherAfterTheLastLoadedAndDetailFollowsNextNews() {
        // Seeds n1 to n25, each dated later the higher its number, so n25 is the newest.
        seed("news", (1..25).joinToString(",", "[", "]") {
            """{"newsId":"n$it","title":"T$it","dateValue":"2024-01-${"%02d".format(it)} 10:00:00"}"""
        })
        val repo = NewsRepository(service(NewsService::class.java))
        var loaded: List<SportNews>? = null
        val callback = object : NewsDataSource.SportNewsCallback {
            override fun onNewsLoaded(newsList: List<SportNews>) { loaded = ArrayList(newsList) }
            override fun onFail(throwable: Throwable) = throw throwable
        }
        repo.getNews("", "0", "", callback)
        idleUntil { loaded != null }
        // The first page holds the 20 newest, n25 down to n6 (25 - 6 + 1 = 20).
        assertEquals(listOf("n25", "n6"), listOf(loaded!!.first().newsId, loaded!!.last().newsId))
        loaded = null
        // The next page is asked for after the last loaded item, passing its id, the count so far
        // and its date. The callback then receives the whole gathered list n25 to n1, not only the
        // new five, which is why loaded copies it.
        repo.getNews(repo.allNews.last().newsId, repo.allNews.size.toString(), repo.allNews.last().dateValue, callback)
        idleUntil { loaded != null }
        assertEquals((25 downTo 1).map { "n$it" }, loaded!!.map { it.newsId })

        // The view model shares the repository, so it steps through the news already in allNews.
        val model = NewsDetailViewModel(repo)
        model.loadNewData("n2")
        idleUntil { model.newsDetailLiveData.value != null }
        // From n2 the next item is n1; one more step past the oldest item sets the live data to
        // null.
        model.loadMore()
        idleUntil { model.newsDetailLiveData.value?.newsId == "n1" }
        model.loadMore()
        idleUntil { model.newsDetailLiveData.value == null }
    }

    @Test
    fun playUrlNeedsOneOfTheVideosPackages() {
        seed("videos", """[{"videoId":"v1","videoFullUrl":"http://x/v1.mp4","packages":["gold"]}]""")
        // Tokens map to the packages their users hold; v1 needs "gold".
        seed("userPackages", """{"t-gold":["gold"],"t-silver":["silver"]}""")
        val outcomes = ArrayList<String>()
        val callback = object : VideoDataSource.VideoCallback {
            override fun onVideoDataLoaded(matchVideo: MatchVideo) { outcomes.add(matchVideo.videoFullUrl!!) }
            override fun onFail() { outcomes.add("fail") }
            override fun onPermissionDenied() { outcomes.add("denied") }
        }
        // The silver token lacks "gold" and gets onPermissionDenied, the gold token gets the URL,
        // and an unknown id gets onFail; outcomes keeps that order.
        VideoRepository(service(VideoService::class.java, "t-silver")).getVideoPlayUrl("v1", callback)
        idleUntil { outcomes.size == 1 }
        val goldRepo = VideoRepository(service(VideoService::class.java, "t-gold"))
        goldRepo.getVideoPlayUrl("v1", callback)
        idleUntil { outcomes.size == 2 }
        goldRepo.getVideoPlayUrl("missing", callback)
        idleUntil { outcomes.size == 3 }
        assertEquals(listOf("denied", "http://x/v1.mp4", "fail"), outcomes)
    }

    @Test
    fun allVideosKeepEachSourcesTypeAndYoutubePagesCountFromZero() {
        seed("videoCategories", """[{"categoryKey":"goals","categoryName":"Goller"}]""")
        seed("youtubeCategories", """[{"categoryKey":"yt","categoryName":"Youtube"}]""")
        seed("videos", """[{"videoId":"v1","category":"goals","videoFullUrl":"http://x/v1.mp4"}]""")
        // Twelve YouTube videos, so one page of 10 plus two more.
        seed("youtubeVideos", (1..12).joinToString(",", "[", "]") { """{"videoId":"y$it","category":"yt"}""" })
        val repo = VideoRepository(service(VideoService::class.java))
        var all: List<VideoAll>? = null
        runBlocking {
            repo.getAllVideos(object : BaseDataCallback<List<VideoAll>> {
                override fun onDataLoad(data: List<VideoAll>) { all = data }
                override fun onFail(throwable: BaseException?) = throw throwable!!
            })
        }
        val (own, youtube) = all!!
        // In the combined list the own video arrives without its play URL.
        assertNull((own.videoList!!.single() as MatchVideo).videoFullUrl)
        // The YouTube group keeps its own YoutubeAllVideos and YoutubeVideoItem types and holds
        // only the first page of 10.
        assertTrue(youtube is YoutubeAllVideos && youtube.videoList!!.size == 10 && youtube.videoList!![0] is YoutubeVideoItem)

        var page: Pair<List<VideoItem>, Boolean>? = null
        // Pages count from zero, so page "1" is the second one: y11 and y12, with isNextPage false
        // because nothing follows them.
        repo.getMatchVideoListByPage("yt", "1", true, object : VideoDataSource.VideoPageingCallback {
            override fun onVideoLoaded(videoList: List<VideoItem>, isNextPage: Boolean) { page = videoList to isNextPage }
            override fun onFail() = throw AssertionError()
        })
        idleUntil { page != null }
        assertEquals(listOf("y11", "y12") to false, page!!.first.map { it.videoId } to page!!.second)
    }
}
