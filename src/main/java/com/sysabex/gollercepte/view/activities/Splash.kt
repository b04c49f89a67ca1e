/*
 * Splash screen that runs a chain of asynchronous startup steps before opening the main screens.
 * It first checks the app version. It then reads the advertising id, and either exchanges a stored
 * SessionId for user tokens or signs the user in through the DG login coordinator, falling back to
 * an app-level API token. Every path ends in launchApp, which is called again by each fetch
 * callback and by handlePushData. The boolean flags make each fetch start once and let navigation
 * happen only after both configuration fetches report back. Push and deep-link data read from the
 * launching intent decide which activity opens.
 */
package com.sysabex.gollercepte.view.activities

import admost.sdk.base.AdMost
import admost.sdk.base.AdMostConfiguration
import admost.sdk.listener.AdMostInitListener
import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.app.TaskStackBuilder
import com.weltato.sysabexGollerCepte.AppDataManager
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.LoginSDKActivity
import com.weltato.sysabexGollerCepte.MainActivity
import com.weltato.sysabexGollerCepte.New_NotificationRegisterActivity
import com.weltato.sysabexGollerCepte.Welcome
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementModel
import com.weltato.sysabexGollerCepte.component.BaseActivity
import com.weltato.sysabexGollerCepte.fragment.PushNotificationManager
import com.weltato.sysabexGollerCepte.network.AuthenticationManager
import com.weltato.sysabexGollerCepte.network.UserTokenResponse
import com.weltato.sysabexGollerCepte.network.api.ServiceGenerator
import com.weltato.sysabexGollerCepte.network.authentication.Session
import com.weltato.sysabexGollerCepte.network.services.authentication.BaseResponse
import com.weltato.sysabexGollerCepte.network.services.authentication.Device
import com.weltato.sysabexGollerCepte.network.services.authentication.TransferTokenRequest
import com.weltato.sysabexGollerCepte.network.services.entertainment.EntertainmentService
import com.weltato.sysabexGollerCepte.network.services.versioncheck.VersionCheckResponse
import com.weltato.sysabexGollerCepte.network.services.versioncheck.VersionCheckService
import com.weltato.sysabexGollerCepte.utils.ActivityUtils
import com.weltato.sysabexGollerCepte.utils.Helper
import com.weltato.sysabexGollerCepte.utils.PrefsEncrypted
import com.weltato.sysabexGollerCepte.utils.Validate
import com.sysabex.dssgate.DGLoginCoordinator
import com.sysabex.dssgate.model.exception.DGException
import com.sysabex.dssgate.model.result.DGResultType
import com.sysabex.gollercepte.utils.NotificationUtils
import com.sysabex.resourcemodule.R
import com.sysabex.utils.FirebaseEventHelper
import com.sysabex.utils.IdPoolHelper
import com.sysabex.utils.UserDataHelper
import com.sysabex.utils.sendEvent
import com.sysabex.utils.sendEventToFirebase
import com.sysabex.utils.showAlert
import java.util.ArrayList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Splash : BaseActivity() {
    /**
     * Set to true by the advertisement fetch callback on success and on failure alike; launchApp
     * waits for it before navigating.
     */
    private var isConfigFetchFinished: Boolean = false
    /**
     * Marks that the advertisement fetch has started, so repeated launchApp calls do not request
     * it again.
     */
    private var isConfigFetched: Boolean = false
    /**
     * Set by the analytics config callback; it is the second condition launchApp needs before
     * navigating.
     */
    private var isAnalyticsConfigFetchFinished: Boolean = false
    /**
     * Marks that the analytics config fetch has started, so it runs once per activity instance.
     */
    private var isAnalyticsConfigFetched: Boolean = false
    /**
     * Guards initializeAdmost so it runs once; launchApp never waits for its result.
     */
    private var isAdmostInitialized: Boolean = false
    /**
     * Stays null unless a DG login result reached doLogin; it then holds true or false. launchApp
     * reads it to decide on the login event.
     */
    private var isLoginSucceeded: Boolean? = null
    /**
     * Holds the target built by handlePushData. When the welcome screen was already shown, it is
     * preferred over getMainIntent.
     */
    private var mIntent: Intent? = null

    /**
     * Sends the hard-coded version string, the platform "ANDROID" and the app id to the version
     * check service. A transport failure, an unsuccessful status or an empty body all continue
     * with rideOn, so an unreachable service does not block startup.
     */
    private fun askForceUpdate() {
        val service = GollerCepteBaseApp.getInstance().globals.appId
        val versionCheckService=
                ServiceGenerator.createService(VersionCheckService::class.java)

        val versionCheckResponseCall = versionCheckService.askForceUpdate("8.40.6", "ANDROID", service)

        versionCheckResponseCall.enqueue(object : Callback<VersionCheckResponse> {
            override fun onFailure(call: Call<VersionCheckResponse>, t: Throwable) {
                rideOn()
            }

            override fun onResponse(call: Call<VersionCheckResponse>,
                                    versionCheckResponseResponse: Response<VersionCheckResponse>) {
                if (versionCheckResponseResponse.isSuccessful && versionCheckResponseResponse.body() != null) {
                    // The body is checked for null just above, so the !! here cannot throw.
                    checkVersion(versionCheckResponseResponse.body()!!)
                } else {
                    rideOn()
                }
            }
        })
    }

    /**
     * Picks one of three cases from mobileUpdateInformationType. SOFT_UPDATE offers update or
     * cancel. FORCE_UPDATE offers only the update button. Any other value, including null,
     * continues startup through rideOn.
     */
    private fun checkVersion(versionCheckResponse: VersionCheckResponse) {
        val storeUrl = resources.getString(R.string.store_url, packageName)
        val versionInfoType = versionCheckResponse.mobileUpdateInformationType
        val message = versionCheckResponse.updateMessage

        if (versionInfoType == "SOFT_UPDATE") {
            val mListener = DialogInterface.OnClickListener { _, _ ->
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(storeUrl)
                    startActivity(intent)
                } catch (e: Exception) {
                }

                // The store intent is wrapped in try/catch, so the splash finishes even when no
                // activity can open the store URL.
                finish()
            }

            // Cancelling the soft update dismisses the dialog and resumes the normal startup
            // chain.
            val mListener2 = DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                rideOn()
            }
            // The response can arrive after the activity has begun finishing, so the dialog is
            // only shown while it is still alive.
            if (!isFinishing) {
                showAlert("", message, "Güncelle",
                        "Vazgeç", null, mListener, mListener2, null, false)
            }

        } else if ("FORCE_UPDATE" == versionInfoType) {

            val mListener = DialogInterface.OnClickListener { _, _ ->
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(storeUrl)
                    startActivity(intent)
                } catch (e: Exception) {

                }

                // Force update ends startup here: nothing on this path calls rideOn, so the app
                // closes after the button is pressed.
                finish()
            }

            if (!isFinishing) {
                showAlert("", message, "Tamam",
                        null, null, mListener, null, null, false)
            }

        } else {
            rideOn()
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // This resets the login-shown flag and the deep-link handled flag on each splash start.
        LoginSDKActivity.isLoginShown = false
        AppDataManager.getInstance().pushDataHandled = false
        supportActionBar?.hide()

        AdMostConfiguration.Builder(this, resources.getString(R.string.ADMOST_APP_ID))

        // When offline, only the dialog is shown and its OK button finishes the activity; no part
        // of the startup chain runs.
        if (Helper.isOnline(this)) {
            askForceUpdate()
        } else {
            if (!isFinishing) {
                val alert = AlertDialog.Builder(this)
                alert.setMessage(getString(R.string.connection_not_found) + "\n"
                        + getString(R.string.check_internet_connection_message))
                alert.setPositiveButton(R.string.ok) { _, _ -> finish() }
                alert.create()
                alert.show()
            }
        }
    }

    override fun onFindViews() {

    }

    override fun onFailCreate(isOK: Boolean) {

    }

    /**
     * Both outcomes lead to launchApp. Only a successful token also configures the id pool first.
     */
    private fun getAppToken() {
        AuthenticationManager.getInstance().prepareApiToken(object : AuthenticationManager.LoginCallback {
            override fun onLoginSucceeded(username: String) {
                IdPoolHelper.configureIdPool(this@Splash)
                launchApp()
            }

            // Failure logs the message under GenerateApiToken and then continues startup.
            override fun onLoginFailLed(message: String) {
                val params = Bundle()
                params.putString("error", message)
                this@Splash.sendEventToFirebase(params,"GenerateApiToken")
                launchApp()
            }
        })
    }

    /**
     * Copies the newsDetailTitle and url extras from the launching intent onto a MainActivity
     * intent; absent extras are passed on as null values.
     */
    private fun getMainIntent(): Intent {
        val i = Intent(this, MainActivity::class.java)
        val newsDetailTitle = intent.getStringExtra("newsDetailTitle")
        val url = intent.getStringExtra("url")
        i.putExtra("newsDetailTitle", newsDetailTitle)
        i.putExtra("url", url)
        return i
    }

    @SuppressLint("MissingSuperCall")
    override fun onNewIntent(intent: Intent) {}

    /**
     * Only request code 888 with RESULT_OK and a SUCCESS_LOGIN result goes on to doLogin with the
     * returned token. Every other combination falls back to getAppToken.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 888 && resultCode == Activity.RESULT_OK) {
            val dgResult = DGLoginCoordinator.getDGResult(data!!)
            if (dgResult.dgResultType == DGResultType.SUCCESS_LOGIN) {
                val token = dgResult.loginToken

                AuthenticationManager.getInstance().doLogin(token, object : AuthenticationManager.LoginCallback {
                    override fun onLoginSucceeded(username: String) {
                        isLoginSucceeded = true

                        IdPoolHelper.configureIdPool(this@Splash)

                        // After the push user is changed, a successful change launches at once.
                        // Otherwise launchApp runs only if the session already holds an API token;
                        // if not, getAppToken fetches one before launching.
                        PushNotificationManager.changeObsalioUser(this@Splash, username, false) { success ->
                            if (success) {
                                launchApp()
                            } else {
                                if (AuthenticationManager.getInstance().session.hasApiToken()) {
                                    launchApp()
                                } else {
                                    getAppToken()
                                }
                            }
                        }
                    }

                    override fun onLoginFailLed(message: String) {
                        // A failed login is recorded as false and shown as a toast, then startup
                        // continues with the same token fallback as the push-change failure.
                        isLoginSucceeded = false
                        ActivityUtils.showToast(resources.getString(R.string.login_failed))
                        if (AuthenticationManager.getInstance().session.hasApiToken()) {
                            launchApp()
                        } else {
                            getAppToken()
                        }
                    }
                })
            } else {
                getAppToken()
            }
        } else {
            getAppToken()
        }
    }


    /**
     * Waits for the advertising id callback but ignores its value. A non-empty stored SessionId
     * goes to transferToken; otherwise startHeaderInsertion decides how to sign in.
     */
    private fun rideOn() {
        UserDataHelper.getAdvertisingId(this@Splash) { _ ->
            val token = PrefsEncrypted.getString("SessionId", null)

            if (!Validate.isNullOrEmpty(token)) {
                transferToken(token!!)
            } else {
                startHeaderInsertion()
            }
        }
    }

    private fun startHeaderInsertion() {
        // A session that is already logged in skips the login SDK and goes straight to launchApp.
        if (AuthenticationManager.getInstance().session.isLoggedIn) {
            launchApp()
        } else {
            val gsmLoginCoordinator = DGLoginCoordinator.Builder()
                    .appId(255602)
                    .environment(LoginSDKActivity.LOGIN_SDK_ENV)
                    .build()

            try {
                // Starts the DG login flow from this activity; onActivityResult reads the DG
                // result from the returned intent.
                gsmLoginCoordinator.startForLogin(this@Splash, false, true, false, false)

            } catch (e: DGException) {
                // A DGException is logged with its message, then startup falls back to an app token.
                val params = Bundle()
                params.putString("error", e.message)
                sendEventToFirebase(params,"DGLoginCoordinator")

                e.printStackTrace()
                getAppToken()
            }

        }
    }

    /**
     * Exchanges the stored transfer token for user tokens. Any unsuccessful response, empty body,
     * null data or transport failure falls back to getAppToken.
     */
    private fun transferToken(transferToken: String) {

        val request = TransferTokenRequest()
        request.app_id = GollerCepteBaseApp.getInstance().globals.appId
        request.device = Device()

        request.transfer_token = transferToken

        val call = AuthenticationManager.getInstance().authService.transferToken(request)
        call.enqueue(object : Callback<BaseResponse<UserTokenResponse>> {
            override fun onResponse(call: Call<BaseResponse<UserTokenResponse>>, response: Response<BaseResponse<UserTokenResponse>>) {
                if (response.isSuccessful && response.body() != null && response.body()!!.data != null) {
                    val userTokenResponse = response.body()!!.data
                    val session = AuthenticationManager.getInstance().session
                    session.saveUserToken(userTokenResponse!!.access_token)
                    session.saveRefreshToken(userTokenResponse.refresh_token)
                    session.saveUserName(userTokenResponse.username)

                    // Removing SessionId after the tokens are saved makes the next start skip the
                    // transfer and use the saved session instead.
                    PrefsEncrypted.remove("SessionId")
                    launchApp()

                } else {
                    getAppToken()
                }
            }

            override fun onFailure(call: Call<BaseResponse<UserTokenResponse>>, t: Throwable) {
                getAppToken()
            }

        })

    }

    /**
     * Entered several times: once from a login path, once from each fetch callback, and once from
     * handlePushData. For example, the first call from getAppToken starts both fetches and
     * returns. The advertisement callback then sets its flag and calls again, but returns while
     * analytics is pending. The analytics callback finds both flags true and navigates.
     */
    private fun launchApp() {
        if (!isConfigFetched) {
            isConfigFetched = true
            UserDataHelper.fetchPta()
            prepareAdvertisementIntegration()
        }
        if (!isAnalyticsConfigFetched) {
            isAnalyticsConfigFetched = true
            prepareAnalyticsConfigs()
        }

        if (!isAdmostInitialized) {
            isAdmostInitialized = true
            initializeAdmost()
        }

        if (isConfigFetchFinished && isAnalyticsConfigFetchFinished) {
            if (intent != null) {
                // handlePushData clears hasPushNotification before calling launchApp again, so the
                // second pass does not take this branch.
                if (intent.getBooleanExtra("hasPushNotification", false)) {
                    handlePushData()
                    return
                } else if (!AppDataManager.getInstance().pushDataHandled
                        && intent.data?.scheme != null
                        && intent.data?.toString()?.substringAfterLast("/")?.isNotEmpty() == true) {

                    intent.putExtra("hasPushNotification", true)
                    intent.putExtra("deepKey", intent.data?.toString()?.substringAfterLast("/"))
                    intent.putExtra("url", AppDataManager.getInstance().newsUrl)
                    AppDataManager.getInstance().pushDataHandled = true
                    handlePushData()
                    return
                }
            }

            UserDataHelper.fetchContentText()

            // Only a true result enters the inner block. It marks the session as AUTO_LOGIN and
            // sends the LOGIN event once the analytics config callback fires; false and null do
            // nothing here.
            val isLoggedIn = isLoginSucceeded
            isLoggedIn?.let { logged ->
                val loginStatus: Boolean? = if (logged) logged else null
                loginStatus?.let {
                    AuthenticationManager.getInstance().session.loginType = Session.LoginType.AUTO_LOGIN
                    val resultStatus = if (logged) "Success" else "Failure"
                    UserDataHelper.fetchAnalyticsConfig {
                        this@Splash.sendEvent(FirebaseEventHelper.EventType.LOGIN.apply { label=resultStatus })
                    }
                }
            }

            val builder = TaskStackBuilder.create(this)

            // Returning user: the first time they are not logged in and the extra login flag is
            // unset, MainActivity opens through the task stack without any push target or extras,
            // and the flag is stored. Every later start uses mIntent or getMainIntent.
            if (isWelcomeScreenShown()) {
                if (!PrefsEncrypted.getBoolean("extraLoginScreenIsShown", false) &&
                        !AuthenticationManager.getInstance().session.isLoggedIn) {
                    val mainIntent = Intent(this, MainActivity::class.java)
                    builder.addNextIntent(mainIntent)
                    PrefsEncrypted.putBoolean("extraLoginScreenIsShown", true)
                    builder.startActivities()
                    finish()

                } else {
                    startActivity(if (mIntent != null) mIntent else getMainIntent())
                    finish()
                }
            } else {
                // On the first run the back stack is MainActivity, optionally followed by the
                // notification registration screen, then Welcome on top. welcomeScreenShown is
                // written before the activities start, so this branch runs only once.
                builder.addNextIntent(getMainIntent())

                // Only builds that are not the main app add the notification registration screen,
                // and only until notificationScreenFirstVisit is true.
                if (!GollerCepteBaseApp.getInstance().globals.isMainApp) {
                    // Bildirim ekranı ilk kez açılıyor
                    val isNotificationScreenVisited =
                            PrefsEncrypted.getBoolean("notificationScreenFirstVisit", false)
                    if (!isNotificationScreenVisited) {
                        val notificationIntent = Intent(this, New_NotificationRegisterActivity::class.java)
                        val notificationScreenBundle = Bundle()
                        notificationScreenBundle.putString("eventtype", "team")
                        // teamId from the app globals is stored as a Long under eventId.
                        notificationScreenBundle.putLong("eventId",
                                GollerCepteBaseApp.getInstance().globals.teamId.toLong())
                        notificationScreenBundle.putString("title", "")
                        notificationScreenBundle.putString("from", "push")
                        notificationScreenBundle.putString("comesFrom", "Güncel")
                        notificationScreenBundle.putBoolean("isNewTeam", true)
                        notificationScreenBundle.putBoolean("isWelcome", true)
                        notificationScreenBundle.putBoolean("showSoundSettings", false)
                        notificationIntent.putExtras(notificationScreenBundle)

                        builder.addNextIntent(notificationIntent)
                    }
                }

                builder.addNextIntent(Intent(this, Welcome::class.java))
                PrefsEncrypted.putBoolean("welcomeScreenShown", true)
                builder.addParentStack(MainActivity::class.java)
                builder.startActivities()
                finish()
            }
        }
    }

    /**
     * Reads the push extras and asks NotificationUtils for a target intent. A non-null target is
     * kept in mIntent with deepKey and url defaulting to an empty string.
     */
    private fun handlePushData() {
        if (intent == null) return

        val categoryPush = intent?.getStringExtra("category")
        val idPush = intent?.getStringExtra("id")
        val titlePush = intent?.getStringExtra("title")
        val urlPush = intent?.getStringExtra("url")
        val deepKey = intent?.getStringExtra("deepKey")

        val notificationIntent = NotificationUtils(categoryPush, idPush, urlPush, titlePush, deepKey, this).getIntent()

        // A null intent from NotificationUtils falls through to the normal start.
        if (notificationIntent != null) {
            mIntent = notificationIntent
            mIntent?.putExtra("deepKey", intent.getStringExtra("deepKey") ?: "")
            mIntent?.putExtra("url", intent.getStringExtra("url") ?: "")
        }
        // Clearing the flag before launchApp is what ends the recursion: otherwise launchApp would
        // call handlePushData again on every pass.
        intent.putExtra("hasPushNotification", false)
        launchApp()
    }
    /**
     * Both listener callbacks are empty, so initialization success or failure has no effect on the
     * startup flow.
     */
    private fun initializeAdmost() {
        val admostConfigAppBuilder = AdMostConfiguration.Builder(this, resources.getString(R.string.ADMOST_APP_ID))
        AdMost.getInstance().init(admostConfigAppBuilder.build(), object : AdMostInitListener {
            override fun onInitCompleted() {
            }

            override fun onInitFailed(errorCode: Int) {
            }
        })
    }

    /**
     * Fetches the advertisement key/value pairs and stores them in the AdvertisementManager
     */
    private fun prepareAdvertisementIntegration() {
        // Entries with a null key or value are skipped. Repeated keys keep the last value because
        // they go into a HashMap.
        val entertainmentService = ServiceGenerator.createService(EntertainmentService::class.java)
        val call = entertainmentService.advertisementData
        call.enqueue(object : Callback<ArrayList<AdvertisementModel>> {
            override fun onResponse(call: Call<ArrayList<AdvertisementModel>>, response: Response<ArrayList<AdvertisementModel>>) {
                if (response.isSuccessful) {
                    val advertisementModels = response.body()
                    if (advertisementModels != null) {
                        val productMap = java.util.HashMap<String, String>()
                        for (i in advertisementModels.indices) {
                            if (advertisementModels[i].key != null && advertisementModels[i].value != null) {
                                val key = advertisementModels[i].key
                                val value = advertisementModels[i].value
                                productMap[key] = value
                            }
                        }
                        val advertisementManager = AdvertisementManager.getInstance()
                        advertisementManager.putAllAdvertisementData(productMap)
                    }
                }
                // Marked finished even when the response is unsuccessful or the body is null, so a
                // failed ad config never holds back navigation.
                isConfigFetchFinished = true
                launchApp()
            }

            override fun onFailure(call: Call<ArrayList<AdvertisementModel>>, t: Throwable) {
                isConfigFetchFinished = true
                launchApp()
            }
        })
    }

    /**
     * Navigation waits on this callback, since only it sets isAnalyticsConfigFetchFinished.
     */
    private fun prepareAnalyticsConfigs() {
        UserDataHelper.fetchAnalyticsConfig {
            isAnalyticsConfigFetchFinished = true
            launchApp()
        }
    }

    companion object {
        const val TAG = "SplashActivity"

        /**
         * Stays false until the first-run branch of launchApp writes welcomeScreenShown, just
         * before it starts the Welcome stack.
         */
        fun isWelcomeScreenShown() = PrefsEncrypted.getBoolean("welcomeScreenShown", false)
    }
}
