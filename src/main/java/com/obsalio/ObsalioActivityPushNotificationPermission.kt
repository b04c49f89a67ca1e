/*
 * Asks for the notification permission from a short-lived activity and reports the answer through
 * ObsalioRequestSender, calling sendPermissionGranted or sendPermissionDenied with 1 and then
 * finishing. onCreate either shows the system dialog or, when the system says a rationale is due,
 * opens the app's notification settings screen. The dialog path reports its result in
 * onRequestPermissionsResult. The settings path reports from onResume after the user returns:
 * counter skips the first resume, and the current notification state is then read.
 */
package com.obsalio

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

@RequiresApi(Build.VERSION_CODES.TIRAMISU)
internal class ObsalioActivityPushNotificationPermission : AppCompatActivity(),
    ActivityCompat.OnRequestPermissionsResultCallback {

    private val PUSH_NOTIFICATION_PERMISSION = android.Manifest.permission.POST_NOTIFICATIONS

    private val PERMISSION_REQUEST_CODE = 1

    private var requestSender: ObsalioRequestSender = NMSDKModule.getRequestSender()

    private fun requestNotificationPermissions() {
        val permissions = arrayListOf<String>()
        permissions.add(PUSH_NOTIFICATION_PERMISSION)

        // This is true after the user has already denied once, so the user is sent to settings
        // rather than shown the dialog again.
        if (shouldShowRequestPermissionRationale(PUSH_NOTIFICATION_PERMISSION)) {

            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)

            startActivity(intent)
            // Tells onResume to wait for the return from settings.
            isSettingsVisited = true

        } else {
            ActivityCompat.requestPermissions(
                this, permissions.toTypedArray(), PERMISSION_REQUEST_CODE
            )
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestNotificationPermissions()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)


        when (requestCode) {
            PERMISSION_REQUEST_CODE -> {
                // An empty result array, as when the request is interrupted, is reported as a
                // denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestSender.sendPermissionGranted(1)
                }else{
                    requestSender.sendPermissionDenied(1)
                }
                finish()
            }
            else -> {
                // Results for other request codes report nothing and only close the screen.
                finish()
            }
        }
    }

    private var isSettingsVisited = false

    var counter = 0
    override fun onResume() {
        super.onResume()
        // Only the settings path sets the flag, so after a system dialog this does nothing.
        // Example: the first resume raises counter to 1 and returns, and the resume after coming
        // back from settings sends the result.
        if (isSettingsVisited) {
            // The first resume happens before the settings screen is shown
            if (counter == 0) {
                counter++
                return
            }

            isSettingsVisited = false
            counter = 0

            if (NMPermissionUtil.areNotificationsEnabled(this)) {
                requestSender.sendPermissionGranted(1)
            } else {
                requestSender.sendPermissionDenied(1)
            }

            finish()
        }
    }
}
