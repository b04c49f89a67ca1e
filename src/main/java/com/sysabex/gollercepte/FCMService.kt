/*
 * Passes every incoming Firebase push and refreshed token to Obsalio. A message that Obsalio does
 * not recognise first has "at" set to 3 inside the "act" object of its "_nm" JSON, and that JSON
 * is written back into the message data.
 */
package com.sysabex.gollercepte

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.obsalio.Obsalio
import org.json.JSONObject

class FCMService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        try {
            if (Obsalio.isObsalioRemoteMessage(remoteMessage)) {
                Obsalio.onObsalioPushMessageReceived(remoteMessage)
            } else {
                // Rewrites the payload's action type to 3 before handing it on
                val jsonObject = JSONObject(remoteMessage.data["_nm"] as String)
                val updated = jsonObject.put(
                    "act",
                    (JSONObject(remoteMessage.data["_nm"] as String).get("act") as JSONObject)
                        .put("at", 3)
                ).toString()
                remoteMessage.data.put("_nm", updated)
                Obsalio.onObsalioPushMessageReceived(remoteMessage)
            }

        } catch (e: Exception) {
            // If "_nm" is missing, is not JSON or has no "act" object, the rewrite throws, so the
            // message is only logged here and never reaches Obsalio.
            e.printStackTrace()
        }

    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Obsalio needs every refreshed token.
        Obsalio.onObsalioNewToken(token)
    }
}
