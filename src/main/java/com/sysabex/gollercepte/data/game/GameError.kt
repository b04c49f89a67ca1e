package com.sysabex.gollercepte.data.game

/**
 * An error the game screens show: message and the quiz's errorCode (0 when none), with the texts
 * of the dialog's buttons (defaultText tries again, negativeText leaves).
 */
class GameError(
    val message: String,
    val errorCode: Int = 0,
    val negativeText: String = "Çıkış",
    val defaultText: String = "Tekrar Dene"
)
