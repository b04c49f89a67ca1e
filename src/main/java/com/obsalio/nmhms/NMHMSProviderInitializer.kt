/*
 * Registers NMHMSProvider with Obsalio through androidx.startup, but only when the HMS
 * availability check returns 0. On any other status, or with a null context, nothing is registered
 * and nothing is logged.
 */
package com.obsalio.nmhms

import android.content.Context
import androidx.startup.Initializer
import com.huawei.hms.api.HuaweiApiAvailability
import com.obsalio.NMInitializer
import com.obsalio.Obsalio
import com.obsalio.callbacks.NMProviderRegistrationCallback

class NMHMSProviderInitializer : Initializer<Any> {

    private fun isHmsAvailable(context: Context?) : Boolean {
        // A null context reaches the elvis branch and returns false; a non-null context returns
        // true only for status 0.
        context?.let {
            val status = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(it)
            // 0 means the services are available
            if (status != 0) {
                return false
            }
        } ?: return false

        return true
    }

    override fun create(context: Context) {
        createComponent(context)
    }

    /**
     * Depends on NMInitializer so Obsalio exists before registration.
     */
    override fun dependencies(): MutableList<Class<out Initializer<*>>> = mutableListOf(NMInitializer::class.java)

    fun createComponent(context: Context) {
        if (isHmsAvailable(context)) {
            // Registration failures are only logged with their reason; both success callbacks are
            // empty.
            Obsalio.registerProviderComponent(NMHMSProvider(context), object : NMProviderRegistrationCallback {
                override fun onSuccess() { }
                override fun onSuccessBySwitch() { }
                override fun onFailure(error: String?) {
                    com.obsalio.NMSDKModule.getLogger().i("Obsalio HMS Component was NOT initialized. Reason :: $error")
                }

            })
        }
    }
}
