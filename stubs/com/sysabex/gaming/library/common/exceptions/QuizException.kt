/*
 * Stand-in for the quiz library com.sysabex.gaming.library (not served by any registry).
 * errorCode: the server's code (2 time is up, 3 game limit reached, 4 no game to end, 5 game
 * running on another device), 408 when the server does not answer in time, else the HTTP status.
 */
package com.sysabex.gaming.library.common.exceptions

class QuizException(val errorCode: Int, val exception: Exception) : Exception(exception.message, exception)
