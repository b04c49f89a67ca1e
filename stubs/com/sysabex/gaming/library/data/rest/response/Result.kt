/*
 * Stand-in for the quiz library com.sysabex.gaming.library (not served by any registry).
 */
package com.sysabex.gaming.library.data.rest.response

import com.sysabex.gaming.library.common.exceptions.QuizException

sealed class Result<out T> {
    class Success<out T>(val response: T) : Result<T>()
    class Error(val exception: QuizException) : Result<Nothing>()
}
