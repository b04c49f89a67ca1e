/*
 * Hardens a WebView by blocking file and content access, makes destroy run only once through
 * mIsDestroyed, and applies third-party cookie handling each time the view is attached to a
 * window.
 */
package com.evvinix.sspandroidsdk.adunit.common

import android.content.Context
import android.webkit.WebView
import com.evvinix.sspandroidsdk.adunit.util.ViewUtils
import com.evvinix.sspandroidsdk.adunit.util.WebViewUtils

open class BaseWebView(context: Context) : WebView(context) {
    var mIsDestroyed: Boolean = false

    init {
        restrictDeviceContentAccess()
    }

    private fun restrictDeviceContentAccess() {
        settings.allowFileAccess = false
        settings.allowContentAccess = false
        settings.allowFileAccessFromFileURLs = false
        settings.allowUniversalAccessFromFileURLs = false
    }

    override fun destroy() {
        if (mIsDestroyed) {
            return
        }

        // This is set before teardown, so a repeated destroy returns early, as does stopLoading in
        // BaseHtmlWebView.
        mIsDestroyed = true

        ViewUtils.removeFromParent(this)
        this.removeAllViews()

        super.destroy()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        WebViewUtils.manageThirdPartyCookies(this)
    }
}
