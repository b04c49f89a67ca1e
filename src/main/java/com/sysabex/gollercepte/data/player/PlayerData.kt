package com.sysabex.gollercepte.data.player

/**
 * One player's card: the general percentages drawn as bars, the texts behind the three info
 * buttons ("title;text" lines) and the player's numbers per tournament.
 */
data class PlayerData(
    val playerId: String?,
    val playerName: String?,
    val playerNumber: String?,
    val imageUrl: String,
    val generalFirstElevenPercent: Int,
    val generalGoalPercent: Int,
    val generalTimePercent: Int,
    val goalInfo: String?,
    val firstElevenInfo: String?,
    val matchTimeInfo: String?,
    val playerInfoWithTournaments: List<PlayerInfoWithTournaments>?
)
