package com.weltato.sysabexGollerCepte.network.services.video

import java.io.Serializable

/** One match in the story strip: its teams, cover image and the videos played in turn. */
data class StoryVideoRow(
    val matchId: String?,
    val homeTeamShortName: String?,
    val awayTeamShortName: String?,
    val imageUrl: String?,
    val matchVideoList: List<MatchVideo>?
) : Serializable
