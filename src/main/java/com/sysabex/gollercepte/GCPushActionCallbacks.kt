/*
 * Handles Obsalio push callbacks, and only onPushOpen acts. It reads the optional category, id and
 * url from the push's custom JSON and stores the url in AppDataManager with pushDataHandled set to
 * false. It then starts Splash with those values and the push's content text as extras.
 */
package com.sysabex.gollercepte

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.gson.JsonObject
import com.obsalio.ObsalioCarouselObject
import com.obsalio.ObsalioPushObject
import com.obsalio.callbacks.NMPushActionCallbacks
import com.weltato.sysabexGollerCepte.AppDataManager
import com.sysabex.gollercepte.view.activities.Splash

class GCPushActionCallbacks : NMPushActionCallbacks {
    override fun onPushButtonClicked(
        context: Context?,
        bundle: Bundle?,
        push: ObsalioPushObject?
    ) {

    }

    override fun onPushDismiss(context: Context?, bundle: Bundle?, push: ObsalioPushObject?) {

    }

    override fun onPushReceive(context: Context?, bundle: Bundle?, push: ObsalioPushObject?) {

    }

    override fun onCarouselObjectSelected(
        context: Context?,
        bundle: Bundle?,
        push: ObsalioPushObject?,
        index: Int,
        carouselObject: ObsalioCarouselObject?
    ) {

    }

    override fun onPushRegister(context: Context?, provider: String?, token: String?) {

    }

    override fun onPushOpen(context: Context?, bundle: Bundle, obsalioPushObject: ObsalioPushObject?) {
        // Building the intent needs both the push and a context, so if either is null the call
        // returns without doing anything.
        if (obsalioPushObject == null) {
            return
        }

        if (context == null) return

        val customJson: JsonObject = obsalioPushObject.customJson
        val titleTxt = obsalioPushObject.pushStyle.contentText

        // Each key is optional. An absent key gives a null extra, so Splash can receive category =
        // null while hasPushNotification is still true.
        val category = if (customJson.get("category") != null) customJson.get("category").asString else null
        val id = if (customJson.get("id") != null) customJson.get("id").asString else null
        val newsUrl = if (customJson.get("url") != null) customJson.get("url").asString else null
        AppDataManager.getInstance().newsUrl=newsUrl
        AppDataManager.getInstance().pushDataHandled = false

        // The intent is started from the application context. Android requires
        // FLAG_ACTIVITY_NEW_TASK when an activity is started from outside an activity. CLEAR_TOP
        // together with SINGLE_TOP delivers the intent to a Splash that already exists in the
        // task, after clearing the activities above it, instead of stacking a new Splash.
        val mIntent = Intent(context.applicationContext, Splash::class.java)
        mIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_NEW_TASK
        mIntent.putExtra("hasPushNotification", true)
        mIntent.putExtra("category", category)
        mIntent.putExtra("id", id)
        mIntent.putExtra("title", titleTxt)
        mIntent.putExtra("url", newsUrl)
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.applicationContext.startActivity(mIntent)
    }
}
