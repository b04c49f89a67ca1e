package com.obsalio

import android.content.Context
import androidx.core.app.NotificationManagerCompat

internal object NMPermissionUtil {
    /** False when the user turned the app's notifications off or, on API 33+, never granted them. */
    fun areNotificationsEnabled(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()
}
