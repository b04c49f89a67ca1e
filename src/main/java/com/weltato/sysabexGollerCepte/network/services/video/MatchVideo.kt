package com.weltato.sysabexGollerCepte.network.services.video

import java.io.Serializable

/**
 * A video of the app's own. videoFullUrl, the stream to play, comes only with the play-url reply.
 */
data class MatchVideo(
    val matchId: String?,
    val viewCount: Int?,
    override val videoId: String?,
    override val videoTitle: String?,
    override val imageUrl: String?,
    val videoFullUrl: String?,
    val homeTeamShortName: String?,
    val awayTeamShortName: String?
) : VideoItem, Serializable
