package com.weltato.sysabexGollerCepte.network.services.video

/**
 * A video category with one page of its videos; isNextPage tells whether more pages follow.
 * The list is read through videoList: Gson needs a concrete element type, so each kind keeps
 * its videos in a field of its own ("videos" here, "youtubeVideos" in YoutubeAllVideos).
 */
open class VideoAll(
    val categoryKey: String?,
    val categoryName: String?,
    private val videos: List<MatchVideo>?,
    val isNextPage: Boolean?
) {
    open val videoList: List<VideoItem>?
        get() = videos
}
