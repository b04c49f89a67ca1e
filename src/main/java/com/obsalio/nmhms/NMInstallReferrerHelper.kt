/*
 * Queries AppGallery's content provider for this package's referrer and reports through result.
 * The url and click time are passed on when they differ from those tracked before. A repeat, a
 * missing row or a failed query each give an error text instead, and none of these throws to the
 * caller.
 */
package com.obsalio.nmhms

import android.content.Context
import android.net.Uri
import com.obsalio.InstallReferrerResult

/**
 * Reads the install referrer AppGallery keeps for this package (referrer url, click time).
 */
internal object NMInstallReferrerHelper {
    private val REFERRER_URI = Uri.parse("content://com.huawei.appmarket.commondata/item/5")

    /**
     * A referrer equal to the one tracked before (preUrl, preClickTime) is not reported again.
     */
    fun trackInstallReferrer(context: Context, preUrl: String?, preClickTime: String?, result: InstallReferrerResult) {
        try {
            // The package name is the selection argument; a null cursor, no first row, or fewer
            // than two columns falls through to "not available".
            context.contentResolver.query(REFERRER_URI, null, null, arrayOf(context.packageName), null)?.use {
                if (it.moveToFirst() && it.columnCount > 1) {
                    val url = it.getString(0)
                    val clickTime = it.getString(1)
                    if (url == preUrl && clickTime == preClickTime) {
                        result.onInstallReferrerReceived(null, null, "Install referrer was already tracked.")
                    } else {
                        result.onInstallReferrerReceived(url, clickTime, null)
                    }
                    // Returning here skips the "not available" report below, and use still closes
                    // the cursor.
                    return
                }
            }
            result.onInstallReferrerReceived(null, null, "Install referrer is not available.")
        } catch (e: Exception) {
            // Any exception, e.g. a SecurityException from the provider, becomes an error text
            // instead of reaching the caller.
            result.onInstallReferrerReceived(null, null, "Install referrer cannot be read. Reason :: ${e.message}")
        }
    }
}
