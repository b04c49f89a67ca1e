package com.sysabex.utils

/**
 * How a challenge game can go on after a wrong answer: with a life of the game, with one of the
 * player's profile, or only after buying lives.
 */
enum class GameUserCase { CAN_CONT_WITH_EXTRA, CAN_CONT_WITH_PROFILE, NEED_PAYMENT }
