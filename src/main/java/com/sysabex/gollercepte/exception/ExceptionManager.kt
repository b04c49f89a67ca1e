package com.sysabex.gollercepte.exception

import timber.log.Timber

object ExceptionManager {
    /** Reports a handled exception to the log. */
    @JvmStatic
    fun logException(throwable: Throwable?) {
        Timber.e(throwable)
    }
}
