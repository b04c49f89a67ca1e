/*
 * Builds and sends Firebase Analytics events with a common set of parameters. Every sender fills a
 * Bundle with event-specific keys and passes it to sendEventToFirebase. That function sets the
 * user id and appends device, session, ad-config, Wi-Fi and user-analytics values through
 * addDefaultParameters before logging. Boolean facts are stored as the strings "True" or "False".
 */
package com.sysabex.utils

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Bundle

import com.android.billingclient.api.Purchase
import com.google.firebase.analytics.FirebaseAnalytics
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.network.AuthenticationManager
import com.weltato.sysabexGollerCepte.utils.DeviceUtils
import com.sysabex.gollercepte.viewmodel.PurchaseViewModel

import timber.log.Timber

/**
 * Mutates the given bundle in place and returns that same instance. Each analytics key is added
 * only when its value is non-null, so absent values are missing from the bundle rather than stored
 * as null.
 */
fun Context.addDefaultParameters(bundle: Bundle): Bundle {
    val deviceUtils = DeviceUtils.getInstance(this)
    val userAnalyticsKeys = UserDataHelper.getUserAnalyticsKeys()
    userAnalyticsKeys?.let {
        it.isSysabex?.let { isSysabex ->
            bundle.putString("isSysabex",isSysabex)
        }
        it.userPackage?.let { userPackage ->
            bundle.putString("userPackage",userPackage)
        }
        it.paymentMethod?.let { paymentMethod ->
            bundle.putString("paymentMethod",paymentMethod)
        }
        it.gsmOperatorType?.let { operatorType->
            bundle.putString("gsmOperatorType",operatorType)

        }
    }
    var isWifi = checkWifiConnected()
    bundle.putString("isWifi",isWifi)
    val hasAdConfig = AdvertisementManager.getInstance().hasAdConfig()
    val adConfig = if (hasAdConfig) "True" else "False"
    bundle.putString("hasAdConfig", adConfig)
    val loginStatus = if (AuthenticationManager.getInstance().session.isLoggedIn) "True" else "False"
    bundle.putString("loginStatus", loginStatus)
    bundle.putString("deviceId", GollerCepteBaseApp.getInstance().deviceId)
    bundle.putString("deviceModel", deviceUtils.deviceName)
    // The user alias is stored under "userId", and only when an alias exists.
    bundle.putUserAlias()
    return bundle
}

fun Context.checkWifiConnected(): String {

    val isWifiOnAndConnected = checkWifiOnAndConnected()
    return if (isWifiOnAndConnected)
        "True"
    else
        "False"
}

fun Context.checkWifiOnAndConnected(): Boolean {

    // Asks the application context for the service, so the result does not depend on which Context
    // the extension is called on.
    val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    return if (wifiManager.isWifiEnabled) {
        // Wi-Fi adapter is ON
        val wifiInfo = wifiManager.connectionInfo
        // WifiManager reports networkId -1 when the adapter is on but not associated with any
        // network.
        wifiInfo.networkId != -1
    } else {
        // Wi-Fi adapter is OFF
        false
    }
}


fun Bundle.putUserAlias(){
    UserDataHelper.alias?.let { alias-> this.putString("userId",alias)  }
}


fun Context.sendEventToFirebase(bundle: Bundle,eventKey:String){
    val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    val userId = UserDataHelper.alias
    // Firebase user id and property are set only for a non-empty alias. Otherwise they are left as
    // they were.
    if (userId != null && userId.isNotEmpty()) {
        firebaseAnalytics.setUserId(userId)
        firebaseAnalytics.setUserProperty("user_identification", userId)
    }
    var additionalEventData = addDefaultParameters(bundle)
    firebaseAnalytics.logEvent(eventKey, additionalEventData)
    Timber.tag("Event").i("info $additionalEventData")
}

/**
 * Logs under the EventType's own eventKey.
 */
fun Context.sendEvent(eventType: FirebaseEventHelper.EventType) { //eventCategory, eventAction, eventLabel ve loginStatusHit loginType
    val bundle = Bundle()
    bundle.putString("eventCategory", eventType.category)
    bundle.putString("eventAction", eventType.action)
    bundle.putString("eventLabel", eventType.label)

    val loginStatus = if (AuthenticationManager.getInstance().session.isLoggedIn) "True" else "False"
    bundle.putString("loginStatusHit", loginStatus)
    // A null loginType stores a null value under "loginType".
    bundle.putString("loginType",AuthenticationManager.getInstance().session.loginType?.name)

    sendEventToFirebase(bundle,eventType.eventKey)
}


/**
 * Writes into the caller's bundle. Unlike sendEvent, the event name is the eventLabel argument,
 * which defaults to "GAEvent", rather than the EventType's eventKey.
 */
fun Context.sendEventWithExtraBundle(eventType: FirebaseEventHelper.EventType,bundle:Bundle,eventLabel:String = "GAEvent") { //eventCategory, eventAction, eventLabel ve loginStatusHit loginType
    bundle.putString("eventCategory", eventType.category)
    bundle.putString("eventAction", eventType.action)
    bundle.putString("eventLabel", eventType.label)

    val loginStatus = if (AuthenticationManager.getInstance().session.isLoggedIn) "True" else "False"
    bundle.putString("loginStatusHit", loginStatus)
    bundle.putString("loginType",AuthenticationManager.getInstance().session.loginType?.name)

    sendEventToFirebase(bundle,eventLabel)
}
/**
 * Nests the product fields as a Bundle under "items" and uses the order id as transaction_id. The
 * EventType's label is set to the package name, or empty when there is no package, before sending
 * as "ecommerce_purchase". If mActivity is null, nothing is sent.
 */
fun PurchaseViewModel.senEvent(purchase: Purchase){
    var productBundle = Bundle()
    productBundle.putString("item_id", purchase.skus?.get(0))
    productBundle.putString("item_name", mPackage?.packageName?:"")
    productBundle.putString("currency", "TRY")
    productBundle.putString("item_category", "Paketler")
    productBundle.putString("item_variant", "")
    productBundle.putString("item_brand", "Google")
    productBundle.putString("quantity", "1")
    println("productBundle " + productBundle);

    var bundle: Bundle = Bundle()
    bundle.putBundle("items",productBundle);
    bundle.putString("transaction_id",purchase.orderId);
    mActivity?.sendEventWithExtraBundle(FirebaseEventHelper.EventType.SELECT_CONTENT_PURCHASE.apply { label = mPackage?.packageName?:""   },bundle,"ecommerce_purchase")
}
fun Context.sendScreenViewEvent(screenName:String , bundle: Bundle? = Bundle()){
    // The default supplies a fresh bundle. Passing null explicitly sends nothing.
    if (bundle != null) {
        bundle.putString("screenName",screenName)
        sendEventToFirebase(bundle,"screenView")
    }

}
