package com.obsalio

import android.app.Activity
import android.os.Bundle

/**
 * Target of a push notification's tap: hands the push to Obsalio and closes, without a window.
 */
internal class ObsalioActivityPushOpen : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getBundleExtra(Obsalio.EXTRA_PUSH_DATA)?.let { Obsalio.onPushOpened(this, it) }
        finish()
    }
}
