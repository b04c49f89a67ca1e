package com.weltato.sysabexGollerCepte.utils

import com.google.gson.reflect.TypeToken

/**
 * Remembers, across runs, the matches whose story was watched to its last video, so the story
 * strip can grey them out.
 */
object StoryManager {

    private const val KEY_WATCHED_MATCHES = "storyWatchedMatchIds"

    private fun watchedMatchIds(): ArrayList<String> =
        PrefsEncrypted.getJson(KEY_WATCHED_MATCHES, "[]", object : TypeToken<ArrayList<String>>() {}.type)

    fun saveWatchedMatchId(matchId: String) {
        val ids = watchedMatchIds()
        if (ids.contains(matchId)) return
        ids.add(matchId)
        PrefsEncrypted.putJson(KEY_WATCHED_MATCHES, ids)
    }

    fun isMatchWatched(matchId: String?) = matchId != null && watchedMatchIds().contains(matchId)
}
