package com.obsalio.callbacks

/**
 * Outcome of Obsalio.registerProviderComponent: first provider, a provider replacing another, or
 * refused.
 */
interface NMProviderRegistrationCallback {
    fun onSuccess()
    fun onSuccessBySwitch()
    fun onFailure(error: String?)
}
