/*
 * Handles Google Play services' SMS broadcast and passes either the consent intent or a failure to
 * the listener set on SmsBroadcastReceiver.
 */
package com.sysabex.gollercepte.receiver

import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

/** The SMS User Consent broadcast of Google Play services: a success carries the consent intent. */
class GmsSmsBroadcastReceiver : SmsBroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // Broadcasts with any other action are ignored, and no listener method is called.
        if (intent?.action != SmsRetriever.SMS_RETRIEVED_ACTION) return
        val extras = intent.extras
        // A missing extra, or one that is not a Status, gives null, and null ends in onFailure.
        val status = extras?.get(SmsRetriever.EXTRA_STATUS) as? Status
        if (status?.statusCode == CommonStatusCodes.SUCCESS)
            // The extras cannot be null here, because the status was just read from them as
            // non-null.
            listener?.onGmsSuccess(extras!!.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT))
        else
            listener?.onFailure()
    }
}
