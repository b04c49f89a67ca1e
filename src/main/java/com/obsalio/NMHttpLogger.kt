/*
 * Sends OkHttp logging interceptor messages to the SDK logger at info level, and reports whether
 * that logger has logging enabled.
 */
package com.obsalio

import okhttp3.logging.HttpLoggingInterceptor

@Suppress("kotlin:S106")
internal class NMHttpLogger : HttpLoggingInterceptor.Logger {

    private val logger:ObsalioLogger = NMSDKModule.getLogger()

    override fun log(message: String) {
        logger.i(message)
    }

    fun isLoggingEnabled(): Boolean {
        return logger.loggingEnabled()
    }
}
