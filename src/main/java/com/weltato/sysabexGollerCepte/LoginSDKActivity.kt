package com.weltato.sysabexGollerCepte

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.sysabex.dssgate.DGEnvironment
import com.sysabex.dssgate.DGLoginCoordinator
import com.sysabex.dssgate.model.exception.DGException
import com.sysabex.dssgate.model.result.DGResultType
import com.sysabex.gollercepte.view.activities.Splash
import com.weltato.sysabexGollerCepte.component.BaseActivity
import com.weltato.sysabexGollerCepte.fragment.PushNotificationManager
import com.weltato.sysabexGollerCepte.network.AuthenticationManager
import com.weltato.sysabexGollerCepte.utils.ActivityUtils
import com.weltato.sysabexGollerCepte.utils.Logger

/**
 * Signs the user in through the login SDK and trades its token for the app's session. Answers
 * RESULT_OK once signed in, RESULT_CANCELED otherwise. Started with KEY_RESTART it starts the app
 * over from Splash when it ends, whatever the outcome, since its caller has closed itself.
 */
class LoginSDKActivity : BaseActivity() {

    companion object {
        const val KEY_RESTART = "restartAfterLogin"
        val LOGIN_SDK_ENV = DGEnvironment.PROD
        const val APP_ID = 255602

        /** Set once the login prompt has been offered in this run; Splash clears it. */
        var isLoginShown = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        try {
            DGLoginCoordinator.Builder().appId(APP_ID).environment(LOGIN_SDK_ENV).build()
                .startForLogin(this, false, true, false, false)
        } catch (e: DGException) {
            Logger.e(e)
            end(false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != DGLoginCoordinator.REQUEST_CODE) return
        val result = data?.let { DGLoginCoordinator.getDGResult(it) }
        if (resultCode != Activity.RESULT_OK || result?.dgResultType != DGResultType.SUCCESS_LOGIN) {
            end(false)
            return
        }
        showProgress()
        AuthenticationManager.getInstance().doLogin(result.loginToken, object : AuthenticationManager.LoginCallback {
            override fun onLoginSucceeded(username: String) {
                runOnUiThread {
                    PushNotificationManager.changeObsalioUser(this@LoginSDKActivity, username, false) { runOnUiThread { end(true) } }
                }
            }

            override fun onLoginFailLed(message: String) {
                runOnUiThread {
                    ActivityUtils.showToast(getString(R.string.login_failed))
                    end(false)
                }
            }
        })
    }

    private fun end(loggedIn: Boolean) {
        dismissProgress()
        setResult(if (loggedIn) Activity.RESULT_OK else Activity.RESULT_CANCELED)
        if (intent.getBooleanExtra(KEY_RESTART, false))
            startActivity(Intent(this, Splash::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }
}
