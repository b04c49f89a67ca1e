/*
 * Hosts the video screen and turns a video id into an opened video. An id passed through
 * createIntentWithVideoId is read in onStart and handed to VideoViewModel, which answers through
 * the VideoCallback methods. Loaded data starts VideoDetailActivity, a permission denial shows the
 * subscription dialog and a failure shows a toast. Fragment attach and detach notices arrive
 * through FragmentCommunicator, and a detach restores the videos title.
 */
package com.sysabex.gollercepte.view.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.component.TtsActivity
import com.weltato.sysabexGollerCepte.interfaces.FragmentCommunicator
import com.weltato.sysabexGollerCepte.network.services.video.MatchVideo
import com.sysabex.gollercepte.ViewModelFactory
import com.sysabex.gollercepte.data.VideoDataSource
import com.sysabex.gollercepte.viewmodel.VideoViewModel
import com.sysabex.utils.showSubscriptionDialog
import com.sysabex.utils.showToast

open class VideoActivity : TtsActivity(), VideoDataSource.VideoCallback,
    FragmentCommunicator {


    companion object {
        private const val VIDEO_ID_KEY = "videoId"
        fun createIntentWithVideoId(context: Context, videoId: String): Intent {
            val intent = Intent(context, VideoActivity::class.java)
            intent.putExtra(VIDEO_ID_KEY, videoId)
            return intent
        }
    }

    /**
     * Assigned in onStart, so getVideoStory must not run before the first onStart.
     */
    lateinit var mModel: VideoViewModel
    /**
     * Kept so that a second permission denial does not stack a new dialog over one still on
     * screen.
     */
    private var subsDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.sysabex.gollercepte1903.R.layout.activity_video)

        findViewById<TextView?>(R.id.tvVideoTitle)?.text =
            resources.getString(com.sysabex.resourcemodule.R.string.videos)
    }

    override fun onFailCreate(isOK: Boolean) {
    }

    override fun onFindViews() {
    }

    override fun fragmentDetached(fragment: Fragment) {
        findViewById<TextView?>(R.id.tvVideoTitle)?.text =
            resources.getString(com.sysabex.resourcemodule.R.string.videos)
    }

    fun getVideoStory(videoId: String) {
        mModel.getVideoPlayUrl(videoId, this)
    }

    override fun onStart() {

        super.onStart()
        mModel =
            ViewModelProvider(this, ViewModelFactory.getInstance()).get(VideoViewModel::class.java)

        // The extra is removed before the request, so later onStart calls, such as when returning
        // from the detail screen, do not fetch and open the same video again.
        intent?.extras?.let {
            val videoId = it.getString(VIDEO_ID_KEY)
            videoId?.let {
                intent.removeExtra(VIDEO_ID_KEY)
                getVideoStory(it)
            }
        }

        findViewById<ImageView>(R.id.back_icon).setOnClickListener { onBackPressed() }
    }

    override fun onFail() {
        showToast(this, "Bir şeyler ters gitti. Lütfen daha sonra tekrar deneyin.")
    }

    override fun onPermissionDenied() {
        if (subsDialog?.isShowing != true) subsDialog = showSubscriptionDialog(this)
    }

    /**
     * Forwards the loaded video's URL, id, match id and title, so each successful load opens one
     * detail screen.
     */
    override fun onVideoDataLoaded(matchVideo: MatchVideo) {
        startActivity(
            VideoDetailActivity.newIntent(
                this@VideoActivity,
                matchVideo.videoFullUrl,
                matchVideo.videoId,
                matchVideo.matchId,
                matchVideo.videoTitle,
                null,
                "Videolar"
            )
        )
    }

    override fun fragmentAttached(fragment: Fragment) {
        super.fragmentAttached(fragment)
    }
}
