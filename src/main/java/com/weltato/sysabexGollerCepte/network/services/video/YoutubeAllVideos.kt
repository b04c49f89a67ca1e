package com.weltato.sysabexGollerCepte.network.services.video

/** A category of Youtube videos; its pages are numbered from 0, the app's own from 1. */
class YoutubeAllVideos(private val youtubeVideos: List<YoutubeVideoItem>?) : VideoAll(null, null, null, null) {
    override val videoList: List<VideoItem>?
        get() = youtubeVideos
}
