/*
 * Holds one Youtube video's id, title and image as a VideoItem card.
 */
package com.weltato.sysabexGollerCepte.network.services.video

data class YoutubeVideoItem(
    override val videoId: String?,
    override val videoTitle: String?,
    override val imageUrl: String?
) : VideoItem
