/*
 * Configures a WebView for ad HTML: no scrollbars or zoom, JavaScript on, and a touch listener
 * that passes every event to a gesture detector but swallows drags. HTML arrives through
 * loadHtmlResponse, while loadUrl passes on only javascript: URLs.
 */
package com.evvinix.sspandroidsdk.adunit.common

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import com.evvinix.sspandroidsdk.adunit.util.ViewGestureDetector

@SuppressLint("SetJavaScriptEnabled")
class BaseHtmlWebView(context: Context) : BaseWebView(context) {
    private val mViewGestureDetector: ViewGestureDetector = ViewGestureDetector(context)

    init {
        disableScrollAndZoom()

        settings.javaScriptEnabled = true

        initView()
    }

    private fun disableScrollAndZoom() {
        isHorizontalScrollBarEnabled = false
        isVerticalScrollBarEnabled = false
        settings.setSupportZoom(false)
    }


    private fun initView() {
        initializeOnTouchListener()
    }

    private fun initializeOnTouchListener() {
        // Returning true for ACTION_MOVE consumes drags so the page cannot scroll; every other
        // event returns false, so the WebView still receives taps.
        setOnTouchListener { _: View?, motionEvent: MotionEvent ->
            mViewGestureDetector.onTouchEvent(motionEvent)
            if (motionEvent.action == MotionEvent.ACTION_MOVE) return@setOnTouchListener true
            false
        }
    }


    fun loadHtmlResponse(htmlResponse: String) {
        loadDataWithBaseURL(null, htmlResponse, "text/html", "utf-8", null)
    }

    /**
     * Any URL without the javascript: prefix is ignored without loading.
     */
    override fun loadUrl(url: String) {
        if (url.startsWith("javascript:")) {
            super.loadUrl(url)
        }
    }

    override fun stopLoading() {
        if (mIsDestroyed) {
            return
        }

        settings.javaScriptEnabled = false

        super.stopLoading()
    }

}
