package com.sysabex.gollercepte.data.player

/** A player's numbers in one tournament, the entries of the card's tournament picker. */
data class PlayerInfoWithTournaments(val tournamentName: String?, val matchCount: Int?, val goalCount: Int?)
