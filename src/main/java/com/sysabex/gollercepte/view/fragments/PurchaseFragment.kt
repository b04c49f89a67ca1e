/*
 * Shows the subscription packages a signed-in user can buy and starts payment for the one they
 * pick. In onViewCreated the view-model observers are set up first; then, if the user is logged in
 * or the host is ProfileDetail, the profile is loaded and the package request is chained from its
 * callback so packages the user owns can be filtered out. Each request registers a key with
 * APITaskManager, and the list is drawn only when removeProgress returns 0 and the view exists. A
 * purchase goes through startTransactionFlow, which needs the profile and refuses packages ranked
 * below an owned one, then opens PaymentActivity; a successful result leads to doPostAction. Login
 * results come back under request code 88.
 */
package com.sysabex.gollercepte.view.fragments

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.weltato.sysabexGollerCepte.ProfileDetail
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.component.BaseFragment
import com.weltato.sysabexGollerCepte.network.AuthenticationManager
import com.weltato.sysabexGollerCepte.network.api.ServiceGenerator
import com.weltato.sysabexGollerCepte.network.services.authentication.BaseResponse
import com.weltato.sysabexGollerCepte.network.services.premium.PremiumService
import com.weltato.sysabexGollerCepte.network.services.premium.SubscriptionPackage
import com.weltato.sysabexGollerCepte.network.services.profile.ProfileResponse
import com.weltato.sysabexGollerCepte.network.services.profile.ProfileService
import com.weltato.sysabexGollerCepte.service.task.APITaskManager
import com.weltato.sysabexGollerCepte.utils.ActivityUtils
import com.weltato.sysabexGollerCepte.utils.Logger
import com.weltato.sysabexGollerCepte.utils.Validate
import com.sysabex.gollercepte.view.activities.PaymentActivity
import com.sysabex.gollercepte.view.activities.PremiumPackagesActivity
import com.sysabex.gollercepte.view.adapters.SubscriptionRVAdapter
import com.sysabex.gollercepte.view.widgets.BaseView
import com.sysabex.gollercepte.viewmodel.PurchaseViewModel
import com.sysabex.resourcemodule.R
import com.sysabex.utils.FirebaseEventHelper
import com.sysabex.utils.obtainViewModel
import com.sysabex.utils.sendEventWithExtraBundle
import com.sysabex.utils.showAlert
import com.sysabex.utils.showPackagePopUp
import com.sysabex.utils.showUserLogin
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PurchaseFragment:BaseFragment(), BaseView {

    /**
     * Packages shown in the list: the server list minus owned packages. It is cleared on every
     * successful fetch but refilled only while the pay feature flag is enabled, so with the flag
     * off it ends up empty.
     */
    internal var premiumPackages: MutableList<SubscriptionPackage>? = null
    /**
     * Unfiltered server list, kept so isPackageBuyable can find the priority of packages the user
     * already owns.
     */
    internal var allBuyablePackages: MutableList<SubscriptionPackage>? = null
    /**
     * Stays null until a profile fetch succeeds; a failed fetch keeps the previous value. Both
     * startTransactionFlow and isPackageBuyable refuse to continue while it is null.
     */
    private var profileResponse: ProfileResponse? = null
    /**
     * Holds a value only inside the buyable branch of startTransactionFlow and is reset to null
     * right after payment is launched.
     */
    private var selectedPackage: SubscriptionPackage? = null
    internal var from: String? = null
    /**
     * Set in onAttach only when the host activity implements OnPackagesLoadedListener; stays null
     * otherwise.
     */
    private var packagesLoadedListener: OnPackagesLoadedListener? = null
    /**
     * Compared with "GOOGLE" to choose the item_brand value in the purchase analytics bundle.
     */
    private var packageType: String? = null
    private var mPurchaseViewModel: PurchaseViewModel? = null

    /**
     * The observers are bound to viewLifecycleOwner, so this must run from onViewCreated or later;
     * it also has to run before setPremiumPackages, which dereferences mPurchaseViewModel with !!.
     */
    private fun initViewModel() {
        mPurchaseViewModel = obtainViewModel(PurchaseViewModel::class.java!!)
        mPurchaseViewModel?.init(requireActivity())
        mPurchaseViewModel?.liveProgress?.observe(viewLifecycleOwner, Observer{
            if (it === PurchaseViewModel.ProgressState.PROGRESS) {
                showProgress()
            } else {
                dismissProgress()
            }
        })

        mPurchaseViewModel?.isPurchaseCompleted?.observe(viewLifecycleOwner, Observer {
            val state = it.state
            when (state) {
                PurchaseViewModel.PurchaseResultCase.SUCCESSFUL -> {
                    // For a restore, a fixed resource string replaces the message delivered with
                    // the result.
                    val msg = if (mPurchaseViewModel?.isRestoreProcess == true) getString(R.string.restored_purchase_successfully) else it.message
                    showSuccessDialog(msg, { doPostAction() })
                }
                else -> {}
            }
        })
        mPurchaseViewModel?.mErrorMassage?.observe(viewLifecycleOwner, Observer {
            // Null values are ignored, so clearing the error does not show an empty dialog.
            if(it != null) {
                dismissProgress()
                showErrorMessage(it)
            }
        })
    }

    /**
     * The two checks are independent: inside PremiumPackagesActivity it returns RESULT_OK and
     * finishes; nested in ProfileFragment it reloads this page and tells the parent to refresh its
     * purchase state.
     */
    fun doPostAction() {
        if (activity is PremiumPackagesActivity) {
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        }

        if (parentFragment is ProfileFragment) {
            updatePage()
            (parentFragment as ProfileFragment).updatePurchase()
        }
    }

    /**
     * The package request is made from inside this callback, so filtering can use the owned
     * packages that were just loaded. That request registers its own progress key before this key
     * is removed.
     */
    private fun fetchProfileInfo() {
        setShowProgresses(fetchProfileInfoMerger)
        val service = ServiceGenerator.createService(ProfileService::class.java)
        val call = service.getProfileInfo()
        call.enqueue(object : Callback<ProfileResponse> {
            override fun onResponse(call: Call<ProfileResponse>, response: Response<ProfileResponse>) {
                if (response.isSuccessful && response.body() != null) {
                    profileResponse = response.body()
                }
                // After a response, packages are requested only while the activity is alive; the
                // failure path requests them unconditionally.
                if (isActivityAlive())
                    fetchSubscriptionPackages()
                dismissProgresses(fetchProfileInfoMerger)
            }

            override fun onFailure(call: Call<ProfileResponse>, t: Throwable) {
                fetchSubscriptionPackages()// packages are still fetched without a profile
                dismissProgresses(fetchProfileInfoMerger)
            }
        })
    }

    /**
     * Example: the server returns A, B and C and the profile lists B as owned, so premiumPackages
     * becomes A and C while allBuyablePackages keeps A, B and C. On failure both lists stay
     * unchanged, but the progress key is still removed, which can redraw the list from the old
     * data.
     */
    private fun fetchSubscriptionPackages() {
        setShowProgresses(fetchSubscriptionPackagesMerger)
        val service = ServiceGenerator.createService(PremiumService::class.java)
        val call = service.getSubscriptionPackages()
        call.enqueue(object : Callback<BaseResponse<List<SubscriptionPackage>>> {
            override fun onResponse(call: Call<BaseResponse<List<SubscriptionPackage>>>, response: Response<BaseResponse<List<SubscriptionPackage>>>) {
                if (response.isSuccessful && response.body() != null) {
                    if (premiumPackages != null)
                        premiumPackages!!.clear()
                    if (AdvertisementManager.getInstance().isEnabled("feature.isPackagePayActive.android")) {
                        premiumPackages = response.body()?.data?.toMutableList()
                        // The listener receives the same list instance that removeAll strips of
                        // owned packages a few lines later.
                        packagesLoadedListener?.onPackagesLoaded(premiumPackages)
                        allBuyablePackages = response.body()?.data?.toMutableList()
                        // packages the user already owns are not offered again
                        val connectedPackages = ArrayList<SubscriptionPackage>()
                        // Compares every package with every owned package. If profileResponse is
                        // still null, nothing is removed. An owned package listed twice is added
                        // twice, which removeAll tolerates.
                        premiumPackages?.forEach { premiumPackage ->
                            profileResponse?.userPackages?.forEach {
                                if (premiumPackage.id == it.packageId) {
                                    connectedPackages.add(premiumPackage)
                                }
                            }
                        }
                        premiumPackages?.removeAll(connectedPackages)
                    }
                }
                dismissProgresses(fetchSubscriptionPackagesMerger)
            }

            override fun onFailure(call: Call<BaseResponse<List<SubscriptionPackage>>>, t: Throwable) {
                dismissProgresses(fetchSubscriptionPackagesMerger)
            }
        })
    }

    /**
     * requireActivity throws when detached, so the key is registered only while the activity is
     * alive.
     */
    private fun setShowProgresses(key: String) {
        if (isActivityAlive())
            APITaskManager.getInstance().addProgress(requireActivity(), key)
    }

    /**
     * The key is always removed; setPremiumPackages calls requireView, so redrawing also requires
     * the fragment to be added and to have a view.
     */
    private fun dismissProgresses(key: String) {
        val shouldDismiss = APITaskManager.getInstance().removeProgress(key)
        if (shouldDismiss == 0 && isAdded && view != null)
            initViews()
    }

    private fun initViews() {
        setPremiumPackages(premiumPackages)
    }

    /**
     * Checks run in order: missing profile shows a toast, an invalid package returns silently, a
     * buyable package starts payment, and any other package gets a non-cancelable notice that it
     * cannot be bought.
     */
    fun startTransactionFlow(subsPackage: SubscriptionPackage) {
        if (profileResponse == null) {
            ActivityUtils.showToast("\u0130\u015fleminize \u015fu anda devam edemiyoruz l\u00fctfen daha sonra tekrar deneyiniz.")
            return
        }
        if (!subsPackage.isValid()) return
        selectedPackage = subsPackage
        if (isPackageBuyable(subsPackage)) {
            startPayment(selectedPackage!!)
            selectedPackage = null
        } else {
            activity?.run {
                showAlert(resources.getString(R.string.info),
                        resources.getString(R.string.package_cannot_downgrage),
                        resources.getString(R.string.ok),
                        positiveButtonListener = DialogInterface.OnClickListener { dialog, _ -> dialog?.dismiss() },
                        isCancelable = false)
            }
        }
    }

    // A package is not buyable when an owned package has a lower priority value than the selected one
    private fun isPackageBuyable(selectedPackage: SubscriptionPackage?): Boolean {
        // Example: the user owns a package with priority 1 and selects one with priority 3; since
        // 1 < 3 the result is false. Selecting priority 1 while owning priority 3 returns true. An
        // owned package missing from allBuyablePackages keeps Int.MAX_VALUE and never blocks.
        if (profileResponse == null) {
            ActivityUtils.showToast("\u0130\u015fleminize \u015fu anda devam edemiyoruz l\u00fctfen daha sonra tekrar deneyiniz.")
            return false
        }

        if (selectedPackage == null) {
            return false
        }

        // With no owned-package list, every valid package can be bought.
        if (profileResponse?.userPackages == null) return true

        profileResponse?.userPackages?.forEach { userPackage ->
            var userPriority = Int.MAX_VALUE
            for (premiumPackage in allBuyablePackages!!) {
                if (premiumPackage.id == userPackage.packageId) {
                    userPriority = premiumPackage.packagePriority
                    break
                }
            }
            if (userPriority < selectedPackage.packagePriority) {
                return false
            }
        }
        return true
    }

    /**
     * With an empty or null list, the container stays visible without its title only when paying
     * is off and viewing is on; otherwise the container and shadow are hidden. A new adapter is
     * built on each call.
     */
    private fun setPremiumPackages(premiumPackages: List<SubscriptionPackage>?) {
        if (premiumPackages == null || premiumPackages.isEmpty()) {// TODO: bu kısım kalanların hepsini aldığında gösteriliyor.
            if (!AdvertisementManager.getInstance().isEnabled("feature.isPackagePayActive.android") &&
                AdvertisementManager.getInstance().isEnabled("feature.isPackageViewVisible.android")) {
                requireView().findViewById<LinearLayout>(com.weltato.sysabexGollerCepte.R.id.lnrPackages)?.visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(com.weltato.sysabexGollerCepte.R.id.top_title)?.visibility = View.GONE
                requireView().findViewById<View>(com.weltato.sysabexGollerCepte.R.id.packagesShadow)?.visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(com.weltato.sysabexGollerCepte.R.id.lnrPackages)?.visibility = View.GONE
                requireView().findViewById<View>(com.weltato.sysabexGollerCepte.R.id.packagesShadow)?.visibility = View.GONE
            }

            // Only in PremiumPackagesActivity is the empty state reported, through a dialog whose
            // OK button leaves the screen.
            if (activity is PremiumPackagesActivity) {
                val msg = resources.getString(R.string.message_no_packages)
                showMessage(msg)
            }
        } else {
            requireView().findViewById<LinearLayout>(com.weltato.sysabexGollerCepte.R.id.lnrPackages)?.visibility = View.VISIBLE
            requireView().findViewById<View>(com.weltato.sysabexGollerCepte.R.id.packagesShadow)?.visibility = View.VISIBLE
        }

        // Sends a SELECT_CONTENT event with the item details nested under "items", then runs the
        // same transaction flow as the popup button.
        val buyClickListener = { premiumPackage: SubscriptionPackage ->
            val packageName = if (Validate.stringsEqualOrEmpty(packageType, "GOOGLE")) "Google" else "Sysabex"
            val bundle: Bundle = Bundle()
            bundle.putString("item_id", premiumPackage.packageOfferId)
            bundle.putString("item_name", premiumPackage.packageName)
            bundle.putString("price", premiumPackage.price)
            bundle.putString("currency", "TRY")
            bundle.putString("item_category", "Paketler")
            bundle.putString("item_variant", "")
            bundle.putString("item_brand", packageName)
            bundle.putString("quantity", "1")
            Logger.d(bundle.toString(),TAG)

            val firebaseBundle:Bundle = Bundle()
            firebaseBundle.putBundle("items",bundle)
            context?.sendEventWithExtraBundle(
                FirebaseEventHelper
                    .EventType.SELECT_CONTENT_PURCHASE.apply { label = premiumPackage.packageName },
                firebaseBundle, FirebaseAnalytics.Event.SELECT_CONTENT)

            startTransactionFlow(premiumPackage)
        }

        // Opening details logs SHOW_PACKAGE; buying from the popup calls startTransactionFlow
        // directly, without the item bundle that the buy button sends.
        val detailClickListener: (SubscriptionPackage) -> Unit = { selectedPackage ->
            context?.sendEventWithExtraBundle(FirebaseEventHelper.EventType.SHOW_PACKAGE, Bundle().apply { putString("eventValue", "0") })
            context?.showPackagePopUp(selectedPackage, false, buttonListener = { startTransactionFlow(selectedPackage) })
        }

        val packagesRecyclerView = requireView().findViewById<RecyclerView>(com.weltato.sysabexGollerCepte.R.id.containerSubscriptions)
        packagesRecyclerView?.run {
            this.layoutManager = LinearLayoutManager(context,RecyclerView.VERTICAL, false)
            this.adapter = SubscriptionRVAdapter(buyClickListener, detailClickListener, mPurchaseViewModel!!)
            (this.adapter as SubscriptionRVAdapter).updateOwnedPackages(premiumPackages)
        }
    }

    /**
     * initViewModel runs before any fetch so progress and error updates have observers. When login
     * is required, nothing is fetched until the login result arrives with request code 88 and
     * RESULT_OK.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logEvent("Paketler")
        initViewModel()
        if (arguments != null)
            from = arguments!!.getString("from")
        if (!AuthenticationManager.getInstance().session.isLoggedIn && activity !is ProfileDetail) {
            showLogin()
            return
        }
        fetchProfileInfo()
    }

    /**
     * The layout comes from the com.sysabex.gollercepte1903 R class, unlike the view ids that use
     * the com.weltato.sysabexGollerCepte R class.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(com.sysabex.gollercepte1903.R.layout.fragment_purchase, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnPackagesLoadedListener) {
            packagesLoadedListener = context
        }
    }

    /**
     * Payment results other than RESULT_OK are ignored. For request 88, RESULT_OK reloads
     * everything; because fetchProfileInfo also chains a package fetch, packages are requested
     * twice. Cancelling while still logged out opens the login prompt again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // only the lower 16 bits carry this fragment's request code
        val result = requestCode and 0xffff
        when (result) {
            REQUEST_PAYMENT -> {
                if (resultCode == Activity.RESULT_OK)
                    doPostAction()
            }
            88 -> when (resultCode) {
                Activity.RESULT_OK -> {
                    fetchProfileInfo()
                    fetchSubscriptionPackages()
                }
                Activity.RESULT_CANCELED -> {
                    if (!AuthenticationManager.getInstance().session.isLoggedIn && activity !is ProfileDetail) {
                        showLogin()
                    }
                }
            }
        }
    }

    override fun onFailCreate(isOK: Boolean) {

    }

    /**
     * Does nothing when detached. Its dismiss button closes the prompt and backs out of the host
     * activity; the prompt's result returns under request code 88.
     */
    private fun showLogin() {
        val activity = activity ?: return
        showUserLogin(this@PurchaseFragment,
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                    activity.onBackPressed()
                }, 88)
    }

    /**
     * The result is delivered to onActivityResult under REQUEST_PAYMENT.
     */
    private fun startPayment(selectedPackage: SubscriptionPackage) {
        startActivityForResult(PaymentActivity.newIntent(requireActivity(), selectedPackage), REQUEST_PAYMENT)
    }

    /**
     * Does nothing without a context. Pressing OK also backs out of the activity, while cancelling
     * the dialog keeps the screen open.
     */
    private fun showMessage(msg: String) {
        val it = context ?: return
        val okText = resources.getString(R.string.okey)
        it.showAlert(resources.getString(R.string.warning), msg,
                okText,
                positiveButtonListener = DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                    activity?.onBackPressed()
                }, isCancelable = true)
    }

    /**
     * Returns true for every item, not only home, so no menu item reaches other handlers.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> requireActivity().onBackPressed()
        }
        return true
    }

    /**
     * Requests packages directly and again through the profile callback, so the list may be
     * redrawn twice.
     */
    fun updatePage() {
        fetchProfileInfo()
        fetchSubscriptionPackages()
    }

    /**
     * Implemented by the host activity to receive the list as soon as a fetch succeeds.
     */
    interface OnPackagesLoadedListener {
        fun onPackagesLoaded(premiumPackages: List<SubscriptionPackage>?)
    }

    companion object {
        const val REQUEST_PAYMENT = 99
        /**
         * Separate keys let APITaskManager track the profile and package requests independently.
         */
        const val fetchProfileInfoMerger = "fetchProfileInfoProgressMerger"
        const val fetchSubscriptionPackagesMerger = "fetchSubscriptionPackagesProgressMerger"
        const val TAG = "PurchaseFragment"
    }

}
