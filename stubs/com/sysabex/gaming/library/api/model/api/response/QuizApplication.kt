/*
 * Stand-in for the quiz library com.sysabex.gaming.library (not served by any registry): one
 * quiz on offer and its game.
 */
package com.sysabex.gaming.library.api.model.api.response

import com.sysabex.gaming.library.api.model.ws.response.Game

class QuizApplication(val id: Int, val game: Game?)
