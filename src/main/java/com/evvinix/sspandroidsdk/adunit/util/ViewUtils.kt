/*
 * Android view helpers that hide the system bars in sticky immersive mode, hide them again
 * whenever the navigation bar returns, and detach a view from its parent.
 */
package com.evvinix.sspandroidsdk.adunit.util

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Nullable

object ViewUtils {
    fun createHideNavigationListener(view: View): View.OnSystemUiVisibilityChangeListener? {
        return View.OnSystemUiVisibilityChangeListener { visibility ->
            if (visibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION == 0) {
                hideNavigation(view)
            }
        }
    }

    fun hideNavigation(view: View) {
        view.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    fun hideNavigationBar(activity: Activity) {
        activity.window?.let { window ->
            val decorView = window.decorView
            hideNavigation(decorView)

            // The listener keeps the bars hidden after later system UI changes, not just this
            // once.
            decorView.setOnSystemUiVisibilityChangeListener(createHideNavigationListener(decorView))
        }
    }

    fun removeFromParent(@Nullable view: View) {
        if (view.parent == null) {
            return;
        }
        val parent = view.parent
        // A parent that is not a ViewGroup is left as it is.
        if (parent is ViewGroup) {
            parent.removeView(view)
        }
    }
}
