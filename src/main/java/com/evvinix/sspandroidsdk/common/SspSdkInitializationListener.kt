/*
 * Callback that tells the caller whether SDK setup succeeded or failed, with a message on failure.
 */
package com.evvinix.sspandroidsdk.common

interface SspSdkInitializationListener {
    fun onInitializationSuccess()
    fun onInitializationFailure(message: String)
}
