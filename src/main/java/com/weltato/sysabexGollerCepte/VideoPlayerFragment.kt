/*
 * Plays one video in a VideoView from a URL passed in the fragment arguments. newInstance stores
 * the URL and match id under the same keys that onCreate reads back. onViewCreated then sets the
 * URI and starts playback once the layout is inflated. If the URL argument is missing, the view is
 * shown without any video being loaded.
 */
package com.weltato.sysabexGollerCepte

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView

import androidx.fragment.app.Fragment

import kotlin.jvm.JvmStatic

class VideoPlayerFragment : Fragment() {

    var videoFullUrl: String? = null
    var matchId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Arguments may be absent when the fragment is created without newInstance; both
            // fields then stay null.
            videoFullUrl = it.getString("video_full_url")
            matchId = it.getString("match_id")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_video_player, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs only when a URL was supplied; the VideoView is looked up twice, once to set the URI
        // and once to start playback.
        videoFullUrl?.let {
            requireView().findViewById<VideoView>(R.id.videoView).setVideoURI(Uri.parse(it))
            requireView().findViewById<VideoView>(R.id.videoView).start()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(videoUrl: String, matchId: String): VideoPlayerFragment {
            val fragment = VideoPlayerFragment()
            val args = Bundle()
            args.putString("video_full_url", videoUrl)
            args.putString("match_id", matchId)
            fragment.arguments = args
            return fragment
        }
    }
}
