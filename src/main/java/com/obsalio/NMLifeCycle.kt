/*
 * Two trackers of app visibility that popups depend on. NMLifeCycleManager remembers the resumed
 * activity, and NMLifeCycleObserver flags whether the process is between start and stop. Both
 * change only through their callbacks, so until those fire there is no current activity and
 * isInForeground stays false.
 */
package com.obsalio

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.lang.ref.WeakReference

/**
 * Knows the resumed activity, where popups are shown.
 */
internal class NMLifeCycleManager : Application.ActivityLifecycleCallbacks {
    /**
     * Held weakly so the tracker never keeps a finished activity from being collected.
     */
    private var resumed = WeakReference<Activity>(null)

    val currentActivity: Activity? get() = resumed.get()

    override fun onActivityResumed(activity: Activity) {
        resumed = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        // Only a pause of the tracked activity clears it; a late pause of an earlier activity,
        // arriving after the next one resumed, leaves the new one in place.
        if (resumed.get() === activity) resumed.clear()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}

/**
 * Whether the app process is in the foreground (between ON_START and ON_STOP).
 */
internal class NMLifeCycleObserver : LifecycleEventObserver {
    var isInForeground = false
        private set

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_START) isInForeground = true
        if (event == Lifecycle.Event.ON_STOP) isInForeground = false
    }
}
