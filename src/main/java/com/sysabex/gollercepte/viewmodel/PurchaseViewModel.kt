/*
 * Runs Google Play Billing purchases and restores for a screen, loads the package list, and
 * reports progress, errors and outcomes through LiveData. init must run first: it builds the
 * BillingClient with this object as its PurchasesUpdatedListener, so results of the billing flow
 * started by purchaseItem arrive in onPurchasesUpdated. Purchased items pass through
 * handlePurchase to sendPurchaseData, which reports them through PurchaseDataSource and, on
 * success, consumes in-app items or acknowledges subscriptions, retrying the report one second
 * apart on failure. purchaseItem sets mSkutype, lastSku and mPackage, and later billing callbacks
 * read them, so those callbacks act on the most recent purchase attempt.
 */
package com.sysabex.gollercepte.viewmodel

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.google.firebase.analytics.FirebaseAnalytics
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.network.services.premium.SubscriptionPackage
import com.weltato.sysabexGollerCepte.utils.Helper
import com.sysabex.gollercepte.data.BaseDataCallback
import com.sysabex.gollercepte.data.BaseResponseK
import com.sysabex.gollercepte.data.PurchaseDataSource
import com.sysabex.gollercepte.data.PurchaseResponse
import com.sysabex.gollercepte.exception.BaseException
import com.sysabex.gollercepte.exception.ExceptionManager
import com.sysabex.gollercepte.view.fragments.GamePackageFragment
import com.sysabex.resourcemodule.R
import com.sysabex.utils.dismissProgresses
import com.sysabex.utils.putUserAlias
import com.sysabex.utils.senEvent
import com.sysabex.utils.showMessageAlert
import com.sysabex.utils.showProgress
import com.sysabex.utils.toEventParameter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PurchaseViewModel(
    private val purchaseDataSource: PurchaseDataSource
) : ViewModel(), PurchasesUpdatedListener {

    /**
     * Set by init and used for strings, progress dialogs and alerts; null until init runs.
     */
    var mActivity: FragmentActivity? = null
    /**
     * Kept so the already-owned in-app path in onPurchasesUpdated can start the same package's
     * purchase again.
     */
    var mPackage: SubscriptionPackage? = null
    var mBillingClient: BillingClient? = null
    /**
     * Starts as an empty list so observers get a non-null value before any fetch.
     */
    val livePack = MutableLiveData<List<SubscriptionPackage>>().also { it.value = arrayListOf() }
    private var mAnalyticIns: FirebaseAnalytics? = null

    /**
     * Read once, when the object is built, from the advertisement config map; it is true only when
     * the value is exactly the string "true", so a missing map or key gives false.
     */
    var isRenewEnabled = AdvertisementManager.getInstance().allAdvertisementData?.get("feature.iap.login.renew.android.enabled") == "true"
    var isValidateEnabled = AdvertisementManager.getInstance().allAdvertisementData?.get("feature.iap.login.validate.android.enabled") == "true"
    /**
     * Written just before the billing flow launches; onPurchasesUpdated compares each owned
     * purchase's first SKU against it to find the item that was just attempted.
     */
    var lastSku: String = ""


    /**
     * Starts in INIT so observers see a neutral state; resetPurchaseStatus puts it back there.
     */
    var isPurchaseCompleted = MutableLiveData<PurchaseResult>().also { it.value = PurchaseResult() }
    var mErrorMassage = MutableLiveData<String>()
    var liveProgress = MutableLiveData<ProgressState>()
    /**
     * Shared by every purchase in this ViewModel and only decremented, so starting at 3 it allows
     * at most three relaunches after consuming an already-owned in-app item.
     */
    var consumeTry = 3
    /** True once the packages were loaded for the game (fetchGamePackages). */
    var isGameFlow = false

    /**
     * Starts as "subs", the same string as BillingClient.SkuType.SUBS; it selects the purchase
     * query type and whether a reported purchase is consumed or acknowledged.
     */
    private var mSkutype = "subs"

    /**
     * PROGRESS is posted when billing or network work starts and DONE when it ends or fails.
     */
    enum class ProgressState {
        START, PROGRESS, DONE
    }

    enum class PurchaseResultCase {
        INIT,
        SUCCESSFUL,
        FAIL
    }

    /**
     * With both defaults it is the neutral INIT result with an empty message.
     */
    inner class PurchaseResult(
        val message: String = "",
        val state: PurchaseResultCase = PurchaseResultCase.INIT
    )

    /**
     * The list is cleared before loading so packages from an earlier fetch are not shown
     * meanwhile; progress ends on both outcomes, and on failure the list stays empty.
     */
    fun fetchGamePackages(selectedPAymentMethod: GamePackageFragment.PAY_PROVIDER) {
        isGameFlow = true
        liveProgress.postValue(ProgressState.PROGRESS)
        viewModelScope.launch {
            livePack.postValue(emptyList())
            purchaseDataSource.fetchBuGibiPackages(selectedPAymentMethod, object : BaseDataCallback<List<SubscriptionPackage>> {
                override fun onDataLoad(data: List<SubscriptionPackage>) {
                    liveProgress.postValue(ProgressState.DONE)
                    livePack.postValue(data)
                }

                override fun onFail(throwable: BaseException?) {
                    super.onFail(throwable)
                    liveProgress.postValue(ProgressState.DONE)
                }
            })
        }
    }

    /**
     * Purchase methods call the billing client with ?., so before init they silently do nothing;
     * this also clears any old error text and resets the result to INIT.
     */
    fun init(mActivity: FragmentActivity) {
        this.mActivity = mActivity
        mBillingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases()
            .setListener(this)
            .build()
        mAnalyticIns = FirebaseAnalytics.getInstance(mActivity)
        resetPurchaseStatus()
        mErrorMassage.postValue("")
    }

    fun onPause() {

    }

    /**
     * Ends the billing connection when the ViewModel is destroyed.
     */
    override fun onCleared() {
        super.onCleared()
        if (mBillingClient != null) mBillingClient!!.endConnection()
    }

    /**
     * The default is evaluated on each call: a localized generic error, or an empty string when no
     * activity is set.
     */
    private fun setErrorMessage(errorMessage: String? = mActivity?.getString(R.string.error_occurred_try_again) ?: "") {
        mErrorMassage.postValue(errorMessage)
    }

    /**
     * Set true when a restore starts and false by every onPurchasesUpdated call.
     */
    var isRestoreProcess = false

    /**
     * Tag that pairs the progress dialog shown for a restore with its dismissal.
     */
    val fetchRestore = "fetchRestore"

    /**
     * Restores by opening a new connection and querying owned purchases of the current mSkutype;
     * each one found is sent to the backend as a renewal (isRenew true). When offline, it
     * dismisses the dialog and shows a connectivity message instead.
     */
    fun reTryPurchase() {
        if (Helper.isOnline(mActivity)) {
            mActivity.showProgress(fetchRestore)
            isRestoreProcess = true
            mBillingClient?.startConnection(object : BillingClientStateListener {

                override fun onBillingServiceDisconnected() {
                    setErrorMessage()
                }

                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    mBillingClient?.queryPurchasesAsync(mSkutype) { responseCode, list ->
                        if (list.isEmpty()) {
                            dismissProgresses(fetchRestore)
                            setErrorMessage("Satın aldığınız herhangi bir store paketi bulunmamaktadır.")
                        } else {
                            dismissProgresses(fetchRestore)
                            for (purchase: Purchase in list)
                                handlePurchase(purchase, true)
                        }
                        return@queryPurchasesAsync
                    }
                }
            })
        } else {
            dismissProgresses(fetchRestore)
            setErrorMessage(mActivity?.getString(R.string.check_internet_connection_message))
        }


    }

    /**
     * Logs an analytics event built from the first purchase in the list, then branches on the
     * response code.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        isRestoreProcess = false
        mAnalyticIns?.let {
            val bundle = Bundle()
            bundle.putString("purchaseToken", purchases?.get(0)?.purchaseToken?.toEventParameter())
            bundle.putString("sku", purchases?.get(0)?.skus?.get(0))
            bundle.putString("orderId", purchases?.get(0)?.orderId)
            bundle.putUserAlias()
            it.logEvent("onPurchasesUpdated", bundle)
        }
        when (billingResult.responseCode) {
            // The store reports the item as owned: a subscription is sent again as a renewal,
            // while an in-app item is consumed and then bought again.
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                mAnalyticIns?.let {
                    val bundle = Bundle()
                    bundle.putString("purchaseToken", purchases?.get(0)?.purchaseToken?.toEventParameter())
                    bundle.putString("debugMessage", billingResult.debugMessage)
                    bundle.putString("sku", purchases?.get(0)?.skus?.get(0))
                    bundle.putString("orderId", purchases?.get(0)?.orderId)
                    bundle.putUserAlias()
                    it.logEvent("onPurchase_ALREADY_OWNED", bundle)
                }
                if (mSkutype == BillingClient.SkuType.SUBS) {
                    mBillingClient?.queryPurchasesAsync(mSkutype) { responseCode, list ->
                        for (purchase in list) {
                            // Matching on lastSku limits the handling to the product just
                            // attempted, not every owned subscription.
                            if (lastSku == purchase?.skus?.get(0)) {
                                handlePurchase(purchase, true)
                            }
                        }
                    }
                } else {
                    // After consuming, retry the purchase a limited number of times
                    val retryConsumed: () -> Unit = {
                        viewModelScope.launch {
                            // Waits 500 ms, then relaunches with tryCount 2 while budget remains;
                            // with consumeTry at 3, the values 3, 2 and 1 each allow one relaunch.
                            delay(500)
                            if (consumeTry > 0) {
                                consumeTry--
                                purchaseItem(mPackage!!, 2, mActivity!!, mSkutype)
                            }
                        }
                    }
                    mBillingClient?.queryPurchasesAsync(mSkutype) { responseCode, list ->
                        for (purchase in list) {
                            // Only the matching owned item is consumed, and the relaunch runs from
                            // the consume callback.
                            if (lastSku == purchase?.skus?.get(0)) {
                                consumePurchase(purchase, retryConsumed)
                            }
                        }
                    }
                }
            }
            // Each purchase returned is handled as a new purchase, not a renewal.
            BillingClient.BillingResponseCode.OK -> {
                if (purchases != null) {
                    for (purchase in purchases) {
                        handlePurchase(purchase, false)
                    }
                }
            }
            // This code and the next three only end progress and log; no error message is shown.
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                liveProgress.postValue(ProgressState.DONE)
                ExceptionManager.logException(Exception("Purchase SERVICE_DISCONNECTED"))
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                liveProgress.postValue(ProgressState.DONE)
                ExceptionManager.logException(Exception("Purchase User Canceled"))
            }
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
                liveProgress.postValue(ProgressState.DONE)
                ExceptionManager.logException(Exception("Purchase ITEM_UNAVAILABLE"))
            }
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                liveProgress.postValue(ProgressState.DONE)
                ExceptionManager.logException(Exception("Purchase DEVELOPER_ERROR"))
            }
            // Shows the generic error and logs the billing debug message with purchase details.
            BillingClient.BillingResponseCode.ERROR -> {
                setErrorMessage()
                ExceptionManager.logException(Exception("Purchase ERROR " + billingResult.debugMessage))
                mAnalyticIns?.let {
                    val bundle = Bundle()
                    bundle.putString("purchaseToken", purchases?.get(0)?.purchaseToken?.toEventParameter())
                    bundle.putString("debugMessage", billingResult.debugMessage)
                    bundle.putString("sku", purchases?.get(0)?.skus?.get(0))
                    bundle.putString("orderId", purchases?.get(0)?.orderId)
                    bundle.putUserAlias()
                    it.logEvent("onPurchaseError", bundle)
                }
            } else -> {
                setErrorMessage()
                mAnalyticIns?.let {
                    val bundle = Bundle()
                    bundle.putString("purchaseToken", purchases?.get(0)?.purchaseToken?.toEventParameter())
                    bundle.putString("debugMessage", billingResult.debugMessage)
                    bundle.putString("sku", purchases?.get(0)?.skus?.get(0))
                    bundle.putString("orderId", purchases?.get(0)?.orderId)
                    bundle.putUserAlias()
                    it.logEvent("onPurchaseOther", bundle)
                }
                ExceptionManager.logException(Exception("Purchase ->  " + billingResult.responseCode))
            }
        }
    }

    /**
     * Both results of consumeAsync are ignored, so func runs whether or not the consume succeeded.
     */
    private fun consumePurchase(purchase: Purchase, func: (() -> Unit)? = null) {
        mBillingClient?.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { _, _ ->
            func?.invoke()
        }
    }

    /**
     * Only PURCHASED items are reported to the backend; any other state, such as pending, is
     * logged and shows the generic error.
     */
    private fun handlePurchase(purchase: Purchase, isRenew: Boolean) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            senEvent(purchase)
            sendPurchaseData(purchase, 2, isRenew)
        } else {
            ExceptionManager.logException(Exception(" Purchase error " + purchase.purchaseState))
            setErrorMessage()
        }
    }

    /**
     * tryCount limits connection attempts: with 2, a disconnect retries once after 500 ms with 1,
     * and a further disconnect then calls with 0, which returns at once.
     */
    fun purchaseItem(mPackage: SubscriptionPackage, tryCount: Int, activity: Activity, skuType: String = BillingClient.SkuType.SUBS) {
        if (tryCount < 1) return
        liveProgress.postValue(ProgressState.PROGRESS)
        mSkutype = skuType
        if (mPackage.packageOfferId == null) {
            return
        }
        this.mPackage = mPackage
        // A new connection is started for each attempt; the SKU is queried and the flow launched
        // only after setup reports OK.
        mBillingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                GlobalScope.launch {
                    delay(500)
                    purchaseItem(mPackage, tryCount - 1, activity)
                }
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Recorded before launching so an ITEM_ALREADY_OWNED result can find the
                    // matching owned purchase.
                    lastSku = mPackage.packageOfferId ?: ""
                    val skuList: MutableList<String> = ArrayList<String>()
                    skuList.add(lastSku)
                    SkuDetailsParams.newBuilder().setSkusList(skuList)
                        .setType(mSkutype)
                        .also { msg ->
                            mBillingClient?.querySkuDetailsAsync(msg.build()) { billingResult, skuDetailsList ->
                                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                    // Only one SKU was queried, so only the first detail is used;
                                    // an empty list shows a fixed error message.
                                    if ((skuDetailsList?.size ?: 0) > 0 && skuDetailsList?.get(0) != null) {
                                        BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList!![0]).build()
                                            .also { flowParam ->
                                                mBillingClient?.launchBillingFlow(activity, flowParam)
                                            }
                                    } else {
                                        setErrorMessage("Paket bilgisi çekilirken hata oluştu")
                                    }
                                }
                            }
                        }
                }
            }
        })
    }

    /**
     * Claims the package through PurchaseDataSource without Play Billing; success posts the server
     * message or a fixed fallback, and failure posts the exception text or an empty string.
     */
    fun purchaseItemWithSysabex(subscriptionPackage: SubscriptionPackage) {

        viewModelScope.launch {
            purchaseDataSource.claimPackWithSysabex(subscriptionPackage, object : BaseDataCallback<BaseResponseK<PurchaseResponse>> {
                override fun onFail(throwable: BaseException?) {
                    super.onFail(throwable)
                    val message = throwable?.messageText ?: ""
                    isPurchaseCompleted.postValue(PurchaseResult(message, PurchaseResultCase.FAIL))
                }

                override fun onMessage(s: String?) {
                    super.onMessage(s)
                }

                override fun onDataLoad(data: BaseResponseK<PurchaseResponse>) {
                    val message_text = data.meta?.message_text ?: "Paketiniz Yüklenecektir Temp Data"
                    isPurchaseCompleted.postValue(PurchaseResult(message_text, PurchaseResultCase.SUCCESSFUL))
                }

            })
        }
    }

    /**
     * Posts only when the state is not already INIT, which avoids notifying observers again for no
     * change.
     */
    fun resetPurchaseStatus() {
        if (isPurchaseCompleted.value?.state != PurchaseResultCase.INIT) {
            isPurchaseCompleted.postValue(PurchaseResult(state = PurchaseResultCase.INIT))
        }
    }

    /**
     * trialCount is the number of retries left. After the backend accepts the purchase, an in-app
     * item is consumed so it can be bought again, and an unacknowledged subscription is
     * acknowledged, since Play Billing refunds purchases that are never acknowledged.
     */
    private fun sendPurchaseData(purchase: Purchase, trialCount: Int = 2, isRenew: Boolean) {
        val purchaseCallback = object : BaseDataCallback<BaseResponseK<PurchaseResponse>> {

            override fun onMessage(s: String?) {
                super.onMessage(s)
            }

            override fun onDataLoad(data: BaseResponseK<PurchaseResponse>) {
                liveProgress.postValue(ProgressState.DONE)
                // Compares against the literal "inapp", the value of BillingClient.SkuType.INAPP.
                if (mSkutype == "inapp") {
                    consumePurchase(purchase)
                } else {
                    if (purchase.isAcknowledged == false) {
                        viewModelScope.launch {
                            val acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.purchaseToken)
                            withContext(Dispatchers.IO) {
                                mBillingClient?.acknowledgePurchase(acknowledgePurchaseParams.build()) { res ->
                                }
                            }
                        }
                    }
                }

                // SUCCESSFUL is posted straight away, without waiting for the consume or
                // acknowledge callback.
                isPurchaseCompleted.postValue(PurchaseResult(data.getMessageText(), PurchaseResultCase.SUCCESSFUL))
            }

            override fun onFail(throwable: BaseException?) {
                super.onFail(throwable)

                // A retry is scheduled only when an exception is passed in.
                throwable ?: return
                reTrySendPurchaseData(trialCount, purchase, isRenew, throwable)
            }
        }

        liveProgress.postValue(ProgressState.PROGRESS)
        viewModelScope.launch {
            purchaseDataSource.sendPurchaseData(purchase, mAnalyticIns, purchaseCallback, isRenew, mSkutype)
        }

    }


    /**
     * With the default trialCount of 2, failures lead to sends with 1 and then 0, and a failure at
     * 0 gives up: three backend attempts one second apart. Each retry is logged to analytics with
     * its count.
     */
    private fun reTrySendPurchaseData(trialCount: Int, purchase: Purchase, isRenew: Boolean, throwable: BaseException?) {
        mAnalyticIns?.let {
            val bundle = Bundle()
            bundle.putString("token", purchase.purchaseToken.toEventParameter())
            bundle.putString("sku", purchase.skus?.get(0))
            bundle.putInt("tryCount", trialCount)
            it.logEvent("reTrySendPurchaseData", bundle)
        }

        if (trialCount != 0) {
            CoroutineScope(Dispatchers.IO).launch {
                delay(1000)
                sendPurchaseData(purchase, trialCount - 1, isRenew)
            }
        } else {
            // When no retries are left, progress ends, FAIL is posted, and an alert shows the
            // server message or a fixed fallback.
            liveProgress.postValue(ProgressState.DONE)

            isPurchaseCompleted.postValue(PurchaseResult("", PurchaseResultCase.FAIL))

            mActivity?.let { showMessageAlert(it, throwable?.messageText ?: "Bir hata oluştu daha sonra tekrar deneyin.") }
        }
    }

}
