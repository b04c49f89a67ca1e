/*
 * Sets up the SDK at launch as an androidx.startup initializer, run either automatically or
 * through initializeComponents. create first makes sure WorkManager exists, initializing it with a
 * default configuration if getInstance throws. It then sets up dependency injection with the
 * application context, and only after that registers the lifecycle callbacks and observer it gets
 * from NMSDKModule. That registration runs on the main thread, and is posted there when create
 * runs on another thread. Last, on API 33 and up, it opens the notification permission screen at
 * most once while notifications are off.
 */
package com.obsalio

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import androidx.startup.Initializer
import androidx.work.Configuration
import androidx.work.WorkManager
import kotlin.jvm.JvmStatic

internal class NMInitializer : Initializer<Unit> {

    private fun initLifeCycleObservers() {

        val lifeCycleManager = NMSDKModule.getLifeCycleManager()
        val lifeCycleObserver = NMSDKModule.getLifeCycleObserver()

        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            (NMMainModule.getContext().applicationContext as Application).registerActivityLifecycleCallbacks(
                lifeCycleManager
            )

            // Removing before adding means a repeated run leaves only one registration of the same
            // observer in place.
            ProcessLifecycleOwner.get().lifecycle.removeObserver(lifeCycleObserver)
            ProcessLifecycleOwner.get().lifecycle.addObserver(lifeCycleObserver)
        } else {
            // Lifecycle observers must be registered on the main thread
            Handler(NMMainModule.getContext().mainLooper).post {

                (NMMainModule.getContext().applicationContext as Application).registerActivityLifecycleCallbacks(
                    lifeCycleManager
                )

                ProcessLifecycleOwner.get().lifecycle.addObserver(lifeCycleObserver)
            }
        }

    }

    override fun create(context: Context) {
        try {
            // If getInstance throws, WorkManager has not been set up yet, so the catch initializes
            // it with an empty Configuration.
            WorkManager.getInstance(context)
        } catch (ex: Exception) {

            val configuration = Configuration.Builder()
                .build()

            WorkManager.initialize(context, configuration)
        }

        // Must come before initLifeCycleObservers, which reads the context from NMMainModule and
        // the managers from NMSDKModule.
        NMMainModule.initializeDI(context.applicationContext)
        initLifeCycleObservers()

        // On API 33 and up the user is asked once for notifications when they are not allowed; the
        // screen reports the answer to the server.
        val prefs = context.getSharedPreferences("obsalio", 0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !prefs.getBoolean("permissionAsked", false)
            && !NMPermissionUtil.areNotificationsEnabled(context)) {
            // The flag is saved before the screen starts, so it is never shown again even if the
            // user leaves without answering.
            prefs.edit().putBoolean("permissionAsked", true).apply()
            context.startActivity(Intent(context, ObsalioActivityPushNotificationPermission::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }

    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        // No other initializer has to run before this one.
        return emptyList()
    }

    companion object {
        @JvmStatic
        fun initializeComponents(context: Context) {
            // AppInitializer runs create at most once per process, so repeated calls do nothing
            // further.
            AppInitializer.getInstance(context).initializeComponent(NMInitializer::class.java)
        }
    }
}
