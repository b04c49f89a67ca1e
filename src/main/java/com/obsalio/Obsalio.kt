/*
 * Keeps the SDK's state in one object and drives the push flow. init and registerProviderComponent
 * each try to fetch a token, and a received token is registered with the server. Incoming pushes
 * are parsed from the provider's bundle, whose "_nm" entry is read as JSON into ObsalioPushObject.
 * handlePush then shows either a dialog on the resumed activity or a notification whose tap opens
 * ObsalioActivityPushOpen, which in turn calls onPushOpened. Token work needs both a registered
 * provider and a finished init, and either may come first, because both paths call fetchToken.
 */
package com.obsalio

import android.app.Activity
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.gson.Gson
import com.obsalio.callbacks.NMInAppMessageActionCallbacks
import com.obsalio.callbacks.NMProviderRegistrationCallback
import com.obsalio.callbacks.NMPushActionCallbacks
import com.obsalio.nmfcm.R

/**
 * The push SDK's entry point. Provider initializers register a provider at startup; the app calls
 * init, hands over the provider's pushes and tokens, and sends its user and events.
 */
object Obsalio {
    private const val KEY_PUSH_DATA = "_nm"
    private const val CHANNEL_ID = "obsalio_push"
    /**
     * Carries the whole push bundle from a notification tap to ObsalioActivityPushOpen.
     */
    internal const val EXTRA_PUSH_DATA = "obsalio_push_data"

    private val logger get() = NMSDKModule.getLogger()
    private val sender get() = NMSDKModule.getRequestSender()

    private var component: NMProviderComponent? = null
    private var started = false
    private var senderId: String? = null
    /**
     * Written from init and token callbacks; volatile makes each write visible to any thread that
     * reads it next.
     */
    @Volatile private var token: String? = null
    private var pushActionCallbacks: NMPushActionCallbacks? = null
    private var inAppMessageActionCallbacks: NMInAppMessageActionCallbacks? = null
    private var popupPresentationEnabled = false

    /**
     * Starts the SDK with the app's api key, the sender id HMS tokens are asked for and the app's
     * hooks. From here on the provider's token is fetched and registered with the server.
     */
    fun init(
        apiKey: String,
        senderId: String? = null,
        pushActionCallbacks: NMPushActionCallbacks? = null,
        inAppMessageActionCallbacks: NMInAppMessageActionCallbacks? = null
    ) {
        sender.apiKey = apiKey
        this.senderId = senderId
        this.pushActionCallbacks = pushActionCallbacks
        this.inAppMessageActionCallbacks = inAppMessageActionCallbacks
        // Must be set before the two calls below, since both return early while started is false.
        started = true
        // fetchToken waits for a provider; registerToken sends only if a token already arrived,
        // e.g. one passed to onObsalioNewToken before init.
        fetchToken()
        registerToken()
    }

    /**
     * Makes component the provider of pushes and tokens; one of another provider is replaced
     * (onSuccessBySwitch). Refused before NMInitializer has run.
     */
    fun registerProviderComponent(component: NMProviderComponent, callback: NMProviderRegistrationCallback) {
        if (!NMMainModule.isInitialized()) {
            callback.onFailure("Obsalio is not initialized, NMInitializer has not run.")
            return
        }
        val previous = this.component
        this.component = component
        // The same provider name registered again, e.g. "google" over "google", is a plain
        // success; only a different name counts as a switch.
        if (previous == null || previous.getProvider() == component.getProvider()) callback.onSuccess()
        else callback.onSuccessBySwitch()
        // Fetches the new provider's token; this is skipped while init has not run.
        fetchToken()
    }

    /**
     * False while no provider is registered.
     */
    fun isObsalioRemoteMessage(remoteMessage: Any?): Boolean = component?.isObsalioRemoteMsg(remoteMessage) == true

    /**
     * An Obsalio push becomes a notification, or a popup when it is one, popups are enabled and
     * the app is in front.
     */
    fun onObsalioPushMessageReceived(remoteMessage: Any?) {
        // Without a provider the push is only logged and then dropped.
        val provider = component ?: return logger.i("Push received before a provider was registered.")
        provider.getBundleFromRemoteMsg(remoteMessage) { _, data, error ->
            if (data == null) logger.i("Push could not be read :: $error") else handlePush(data)
        }
    }

    /**
     * A null token is stored too, and registerToken then sends nothing.
     */
    fun onObsalioNewToken(token: String?) {
        this.token = token
        registerToken()
    }

    fun enablePopupPresentation() {
        popupPresentationEnabled = true
    }

    /**
     * Sent whether or not init has run; before it, the api key header goes out empty.
     */
    fun updateUser(user: ObsalioUser) = sender.send(RequestUpdateUser(user))

    fun sendEvent(event: ObsalioEvent) = sender.send(RequestSendEvent(event))

    private fun fetchToken() {
        val provider = component ?: return
        if (!started) return
        // A null senderId is passed on as an empty string.
        provider.getDeviceToken(senderId.orEmpty()) { token, error ->
            if (token != null) onObsalioNewToken(token) else logger.i(error ?: "No push token received.")
        }
    }

    /** Once the server has the token, the app hears of it through onPushRegister. */
    private fun registerToken() {
        // Registration needs a token and a finished init; the provider name is empty if no
        // provider is registered.
        val token = token ?: return
        if (!started) return
        val provider = component?.getProvider().orEmpty()
        // onPushRegister runs on the network callback, and only after a successful answer.
        sender.send(RequestRegisterToken(token, provider)) { _, error ->
            if (error == null) pushActionCallbacks?.onPushRegister(NMMainModule.getContext(), provider, token)
        }
    }

    /**
     * A fresh Gson reads only the "_nm" entry; other bundle keys stay in the bundle handed to the
     * callbacks.
     */
    private fun pushOf(data: Bundle): ObsalioPushObject =
        Gson().fromJson(data.getString(KEY_PUSH_DATA), ObsalioPushObject::class.java)

    private fun handlePush(data: Bundle) {
        val context = NMMainModule.getContext()
        val push = pushOf(data)
        pushActionCallbacks?.onPushReceive(context, data, push)
        val activity = NMSDKModule.getLifeCycleManager().currentActivity
        // A popup needs all four conditions: the push asks for one, enablePopupPresentation has
        // run, the process is in the foreground, and an activity is resumed. If any one fails, a
        // notification is posted instead.
        if (push.popup && popupPresentationEnabled && NMSDKModule.getLifeCycleObserver().isInForeground && activity != null) {
            // The dialog is built on the activity's UI thread, because this method runs inside the
            // provider's parse callback.
            activity.runOnUiThread { showPopup(activity, data, push) }
        } else {
            postNotification(context, data, push)
        }
    }

    private fun postNotification(context: Context, data: Bundle, push: ObsalioPushObject) {
        val manager = NotificationManagerCompat.from(context)
        // This runs for every push; for an existing channel id, Android keeps the channel and only
        // updates its name.
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(context.getString(R.string.obsalio_channel_name)).build()
        )
        // The push id, cut to an int, is both the notification id and the request code, so a
        // repeated id replaces the earlier notification and its intent. For example, pushId
        // 4294967297 becomes 1. Without an id, the low 32 bits of the clock are used.
        val id = push.pushId?.toInt() ?: System.currentTimeMillis().toInt()
        // FLAG_UPDATE_CURRENT makes a reused request code carry the newest bundle; a mutability
        // flag is required from API 31.
        val open = PendingIntent.getActivity(
            context, id, Intent(context, ObsalioActivityPushOpen::class.java).putExtra(EXTRA_PUSH_DATA, data),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val text = push.pushStyle.contentText
        // The title falls back to the app's label; the text fills both the collapsed line and the
        // expanded big-text style.
        manager.notify(id, NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.obsalio_ic_notification)
            .setContentTitle(push.pushStyle.contentTitle ?: context.applicationInfo.loadLabel(context.packageManager))
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setContentIntent(open)
            .setAutoCancel(true)
            .build())
    }

    private fun showPopup(activity: Activity, data: Bundle, push: ObsalioPushObject) {
        val message = ObsalioInAppMessage(push.pushStyle.contentTitle, push.pushStyle.contentText)
        val callbacks = inAppMessageActionCallbacks
        // Open reports to the callbacks and then treats the push as opened; the negative button
        // and a cancel by back or outside touch both report a dismissal.
        AlertDialog.Builder(activity).setTitle(message.title).setMessage(message.text)
            .setPositiveButton(R.string.obsalio_popup_open) { _, _ ->
                callbacks?.onInAppMessageOpen(activity, message)
                onPushOpened(activity, data)
            }
            .setNegativeButton(R.string.obsalio_popup_close) { _, _ -> callbacks?.onInAppMessageDismissed(activity, message) }
            .setOnCancelListener { callbacks?.onInAppMessageDismissed(activity, message) }
            .show()
        // Reported right after show(), before any button can be pressed.
        callbacks?.onInAppMessageShown(activity, message)
    }

    /** The push was opened: the app's onPushOpen decides where to go, else the app is launched. */
    internal fun onPushOpened(context: Context, data: Bundle) {
        // When hooks are set, onPushOpen alone decides what happens; the SDK starts nothing
        // itself.
        val callbacks = pushActionCallbacks
        if (callbacks != null) {
            callbacks.onPushOpen(context, data, pushOf(data))
        } else {
            // NEW_TASK lets the launch start from any context; a package with no launch intent
            // opens nothing.
            context.packageManager.getLaunchIntentForPackage(context.packageName)
                ?.let { context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
        }
    }
}
