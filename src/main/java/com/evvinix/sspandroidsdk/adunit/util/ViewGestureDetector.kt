package com.evvinix.sspandroidsdk.adunit.util

import android.content.Context
import android.view.GestureDetector

// Gesture detector fed with every touch on an ad WebView.
class ViewGestureDetector(context: Context) : GestureDetector(context, SimpleOnGestureListener())
