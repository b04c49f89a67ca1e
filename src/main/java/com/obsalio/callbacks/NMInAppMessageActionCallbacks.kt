package com.obsalio.callbacks

import android.content.Context
import com.obsalio.ObsalioInAppMessage

/**
 * The app's hooks on popups, the pushes shown in-app once Obsalio.enablePopupPresentation ran.
 */
interface NMInAppMessageActionCallbacks {
    fun onInAppMessageShown(context: Context?, inAppMessage: ObsalioInAppMessage?)
    fun onInAppMessageOpen(context: Context?, inAppMessage: ObsalioInAppMessage?)
    fun onInAppMessageDismissed(context: Context?, inAppMessage: ObsalioInAppMessage?)
}
