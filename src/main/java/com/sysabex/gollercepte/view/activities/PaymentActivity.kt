/*
 * Drives the payment screen for the package passed in the intent. The page in flPaymentContainer,
 * a PaymentFragment or an AddCardFragment pushed over it, gives the chosen method and its inputs
 * through IPaymentData. doPay hands Google Play and bill payments to PurchaseViewModel and card
 * payments to PaycellViewModel. The LiveData of both view models drive the progress, the 3-D
 * Secure dialog and the success and error alerts. chargedPrice follows the chosen method through
 * showPaymentPrice, and the pay button hands it to PaymentBottomSheetFragment.
 */
package com.sysabex.gollercepte.view.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider

import com.google.gson.Gson

import com.sysabex.gollercepte.ViewModelFactory
import com.sysabex.gollercepte.view.adapters.PaymentRVAdapter
import com.sysabex.gollercepte.view.fragments.AddCardFragment
import com.sysabex.gollercepte.view.fragments.PaymentBottomSheetFragment
import com.sysabex.gollercepte.view.fragments.PaymentFragment
import com.sysabex.gollercepte.viewmodel.PaycellViewModel
import com.sysabex.gollercepte.viewmodel.PurchaseViewModel
import com.sysabex.gollercepte1903.R
import com.sysabex.utils.showAlert
import com.sysabex.utils.showAppWebViewAlert
import com.sysabex.utils.startDetailActivity
import com.weltato.sysabexGollerCepte.network.services.paycell.ThreeDRequest
import com.weltato.sysabexGollerCepte.network.services.premium.PackageMethodPrice
import com.weltato.sysabexGollerCepte.network.services.premium.SubscriptionPackage
import com.weltato.sysabexGollerCepte.utils.Constants

/**
 * Pays for one package with the method the user picks: Google Play, the phone bill, or a Paycell
 * card (a saved one, or a new one that is saved first), the card after a 3-D Secure step. Ends
 * with RESULT_OK once the package is paid.
 */
class PaymentActivity : FragmentContainerActivity() {

    /**
     * In doPay, a new card asks for a card token first and a saved card asks for a 3-D session id;
     * both card types show the CARD price.
     */
    enum class PaymentType { GOOGLE, CARD_CREATED, CARD_SELECTED, BILL }

    /** A payment page: what the user entered (card fields or the chosen card) and the method. */
    interface IPaymentData {
        fun getPaymentData(): HashMap<String, String>
        /**
         * Null means no method is chosen yet: doPay then does nothing, and the back-stack listener
         * leaves the price as it is.
         */
        fun getPaymentType(): PaymentType?
        fun validateInputs() {}
    }

    override val layoutId: Int = R.layout.activity_payment
    override val myTitle: String
        get() = "ÖDEME"

    var paycellViewModel: PaycellViewModel? = null
    private lateinit var purchaseViewModel: PurchaseViewModel
    lateinit var packageToBuy: SubscriptionPackage
    /**
     * Set through enablePayment and handed to the bottom sheet; it starts false.
     */
    private var isPaymentEnabled = false
    /** The price the chosen method is charged, as the payment screen shows it. */
    private var chargedPrice: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so it is set before anything that super.onCreate starts. The
        // !! makes a missing extra fail at once.
        packageToBuy = intent.getParcelableExtra(KEY_PACKAGE)!!
        super.onCreate(savedInstanceState)
        val provider = ViewModelProvider(this, ViewModelFactory.getInstance())
        // The view model outlives a rotation, so this sets the same package id again on a
        // recreated activity.
        val paycell = provider[PaycellViewModel::class.java].also { it.packageId = packageToBuy.id }
        paycellViewModel = paycell
        purchaseViewModel = provider[PurchaseViewModel::class.java].also { it.init(this) }

        paycell.isLoading.observe(this) { if (it) showProgress() else dismissProgress() }
        // A card answer opens the 3-D Secure page.
        paycell.cardInfo.observe(this) { openThreeDSecure(it) }
        // Uses the server's message_text when there is one, otherwise a fixed success text.
        paycell.paymentResult.observe(this) { showPaid(it.first.meta?.message_text ?: "Ödemeniz alındı, paketiniz tanımlandı.") }
        paycell.errorMessageDialog.observe(this) { showError(it.first) }
        paycell.paycellTermsResult.observe(this) { terms ->
            showAppWebViewAlert(html = terms?.content, title = PaymentRVAdapter.AgreementType.PAYCELL.title, positiveButtonText = "Tamam")
        }
        purchaseViewModel.liveProgress.observe(this) {
            if (it == PurchaseViewModel.ProgressState.PROGRESS) showProgress() else dismissProgress()
        }
        // Only SUCCESSFUL and FAIL lead to an alert; any other state is ignored.
        purchaseViewModel.isPurchaseCompleted.observe(this) {
            when (it.state) {
                PurchaseViewModel.PurchaseResultCase.SUCCESSFUL -> showPaid(it.message)
                PurchaseViewModel.PurchaseResultCase.FAIL -> showError(it.message)
                else -> {}
            }
        }
        // A null or empty error is not shown.
        purchaseViewModel.mErrorMassage.observe(this) { if (!it.isNullOrEmpty()) showError(it) }

        findViewById<Button>(R.id.btnPay).setOnClickListener {
            // The Gson round trip makes a separate copy, so the price override never touches
            // packageToBuy. With a list price of 49.99 and a card price of 44.99, the sheet shows
            // 44.99 while packageToBuy keeps 49.99. Before showPaymentPrice has run, chargedPrice
            // is null and the list price is used.
            val charged = Gson().run { fromJson(toJson(packageToBuy), SubscriptionPackage::class.java) }.apply { price = chargedPrice ?: price }
            PaymentBottomSheetFragment.newInstance(charged, isPaymentEnabled).show(supportFragmentManager, "payment")
        }
        // Back from the new-card page, the list page checks its inputs and price again.
        supportFragmentManager.addOnBackStackChangedListener {
            // A page that does not implement IPaymentData is skipped.
            currentPage()?.run {
                validateInputs()
                getPaymentType()?.let { showPaymentPrice(it) }
            }
        }
        // After a recreation the fragment manager restores the page, so a second PaymentFragment
        // is not added.
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().replace(R.id.flPaymentContainer, PaymentFragment()).commit()
    }

    private fun currentPage() = supportFragmentManager.findFragmentById(R.id.flPaymentContainer) as? IPaymentData

    fun enablePayment(enable: Boolean) {
        isPaymentEnabled = enable
    }

    /** The package's price for the method, or its list price when the method has none. */
    fun showPaymentPrice(type: PaymentType) {
        val method = when (type) {
            PaymentType.GOOGLE -> PackageMethodPrice.Method.GOOGLE
            PaymentType.BILL -> PackageMethodPrice.Method.SYSABEX
            else -> PackageMethodPrice.Method.CARD
        }
        // Takes the first entry whose platform matches. If the list holds only a GOOGLE entry, a
        // card payment falls back to packageToBuy.price.
        chargedPrice = paycellViewModel?.priceAndMethodResult?.value?.firstOrNull { it.platform == method }?.price ?: packageToBuy.price
        findViewById<TextView>(R.id.tvPaymentPrice).text = "$chargedPrice ${packageToBuy.localCurrency}"
    }

    fun showAgreement(type: PaymentRVAdapter.AgreementType) {
        val url = type.url
        // With no url, the Paycell terms are fetched, and the paycellTermsResult observer shows
        // them; otherwise the url opens in a detail screen.
        if (url == null) paycellViewModel?.getPaycellTerms() else startDetailActivity(this, type.title, url)
    }

    fun openAddCard() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.flPaymentContainer, AddCardFragment.newInstance())
            .addToBackStack(null)
            .commit()
        // The shown price switches to the card price as soon as the new-card page is asked for.
        showPaymentPrice(PaymentType.CARD_CREATED)
    }

    fun doPay() {
        // Nothing is paid unless the container holds a page that implements IPaymentData.
        val page = currentPage() ?: return
        when (page.getPaymentType()) {
            PaymentType.GOOGLE -> purchaseViewModel.purchaseItem(packageToBuy, 2, this)
            PaymentType.BILL -> purchaseViewModel.purchaseItemWithSysabex(packageToBuy)
            // A new card asks for a card token first.
            PaymentType.CARD_CREATED -> paycellViewModel?.getCardToken(cardData(page))
            // A saved card asks for a 3-D session id.
            PaymentType.CARD_SELECTED -> paycellViewModel?.get3dSessionId(cardData(page))
            null -> {}
        }
    }

    /** The card fields (or the chosen card's id) and the package's offer id. */
    private fun cardData(page: IPaymentData) =
        page.getPaymentData().apply { put(PaymentFragment.KEY_OFFER_ID, packageToBuy.packageOfferId) }

    /**
     * The card holder confirms the charge on the 3-D Secure page; its answer comes as a load of
     * THREE_D_RESULT with status=success, after which a new card is saved and paid with, or the
     * chosen card is charged.
     */
    private fun openThreeDSecure(request: ThreeDRequest) {
        val web = WebView(this)
        val dialog = AlertDialog.Builder(this).setView(web).create()
        web.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Every other URL loads in the web view as usual.
                if (!url.contains(THREE_D_RESULT)) return false
                dialog.dismiss()
                when {
                    // Any result URL that does not end exactly in status=success counts as a
                    // failure, for example one ending in status=fail.
                    !url.endsWith("status=success") -> showError("3D Secure doğrulaması tamamlanamadı.")
                    request.type == ThreeDRequest.ThreeDRequestType.CREATE_CARD -> paycellViewModel?.createPaymentMethodAndPay()
                    else -> paycellViewModel?.pay()
                }
                // Returning true keeps the web view from loading the result URL itself.
                return true
            }
        }
        // For the session id abc this loads BASE_URL followed by paycell/3d-secure/abc.
        web.loadUrl(Constants.BASE_URL + THREE_D_PAGE + request.threeDSessionId)
        dialog.show()
    }

    private fun showPaid(message: String) {
        // The result is set before the alert, so it is already in place when the button finishes
        // the activity; the alert cannot be cancelled.
        setResult(Activity.RESULT_OK)
        showAlert("Bilgi", message, "Tamam", positiveButtonListener = { _, _ -> finish() }, isCancelable = false)
    }

    private fun showError(message: String?) {
        // Closes the progress first, since an error from either view model can arrive while its
        // progress is still shown.
        dismissProgress()
        showAlert("Uyarı", if (message.isNullOrEmpty()) "Bir hata oluştu, lütfen daha sonra tekrar deneyiniz." else message, "Tamam")
    }

    companion object {
        private const val KEY_PACKAGE = "packageToBuy"
        const val THREE_D_PAGE = "paycell/3d-secure/"
        /**
         * That is paycell/3d-secure/result, which is found anywhere in a URL because the check
         * uses contains.
         */
        const val THREE_D_RESULT = THREE_D_PAGE + "result"

        /**
         * Puts the package under the key that onCreate requires.
         */
        fun newIntent(context: Context, packageToBuy: SubscriptionPackage): Intent =
            Intent(context, PaymentActivity::class.java).putExtra(KEY_PACKAGE, packageToBuy)
    }
}
