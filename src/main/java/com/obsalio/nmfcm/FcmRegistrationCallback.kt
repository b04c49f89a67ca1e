/*
 * Handles the FCM provider's registration outcome: both success callbacks do nothing, and a
 * failure is only logged with its reason.
 */
package com.obsalio.nmfcm

import com.obsalio.callbacks.NMProviderRegistrationCallback

class FcmRegistrationCallback: NMProviderRegistrationCallback {
    override fun onSuccess() { }
    override fun onSuccessBySwitch() { }
    override fun onFailure(error: String?) {
        com.obsalio.NMSDKModule.getLogger().i("Obsalio FCM Component was NOT initialized. Reason :: $error")
    }
}
