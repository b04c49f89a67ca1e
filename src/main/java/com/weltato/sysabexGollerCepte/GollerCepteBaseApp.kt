/*
 * Starts the app's shared services in a fixed order and keeps a static handle to itself for code
 * that has no Context. It also counts created-but-not-destroyed activities through lifecycle
 * callbacks. The globals object is built first in onCreate because the Obsalio setup and the lazy
 * analytics tracker both read from it.
 */
package com.weltato.sysabexGollerCepte

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.provider.Settings
import com.obsalio.Obsalio
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import com.squareup.picasso.Picasso
import com.sysabex.gollercepte.GCInAppMessageActionCallbacks
import com.sysabex.gollercepte.GCPushActionCallbacks
import com.sysabex.gollercepte.logging.GCTree
import com.sysabex.utils.SspManager
import com.weltato.sysabexGollerCepte.utils.GCGlobals
import com.weltato.sysabexGollerCepte.utils.GCGlobalsBase

/**
 * The application: holds the app's globals, the shared Picasso and the count of live activities.
 */
open class GollerCepteBaseApp : Application() {

    /**
     * Assigned in onCreate, so reading it earlier, for example through defaultTracker, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var globals: GCGlobalsBase

    val picasso: Picasso by lazy { Picasso.Builder(this).build() }

    /** The analytics tracker of the app. */
    val defaultTracker: Tracker by lazy { GoogleAnalytics.getInstance(this).newTracker(globals.appId) }

    /** The device's ANDROID_ID. */
    val deviceId: String?
        get() = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

    /**
     * Raised in onActivityCreated and lowered in onActivityDestroyed. Both run on the main thread,
     * so the count is not raced.
     */
    private var liveActivities = 0

    /** True while another activity is alive besides the calling one (created, not destroyed). */
    fun isActivityAlive() = liveActivities > 1

    override fun onCreate() {
        super.onCreate()
        // Set before anything else so that code started below can already reach getInstance and
        // getContext.
        instance = this
        globals = GCGlobals(this)
        // The static base instance gets the same object, so code that reads GCGlobalsBase.instance
        // sees these globals.
        GCGlobalsBase.instance = globals
        GCTree.init(this)
        Obsalio.init(globals.obsalioSdkKey ?: "", globals.huaweiAppId, GCPushActionCallbacks(), GCInAppMessageActionCallbacks())
        SspManager.instance.init(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                liveActivities++
            }

            override fun onActivityDestroyed(activity: Activity) {
                liveActivities--
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    companion object {
        private lateinit var instance: GollerCepteBaseApp

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun getContext(): Context = instance.applicationContext
    }
}
