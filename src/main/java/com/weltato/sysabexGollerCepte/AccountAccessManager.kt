package com.weltato.sysabexGollerCepte

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

/** Opens the login from the screens that need a signed-in user. */
object AccountAccessManager {

    private fun loginIntent(context: Context) = Intent(context, LoginSDKActivity::class.java)

    /** A plain login: the screen reads the session again when the user comes back. */
    fun startLogin(activity: Activity) {
        activity.startActivity(loginIntent(activity))
    }

    /** The result (RESULT_OK once signed in) comes back to the activity under requestCode. */
    fun startLoginForResult(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(loginIntent(activity), requestCode)
    }

    /** The result (RESULT_OK once signed in) comes back to the fragment under requestCode. */
    fun startLoginForResult(fragment: Fragment, requestCode: Int) {
        fragment.startActivityForResult(loginIntent(fragment.requireContext()), requestCode)
    }

    /** Logs in and then starts the app over from Splash; the caller finishes itself. */
    fun reStartAfterLogin(activity: Activity) {
        activity.startActivity(loginIntent(activity).putExtra(LoginSDKActivity.KEY_RESTART, true))
    }
}
