/*
 * Shows the detail screen for one news item in a vertical list and appends further items when the
 * list is scrolled to its end. handleIntent works out the launch type and news id, builds a fresh
 * adapter wired to this activity's click and visibility callbacks, and asks the view model to load
 * that id. Every non-null response the view model emits is appended to the adapter. A one-second
 * counter tracks reading time: an item attaching to the window starts it, and detaching or pausing
 * sends a completion event with the elapsed seconds. onCreate must create mModel before
 * handleIntent runs, because the adapter is handed that instance.
 */
package com.sysabex.gollercepte.view.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.media.session.PlaybackState
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Size
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.app.NavUtils
import androidx.core.app.ShareCompat
import androidx.core.app.TaskStackBuilder
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvinix.sspandroidsdk.adunit.banner.SspBannerAd
import com.weltato.sysabexGollerCepte.AccountAccessManager
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.component.TtsActivity
import com.weltato.sysabexGollerCepte.interfaces.FragmentCommunicator
import com.weltato.sysabexGollerCepte.network.AuthenticationManager
import com.weltato.sysabexGollerCepte.network.services.news.newsdetailresponse.NewsDetailResponse
import com.weltato.sysabexGollerCepte.utils.NavigationUtils
import com.sysabex.audioplayermedia.createMediaBundle
import com.sysabex.audioplayerview.AudioOverlayView
import com.sysabex.gollercepte.ViewModelFactory
import com.sysabex.gollercepte.view.adapters.NewsDetailRVAdapter
import com.sysabex.gollercepte.view.fragments.GolMBFragment
import com.sysabex.gollercepte.view.fragments.MatchCommentsFragment
import com.sysabex.gollercepte.viewmodel.NewsDetailViewModel
import com.sysabex.gollercepte.viewmodel.VideoPlayerViewModel
import com.sysabex.utils.FirebaseEventHelper
import com.sysabex.utils.SspManager
import com.sysabex.utils.sendEventWithExtraBundle
import com.sysabex.utils.sendScreenViewEvent
import com.sysabex.utils.showAlert
import com.sysabex.utils.showToast
import com.sysabex.utils.showUserLogin

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NewsDetailActivity : TtsActivity(), FragmentCommunicator {

    /**
     * Shared with the adapter, which receives whatever value this holds when handleIntent builds
     * it.
     */
    var mModel: NewsDetailViewModel? = null
    private var adapterNewsRV: NewsDetailRVAdapter? = null
    private var newsId: String? = null
    internal var from: String? = null
    private var comesFrom: String? = null
    /**
     * Kept across onNewIntent calls, so a later intent with no type extra and no ACTION_VIEW
     * action reuses the previous type.
     */
    private var intentType: IntentType? = null
    /**
     * Title of the most recently attached item; onPause uses it to close the running read.
     */
    private var latestStartedNewsTitle: String? = null
    /**
     * Seconds counted since the current read started; null means no read is being timed, and then
     * completion events are skipped.
     */
    private var readTime: Int? = null
    /**
     * Set when the timer is cancelled so that a tick already queued does not advance the count;
     * cleared again when a new count starts from null.
     */
    private var isTimerCanceled = false
    private var videoPlayerViewModel: VideoPlayerViewModel? = null

    /**
     * Reads the Uri under "image" as both the attached stream and the source of the MIME type,
     * "title" and "url" joined by a newline as the text, and "newsData" as both the subject and
     * the title of the share event; a null bundle only shows an error toast.
     */
    private val handleShareClick: (Bundle?) -> Unit = share@{ args ->
        if (args == null) {
            showToast(resources.getString(com.sysabex.resourcemodule.R.string.error2))
            return@share
        }
        ShareCompat.IntentBuilder.from(this)
            .setStream(args.getParcelable<Uri>("image"))
            .setType(contentResolver.getType(args.getParcelable<Uri>("image")!!))
            .setText(args.getString("title") + "\n" + args.getString("url"))
            .setSubject(args.getString("newsData"))
            .startChooser()
        sendShareFirebaseEvent(args.getString("newsData"))
    }

    /**
     * A null or empty id shows an error toast; a null newsType falls back to the default section
     * label.
     */
    private val handleCommentClick: (String?, String?) -> Unit = { id, newsType ->
        if (id == null || id.isEmpty())
            showToast(resources.getString(com.sysabex.resourcemodule.R.string.error2))
        else {
            sendScreenViewEvent("Güncel/Haber Detay/Yorumlar")
            val intent = CommentsActivity.newIntent(
                this@NewsDetailActivity,
                id,
                newsType ?: "YORUMLAR",
                MatchCommentsFragment.CommentSource.NEWS
            )
            startActivity(intent)
        }
    }

    private val handleVideoUrl: (mp4Url: String?) -> Unit = { mp4Url ->
        val intent = VideoDetailActivity.newIntent(
            this,
            mp4Url,
            videoType = VideoDetailActivity.VideoType.AVC,
            from = "Haber Detay"
        )
        sendScreenViewEvent("Güncel/Haber Detay/Videolar")
        startActivity(intent)
    }

    private val handleGalleryClick: (images: ArrayList<String>?) -> Unit = {
        startActivity(GalleryActivity.newIntent(this, it))
    }

    /**
     * Only starts speech when the request comes from the TTS control and a media session is
     * connected; any other case shows an info alert instead.
     */
    private val handleReadNews: (NewsDetailResponse, Boolean) -> Unit = readNews@{ news, isFromTts ->
        if (isFromTts && mediaSessionConnection != null) {
            // The same news is already playing: only bring the player back
            if (nowPlayingFragmentViewModel?.mediaMetadata?.value?.id == news.newsId) {
                // Cast without a null check, so it relies on the session already having published
                // a playback state whenever this item is current.
                val playbackState =
                    mediaSessionConnection!!.playbackStateCompat.value?.playbackState as PlaybackState
                // If the same item is paused or stopped, control falls through and playback
                // restarts from the item's audio URL.
                if (playbackState.state == PlaybackState.STATE_PLAYING) {
                    // The overlay is reshown only when the player's global view state is 1; either
                    // way the method returns without restarting audio.
                    if (AudioOverlayView.GlobalViewState == 1) {
                        audioOverlayView?.showPlayer(true)
                    }
                    return@readNews
                }
            }
            // The media bundle carries id, title, an empty third field and the thumbnail, with
            // each null field replaced by an empty string.
            mediaSessionConnection!!.transportControls.playFromUri(
                Uri.parse(news.newsTtsDTO?.url!!),
                createMediaBundle(
                    news.newsId ?: "",
                    news.title ?: "",
                    "",
                    news.thumbnail ?: ""
                )
            )

            audioOverlayView?.showPlayer(true)
        } else
            showAlert(
                resources.getString(com.sysabex.resourcemodule.R.string.info),
                "Bu haber için sesli dinleme özelliği henüz bulunmamaktadır.",
                resources.getString(com.sysabex.resourcemodule.R.string.ok),
                isCancelable = true
            )
    }

    /**
     * An item coming on screen becomes the current read and starts or continues the one-second
     * counter.
     */
    private val viewAttachedToWindowCallback: (newsTitle: String) -> Unit = { newsTitle ->
        latestStartedNewsTitle = newsTitle
        sendNewsReadEvent(false, newsTitle)
    }

    private val viewDetachedFromWindowCallback: (String) -> Unit = { newsTitle ->
        sendNewsReadEvent(true, newsTitle)
    }

    /**
     * Game and package placeholders require a signed-in session; otherwise a login prompt starts
     * the login flow with request code 102, and the packages screen itself is opened with request
     * code 13.
     */
    private val placeHolderCallback = object : NewsDetailRVAdapter.PlaceHolderClickListener {

        override fun onGameClicked() {
            if (AuthenticationManager.getInstance().session.isLoggedIn) {
                startActivity(Intent(this@NewsDetailActivity, GameActivity::class.java))
            } else {
                showUserLogin(
                    { dialog, _ ->
                        dialog.dismiss()
                        AccountAccessManager.startLoginForResult(
                            this@NewsDetailActivity,
                            102
                        )
                    }
                )
            }
        }

        override fun onPackagesClicked() {
            if (AuthenticationManager.getInstance().session.isLoggedIn)
                startActivityForResult(
                    Intent(
                        this@NewsDetailActivity,
                        PremiumPackagesActivity::class.java
                    ),
                    13
                )
            else {
                showUserLogin(
                    { dialog, _ ->
                        dialog.dismiss()
                        AccountAccessManager.startLoginForResult(
                            this@NewsDetailActivity,
                            102
                        )
                    }
                )
            }
        }

        // Pushes the fragment through the shared navigation helper; the title change happens in
        // fragmentAttached.
        override fun onGoalMBClicked() {
            val fragment = GolMBFragment.newInstance()
            NavigationUtils.navigateTo(supportFragmentManager, fragment, true)
        }
    }

    companion object {
        /**
         * Stores the id, from and comesFrom values under the keys handleIntent reads back, with
         * the enum stored as a serializable extra.
         */
        fun newIntent(
            context: Context, newsId: String, from: String,
            comesFrom: String, intentType: IntentType
        ): Intent {
            val intent = Intent(context, NewsDetailActivity::class.java)
            val bundle = Bundle()
            bundle.putString("Id", newsId)
            bundle.putString("from", from)
            bundle.putString("comesFrom", comesFrom)
            intent.putExtra("intentType", intentType)
            intent.putExtras(bundle)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.sysabex.gollercepte1903.R.layout.activity_news_detail)
        changeTitle(resources.getString(com.sysabex.resourcemodule.R.string.news_detail))
        setBackButton()
        mModel =
            ViewModelProvider(
                this,
                ViewModelFactory.getInstance()
            ).get(NewsDetailViewModel::class.java)
        // The progress bar is hidden on every emission, including null, but only non-null
        // responses reach the adapter.
        mModel?.newsDetailLiveData?.observe(this, Observer { newsData ->
            findViewById<ProgressBar>(com.weltato.sysabexGollerCepte.R.id.progress)?.visibility = View.GONE
            newsData?.let {
                updateUI(it)
            }
        })

        val rvNewsDetail = findViewById<RecyclerView>(com.weltato.sysabexGollerCepte.R.id.rvNewsDetail)
        rvNewsDetail.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvNewsDetail.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // canScrollVertically(1) is false only at the bottom edge, and waiting for the
                // idle state limits this to one load request per time scrolling stops there.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    findViewById<ProgressBar>(com.weltato.sysabexGollerCepte.R.id.progress)?.visibility = View.VISIBLE
                    mModel?.loadMore()
                }
            }
        })

        // Runs after the view model and layout manager exist, because it builds the adapter with
        // mModel and starts the first load.
        handleIntent(intent)
        // Requests a 320 by 100 sticky banner; a null result triggers the fallback banner, after
        // which the mini player is offset by the container's measured height.
        SspManager.getInstance().requestStickyBanner(
            "ad.bannerNewsDetailSticky",
            Size(320, 100),
            findViewById<FrameLayout>(com.weltato.sysabexGollerCepte.R.id.flNewsDetailBannerContainer),
            { ssp: SspBannerAd? ->
                if (ssp == null) {
                    CoroutineScope(Dispatchers.Main).launch {
                        // Fall back to the regular banner when the SSP banner could not be loaded
                        AdvertisementManager.getInstance().showSingleBannerAd(
                            "ad.bannerNewsDetailSticky",
                            this@NewsDetailActivity,
                            findViewById<FrameLayout>(com.weltato.sysabexGollerCepte.R.id.flNewsDetailBannerContainer)
                        ) {
                            updateMiniPlayerOffset(
                                findViewById<FrameLayout>(com.weltato.sysabexGollerCepte.R.id.flNewsDetailBannerContainer).measuredHeight
                            )
                        }
                    }
                }
            }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // With the handler gone, later timer start and stop calls post and remove nothing.
        mLocalHandler = null
    }

    override fun onFailCreate(isOK: Boolean) {
    }

    /**
     * Handles a new intent in the same instance: the adapter is replaced and the new id is loaded.
     */
    @SuppressLint("MissingSuperCall")
    override fun onNewIntent(intent: Intent?) {
        handleIntent(intent)
    }

    /**
     * Sent before super so an open read is closed with its duration; if no read is being timed,
     * sendNewsReadEvent returns without an event.
     */
    override fun onPause() {
        latestStartedNewsTitle?.let {
            sendNewsReadEvent(true, it)
        }
        super.onPause()
    }

    private fun changeTitle(title: String) {
        findViewById<TextView>(com.weltato.sysabexGollerCepte.R.id.detail_title).text = title
    }

    private fun setBackButton() {
        val back = findViewById<ImageView>(com.weltato.sysabexGollerCepte.R.id.news_detail_back)
        back.visibility = View.VISIBLE
        back.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Push and deep-link launches may have no screen beneath them, so the activity finishes and
     * either rebuilds the parent stack or navigates up to the parent; without a declared parent
     * the default back behaviour runs.
     */
    override fun onBackPressed() {
        onTtsBackPressed {
            if (intentType == IntentType.Push || intent.action == Intent.ACTION_VIEW) {
                val upIntent: Intent? = NavUtils.getParentActivityIntent(this)

                if (upIntent != null) {
                    this.finish()
                    if (NavUtils.shouldUpRecreateTask(this, upIntent) || isTaskRoot) {
                        TaskStackBuilder.create(this)
                            .addNextIntentWithParentStack(upIntent)
                            .startActivities()
                    } else {
                        NavUtils.navigateUpTo(this, upIntent)
                    }
                } else super.onBackPressed()
            } else super.onBackPressed()
        }
    }

    private var mLocalHandler: Handler? = Handler()
    /**
     * Each tick adds one second and schedules the next, so a read started at 0 reaches 3 after
     * three ticks; nothing happens once cancelled or while readTime is null.
     */
    private val updateRemainingTimeRunnable = fun() {
        readTime?.let {
            if (!isTimerCanceled) {
                readTime = readTime!!.plus(1)
                startUpdateTimer()
            }
        }
    }

    /**
     * A count already running is not reset, so an item attaching mid-read keeps counting; clearing
     * pending messages first keeps a single tick queued.
     */
    private fun startUpdateTimer() {
        if (readTime == null) {
            isTimerCanceled = false
            readTime = 0
        }
        mLocalHandler?.removeCallbacksAndMessages(null)
        mLocalHandler?.postDelayed({ updateRemainingTimeRunnable() }, 1000)
    }

    /**
     * With isCancel false the count is kept and only the pending tick is dropped; the default
     * clears the count so the next start begins at 0.
     */
    private fun stopTimer(isCancel: Boolean = true) {
        if (readTime != null) {
            if (isCancel) {
                isTimerCanceled = true
                readTime = null
            }
            // The handler only carries the timer tick, so drop every pending post
            mLocalHandler?.removeCallbacksAndMessages(null)
        }
    }

    /**
     * ACTION_VIEW first marks the launch as a deep link, but a type extra overrides that; with
     * neither present and no earlier type, startup throws.
     */
    private fun handleIntent(intent: Intent?) {
        if (intent?.action == Intent.ACTION_VIEW) {
            intentType = IntentType.DeepLink
        }
        val typeFromPush = intent?.getSerializableExtra("intentType")
        if (typeFromPush == null && intentType == null) {
            throw RuntimeException("Intent type is not specified")
        }
        if (typeFromPush != null) intentType = (typeFromPush as IntentType)
        when (intentType) {
            IntentType.Push -> {
                newsId = intent?.extras?.getString("Id")
            }
            IntentType.Internal -> {
                newsId = intent?.extras?.getString("Id")
            }
            // The id is the text after the last slash of the data URI, so a link ending in
            // "/news/123" gives "123"; an empty data string leaves newsId unchanged.
            IntentType.DeepLink -> {
                intent?.data?.let {
                    val data = it.toString()
                    if (data.isEmpty())
                        null
                    else
                        data
                }?.let {
                    newsId = it.substringAfterLast("/")
                }
            }
            null -> {
            }
        }

        // Read for every launch type; a non-null comesFrom is also logged as a screen event under
        // that screen's name.
        intent?.extras?.let {
            from = it.getString("from")
            it.getString("comesFrom")?.also { aScreenName ->
                comesFrom = aScreenName
                logEvent("$aScreenName/Haber Detay")
            }
        }
        // A new adapter is built for each intent, so items from a previous news id are dropped.
        adapterNewsRV =
            NewsDetailRVAdapter(
                handleCommentClick,
                handleShareClick,
                handleVideoUrl,
                handleGalleryClick,
                viewAttachedToWindowCallback,
                viewDetachedFromWindowCallback,
                handleReadNews,
                placeHolderCallback,
                mModel
            )
        findViewById<RecyclerView>(com.weltato.sysabexGollerCepte.R.id.rvNewsDetail).adapter = adapterNewsRV
        // Without an id nothing is loaded.
        newsId?.let {
            fetchNewsDetail(it)
        }
    }

    private fun fetchNewsDetail(id: String) {
        mModel?.loadNewData(id)
        videoPlayerViewModel?.stopPlayer()
    }

    /**
     * Appends rather than replaces, which is how paged loadMore results extend the list.
     */
    private fun updateUI(newsResponse: NewsDetailResponse) {
        adapterNewsRV?.addData(newsResponse)
    }

    /**
     * Sends a share event labelled "NA" with the shared title and the screen the user came from.
     */
    private fun sendShareFirebaseEvent(newsTitle: String?) {
        sendEventWithExtraBundle(
            FirebaseEventHelper.EventType.SHARE.apply { label = "NA" },
            Bundle().apply {
                putString("contentName", newsTitle)
                putString("sourceType", comesFrom)
            }
        )
    }

    /**
     * A start event begins timing and is always sent; an end event is sent only when a read is
     * being timed, carrying durationRead in seconds and read set to 1, and it clears the count so
     * a detach after onPause sends nothing more.
     */
    private fun sendNewsReadEvent(isReadEnd: Boolean, newsTitle: String) {
        val bundle = Bundle().apply {
            putString("contentName", newsTitle)
            putString("sourceType", from)
        }
        if (isReadEnd) {
            if (readTime == null) return
            readTime?.also {
                bundle.putInt("durationRead", readTime!!.toInt())
                bundle.putInt("read", 1)
            }
            stopTimer()
        } else
            startUpdateTimer()
        sendEventWithExtraBundle(
            when {
                isReadEnd ->
                    FirebaseEventHelper.EventType.NEWS_READ_COMPLETED
                else ->
                    FirebaseEventHelper.EventType.NEWS_READ_START
            }, bundle
        )
    }

    /**
     * Carried between screens as a serializable intent extra.
     */
    enum class IntentType {
        Internal,
        Push,
        DeepLink
    }

    /**
     * Restores the news detail title when the GolMB fragment leaves; fragmentAttached below sets
     * its own title when it arrives.
     */
    override fun fragmentDetached(fragment: Fragment) {
        if (fragment is GolMBFragment) {
            findViewById<TextView>(com.weltato.sysabexGollerCepte.R.id.detail_title).text =
                resources.getString(com.sysabex.resourcemodule.R.string.title_news_detail)
        }
    }

    override fun fragmentAttached(fragment: Fragment) {
        if (fragment is GolMBFragment) {
            findViewById<TextView>(com.weltato.sysabexGollerCepte.R.id.detail_title).text =
                resources.getString(com.sysabex.resourcemodule.R.string.title_goal_mb)
        }
    }

}
