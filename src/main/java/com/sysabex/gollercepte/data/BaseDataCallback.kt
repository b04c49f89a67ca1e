/*
 * Receives repository results: only onDataLoad is required, failures default to Timber logging,
 * messages to nothing.
 */
package com.sysabex.gollercepte.data

import com.sysabex.gollercepte.exception.BaseException

import timber.log.Timber

fun interface BaseDataCallback<T> {
    fun onDataLoad(data: T)
    fun onFail(throwable: BaseException?) {
        Timber.e(throwable)
    }

    fun onMessage(message: String?) {

    }
}
