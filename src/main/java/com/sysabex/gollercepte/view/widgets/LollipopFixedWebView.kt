package com.sysabex.gollercepte.view.widgets

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebView

/**
 * A WebView that can be inflated on Android 5.0-5.1, where WebView crashes with an AppCompat
 * context; there it gets a plain configuration context instead.
 */
class LollipopFixedWebView(context: Context, attrs: AttributeSet?) : WebView(fixedContext(context), attrs) {

    private companion object {
        fun fixedContext(context: Context): Context =
            if (Build.VERSION.SDK_INT in 21..22) context.createConfigurationContext(Configuration()) else context
    }
}
