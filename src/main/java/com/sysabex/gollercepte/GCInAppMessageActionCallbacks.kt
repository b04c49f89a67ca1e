/*
 * Implements Obsalio's in-app message callbacks with empty bodies, so dismissed, opened and shown
 * events lead to no action in the app.
 */
package com.sysabex.gollercepte

import android.content.Context
import com.obsalio.ObsalioInAppMessage
import com.obsalio.callbacks.NMInAppMessageActionCallbacks

class GCInAppMessageActionCallbacks: NMInAppMessageActionCallbacks {
    override fun onInAppMessageDismissed(context: Context?, inAppMessage: ObsalioInAppMessage?) {

    }

    override fun onInAppMessageOpen(context: Context?, inAppMessage: ObsalioInAppMessage?) {

    }

    override fun onInAppMessageShown(context: Context?, inAppMessage: ObsalioInAppMessage?) {

    }

}
