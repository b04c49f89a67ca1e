package com.obsalio

import android.content.Context

/**
 * Holds the application context, set by NMInitializer before anything else of the SDK runs.
 */
internal object NMMainModule {
    private lateinit var context: Context

    fun initializeDI(context: Context) {
        this.context = context
    }

    fun getContext(): Context = context

    fun isInitialized(): Boolean = ::context.isInitialized
}
