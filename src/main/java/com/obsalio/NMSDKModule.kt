/*
 * Creates one logger, activity tracker, foreground observer and request sender on first use and
 * hands out those same instances, so every caller shares their state.
 */
package com.obsalio

/**
 * The SDK's process-wide parts.
 */
internal object NMSDKModule {
    private val logger = ObsalioLogger()
    private val lifeCycleManager = NMLifeCycleManager()
    private val lifeCycleObserver = NMLifeCycleObserver()
    /**
     * Declared after the logger, which the sender reads while it is being constructed.
     */
    private val requestSender = ObsalioRequestSender()

    fun getLogger(): ObsalioLogger = logger

    fun getLifeCycleManager(): NMLifeCycleManager = lifeCycleManager

    fun getLifeCycleObserver(): NMLifeCycleObserver = lifeCycleObserver

    fun getRequestSender(): ObsalioRequestSender = requestSender
}
