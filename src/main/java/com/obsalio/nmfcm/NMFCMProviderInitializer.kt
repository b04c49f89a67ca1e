package com.obsalio.nmfcm

import fcm.provider.component.FcmProviderComponent
import android.content.Context
import androidx.startup.Initializer
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.obsalio.NMInitializer
import com.obsalio.Obsalio

/**
 * Registers the FCM provider with Obsalio at app startup, but only on devices where Google Play
 * services report SUCCESS.
 */
class NMFCMProviderInitializer: Initializer<Any> {
    private fun isGmsAvailable(context: Context?) : Boolean {
        // A null context counts as unavailable.
        context?.let {
            val status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(it)
            if (status != ConnectionResult.SUCCESS) {
                return false
            }
        } ?: return false

        return true
    }

    override fun create(context: Context) {
        createComponent(context)
    }

    /**
     * Runs after NMInitializer, so Obsalio is set up before any provider registers.
     */
    override fun dependencies(): MutableList<Class<out Initializer<*>>> = mutableListOf(NMInitializer::class.java)

    fun createComponent(context: Context) {
        if (isGmsAvailable(context)) {
            Obsalio.registerProviderComponent(FcmProviderComponent(context), FcmRegistrationCallback())
        }
    }
}
