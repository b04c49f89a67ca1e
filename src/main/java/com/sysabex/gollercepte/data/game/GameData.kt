package com.sysabex.gollercepte.data.game

import com.weltato.sysabexGollerCepte.utils.PrefsEncrypted

/**
 * The player's game settings (sound, vibration), kept in the preferences; ins is the one copy the
 * screens read and change, save() writes it back.
 */
class GameData(var isSound: Boolean = true, var isVibrate: Boolean = true) {

    fun save() = PrefsEncrypted.putJson(KEY, this)

    companion object {
        private const val KEY = "gameData"
        val ins: GameData by lazy { PrefsEncrypted.getJson(KEY, "{}", GameData::class.java) }
    }
}
