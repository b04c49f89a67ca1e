package com.evvinix.sspandroidsdk.adunit.util

import android.webkit.CookieManager
import android.webkit.WebView

object WebViewUtils {
    // Ad creatives rely on third-party cookies, which WebViews block by default.
    fun manageThirdPartyCookies(webView: WebView) {
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
    }
}
