/*
 * Stand-in for the quiz library com.sysabex.gaming.library (not served by any registry): what the
 * quiz reports to the app, on the quiz's own thread.
 */
package com.sysabex.gaming.library.domain

import com.sysabex.gaming.library.common.exceptions.QuizException
import com.sysabex.gaming.library.data.ws.status.ConnectionStatus

interface QuizStateListener {
    fun onConnectionChanged(connectionStatus: ConnectionStatus) {}

    /** An error of a quiz call, whose callback then does not run; true when handled. */
    fun onError(exception: QuizException): Boolean = false
}
