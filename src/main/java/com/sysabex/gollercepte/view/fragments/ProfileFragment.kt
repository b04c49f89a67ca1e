/*
 * Shows the profile screen: a masked user name, current and next badge images, owned subscriptions
 * and rewarded campaign cards, or a sign-in prompt when there is no session. updatePage is the
 * entry point. It runs when the view is created and again after payment, purchase or cancellation
 * results, and it either fetches the profile through Retrofit or switches to the not-logged-in
 * layout. The fetched ProfileResponse is kept in a field, which the badge, subscription and
 * placeholder code then read, so they only take effect after a successful fetch. Tapping an owned
 * subscription fetches its details and then either opens a detail screen or offers a cancel.
 * Logout and account change go through AuthenticationManager and the login SDK and end by
 * finishing the host activity.
 */
package com.sysabex.gollercepte.view.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.weltato.sysabexGollerCepte.AccountAccessManager
import com.weltato.sysabexGollerCepte.AllRozettesActivity
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.LoginSDKActivity
import com.weltato.sysabexGollerCepte.ProfileDetail
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.component.BaseFragment
import com.weltato.sysabexGollerCepte.fonttextview.LatoRegularTextView
import com.weltato.sysabexGollerCepte.fragment.PushNotificationManager
import com.weltato.sysabexGollerCepte.fragment.helper.FragmentVisibilityListener
import com.weltato.sysabexGollerCepte.network.AuthenticationManager
import com.weltato.sysabexGollerCepte.network.api.ServiceGenerator
import com.weltato.sysabexGollerCepte.network.services.authentication.BaseResponse
import com.weltato.sysabexGollerCepte.network.services.premium.CancelSubscriptionResponse
import com.weltato.sysabexGollerCepte.network.services.premium.PremiumService
import com.weltato.sysabexGollerCepte.network.services.premium.SubscriptionInfoResponse
import com.weltato.sysabexGollerCepte.network.services.premium.SubscriptionRequest
import com.weltato.sysabexGollerCepte.network.services.profile.CampaignBenefit
import com.weltato.sysabexGollerCepte.network.services.profile.ProfileResponse
import com.weltato.sysabexGollerCepte.network.services.profile.ProfileService
import com.weltato.sysabexGollerCepte.network.services.profile.UserPackage
import com.weltato.sysabexGollerCepte.service.task.APITaskManager
import com.weltato.sysabexGollerCepte.utils.Logger
import com.weltato.sysabexGollerCepte.utils.PrefsEncrypted
import com.weltato.sysabexGollerCepte.utils.SharedPrefHandler
import com.weltato.sysabexGollerCepte.utils.URLs
import com.weltato.sysabexGollerCepte.utils.Utils
import com.weltato.sysabexGollerCepte.utils.Validate
import com.sysabex.dssgate.DGLoginCoordinator
import com.sysabex.gollercepte.view.activities.HelpDetailActivity
import com.sysabex.gollercepte.view.activities.RewardedCampaignActivity
import com.sysabex.gollercepte.view.activities.Splash
import com.sysabex.gollercepte.view.adapters.OwnedSubscriptionRVAdapter
import com.sysabex.gollercepte.viewmodel.GameViewModel
import com.sysabex.gollercepte1903.R
import com.sysabex.utils.FirebaseEventHelper
import com.sysabex.utils.UserDataHelper
import com.sysabex.utils.inflater
import com.sysabex.utils.loadWithGlide
import com.sysabex.utils.sendEventWithExtraBundle
import com.sysabex.utils.showAlert
import com.sysabex.utils.showToast

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fragment for the profile screen; it is its own click listener for the buttons wired in
 * onFindView, and it implements the visibility callback with an empty body.
 */
class ProfileFragment : BaseFragment(), View.OnClickListener, FragmentVisibilityListener {

    /**
     * Last successful profile response, with userPackages already sorted by packageId; it stays
     * null until fetchProfileInfo succeeds, and setMyRosettes and setNoSubsPlaceHolder check it
     * before use.
     */
    private var profileResponse: ProfileResponse? = null
    private val authManager: AuthenticationManager = AuthenticationManager.getInstance()
    /**
     * Activity-scoped view model, assigned only inside logout so that clearToken can be called
     * after a successful logout.
     */
    var gModel: GameViewModel? = null
    private var txtNextRosetteTitle: LatoRegularTextView? = null

    companion object {
        /**
         * Task id under which APITaskManager tracks the profile-fetch progress; setShowProgresses
         * adds it and dismissProgresses removes it with the same key.
         */
        const val fetchProfileInfoMerger = "fetchProfileInfoProgressMerger"
        /**
         * Request code matched in onActivityResult; a RESULT_OK with this code reloads the page
         * through updatePage.
         */
        const val REQUEST_PAYMENT = 98
        const val TAG : String = "ProfileFragment"

        fun newInstance(): ProfileFragment = ProfileFragment()
    }

    /**
     * Cancels a subscription on the server and reports the result in a dialog; a null id returns
     * at once without showing progress.
     */
    fun cancelSubscription(subscriptionId: String?) {
        if (subscriptionId == null)
            return
        showProgress()
        val service: PremiumService = ServiceGenerator.createService(PremiumService::class.java)
        // The call is asynchronous, so progress shown above is dismissed in both callbacks; the
        // callbacks check context and activity because the fragment may be detached by the time
        // they run.
        service.cancelSubscription(SubscriptionRequest(subscriptionId))
            .enqueue(object : Callback<BaseResponse<CancelSubscriptionResponse>> {
                override fun onFailure(
                    call: Call<BaseResponse<CancelSubscriptionResponse>>,
                    t: Throwable
                ) {
                    dismissProgress()
                    context?.let { context ->
                        showToast(context, context.resources.getString(R.string.error2))
                    }
                }

                override fun onResponse(
                    call: Call<BaseResponse<CancelSubscriptionResponse>>,
                    response: Response<BaseResponse<CancelSubscriptionResponse>>
                ) {
                    dismissProgress()
                    // Nothing beyond dismissing progress happens when the body or its data is
                    // null, so an unsuccessful response shows no message.
                    response.body()?.let { response->
                        response.data?.let { data ->
                            UserDataHelper.fetchAnalyticsConfig()
                            // Setting this flag alongside the analytics refresh marks the ad
                            // configuration for reload, since a cancelled subscription can change
                            // it; logout sets the same flag.
                            PrefsEncrypted.putBoolean(
                                "keyAdConfigChanged",
                                true
                            )
                            activity?.let { activity ->
                                activity.showAlert(
                                    resources.getString(R.string.info),
                                    response.data?.message,
                                    resources.getString(R.string.ok),
                                    null,
                                    null,
                                    { dialogInterface, position ->
                                        dialogInterface?.dismiss()
                                        // Pressing OK reloads this page and, if the child
                                        // container holds a PurchaseFragment, reloads that too, so
                                        // both reflect the cancelled subscription.
                                        updatePage()
                                        val fragment = childFragmentManager.findFragmentById(R.id.ss)
                                        if (fragment is PurchaseFragment)
                                            fragment.updatePage()
                                    },
                                    null,
                                    null,
                                    true
                                )
                            }
                        }

                    }

                }


            })
    }

    /**
     * Removes the progress tracked under taskId from the shared APITaskManager and passes on its
     * Int result.
     */
    private fun dismissProgresses(taskId: String): Int {
        return APITaskManager.getInstance().removeProgress(taskId)
    }

    /**
     * Loads the profile and fills the campaign, badge and subscription sections from it; the
     * progress is keyed by fetchProfileInfoMerger and removed whether the call fails or succeeds.
     */
    private fun fetchProfileInfo() {
        setShowProgresses(fetchProfileInfoMerger)
        val profileService = ServiceGenerator.createService(ProfileService::class.java)
        val profileInfo = profileService.getProfileInfo()
        profileInfo.enqueue(object : Callback<ProfileResponse> {
            override fun onFailure(call: Call<ProfileResponse>, t: Throwable) {
                dismissProgresses(fetchProfileInfoMerger)
            }

            override fun onResponse(call: Call<ProfileResponse>, response: Response<ProfileResponse>) {
                // The view check stops the UI code below, which calls requireView, from running
                // after the view was destroyed while the request was in flight; a failed or empty
                // response leaves the previous profileResponse in place.
                if (view != null && response.isSuccessful && response.body() != null) {
                    profileResponse = response.body()
                    profileResponse?.let {
                        it.campaignBenefits?.let { campaignBenefits ->
                            showCampaigns(campaignBenefits)
                        }
                    }

                    // The package list is replaced with a copy sorted by packageId, so owned
                    // subscriptions are listed in id order, for example ids 3, 1, 2 become 1, 2,
                    // 3.
                    profileResponse?.let {
                        it.userPackages?.let {userPackages->
                            it.userPackages = userPackages.sortedBy {userPackage ->
                                userPackage.packageId
                            }
                        }
                    }
                    setMyRosettes()

                    // Passes the sorted list; when userPackages is null, setMySubscription is not
                    // called and the subscription section keeps its layout default.
                    profileResponse!!.userPackages?.let { setMySubscription(it) }
                }
                dismissProgresses(fetchProfileInfoMerger)
            }
        })
    }

    /**
     * Fetches the details of one subscription and hands them to successCallback; failures and
     * empty bodies pass null, but a null id returns without calling the callback at all.
     */
    private fun fetchSubscriptionInfo(subscriptionId: String?, successCallback: (SubscriptionInfoResponse?) -> Unit) {
        if (subscriptionId == null)
            return
        showProgress()
        val service: PremiumService = ServiceGenerator.createService(PremiumService::class.java)
        service.getSubscriptionInfo(SubscriptionRequest(subscriptionId))
            .enqueue(object : Callback<BaseResponse<SubscriptionInfoResponse>> {
                override fun onFailure(
                    call: Call<BaseResponse<SubscriptionInfoResponse>>,
                    t: Throwable
                ) {
                    dismissProgress()
                    successCallback(null)
                    t.printStackTrace()
                }

                override fun onResponse(
                    call: Call<BaseResponse<SubscriptionInfoResponse>>,
                    response: Response<BaseResponse<SubscriptionInfoResponse>>
                ) {
                    dismissProgress()
                    // Null is passed unless the call succeeded and both the body and its data are
                    // present.
                    if (response.isSuccessful && response.body() != null &&response.body()!!.data != null) {
                        successCallback(response.body()!!.data!!)
                    } else
                        successCallback(null)
                }
            })
    }

    /**
     * Logs the user out on the server and then clears every local trace of the session before
     * leaving the screen.
     */
    private fun logout() {
        showProgress()
        // Scoped to the activity, so the token cleared below is the one shared with other
        // fragments of that activity.
        gModel = ViewModelProvider(requireActivity()).get(GameViewModel::class.java)

        AuthenticationManager.getInstance().doLogout(object : AuthenticationManager.LogoutCallback {
            override fun onLogoutFailed(pAnsMsg: String?) {
                dismissProgress()
                // On failure only a toast is shown, and only if the server sent a non-empty
                // message; the session stays intact.
                if (pAnsMsg != null && pAnsMsg.isNotEmpty())
                    showToast(this@ProfileFragment, pAnsMsg)
            }

            override fun onLogoutSucceeded(pAnsMsg: String?) {
                dismissProgress()
                // The local session, the saved service-call time, the login SDK session, push
                // identity, analytics alias and view model token are all cleared before the user
                // is moved on.
                AuthenticationManager.getInstance().session.logOut()
                PrefsEncrypted.putString("idPoolServiceCallTime", null)
                DGLoginCoordinator.Builder().appId(255602).environment(LoginSDKActivity.LOGIN_SDK_ENV).build()
                DGLoginCoordinator.logout(this@ProfileFragment, 255602)
                PushNotificationManager.removeObsalioExternalId()
                context?.let {context->
                    PushNotificationManager.resetUser(context)
                }
                UserDataHelper.clearAlias()
                UserDataHelper.fetchAnalyticsConfig()
                PrefsEncrypted.putBoolean("keyAdConfigChanged", true)
                gModel?.clearToken()

                // With a non-empty server message, the user sees it first and the activity
                // finishes when OK is pressed. Otherwise the splash screen is started at once and
                // the activity finishes.
                if (context != null && pAnsMsg != null && pAnsMsg.isNotEmpty()) {
                    activity?.let { activity ->
                        activity.showAlert(
                            resources.getString(R.string.info),
                            pAnsMsg,
                            resources.getString(R.string.ok),
                            null,
                            null,
                            { dialogInterface, position ->
                                SharedPrefHandler.getInstance(context).putBoolean("isUserLogoutBySelf", true)
                                dialogInterface.dismiss()
                                this@ProfileFragment.activity?.finish()
                            },
                            null,
                            null,
                            false)
                    }
                } else {
                    startActivity(Intent(context, Splash::class.java))
                    activity?.finish()
                }
            }
        })
    }

    /**
     * Wires the click listeners of the profile buttons to onClick and sets the alert text font; it
     * needs the view to exist, so it runs from onActivityCreated.
     */
    private fun onFindView() {

        this.requireView().findViewById<AppCompatButton>(R.id.not_login_button).setOnClickListener(this)
        this.requireView().findViewById<Button>(R.id.all_rozettes_text).setOnClickListener(this)
        this.requireView().findViewById<AppCompatTextView>(R.id.how_get_rozette).setOnClickListener(this)
        this.requireView().findViewById<ImageView>(R.id.gsm_edit_button).setOnClickListener(this)
        this.requireView().findViewById<ImageView>(R.id.gsm_edit_button).setOnClickListener(this)
        this.requireView().findViewById<AppCompatButton>(R.id.btnLogout).setOnClickListener(this)
        this.requireView().findViewById<TextView>(R.id.loging_alert_text).typeface = Typeface.createFromAsset(this.requireContext().assets, "fonts/Lato-Regular.ttf")
    }

    /**
     * Shows the masked user name and the current and next badge images from profileResponse; it
     * does nothing when no profile has been loaded.
     */
    private fun setMyRosettes() {
        if (profileResponse == null || this.requireView().findViewById<LatoRegularTextView>(R.id.gsm_num) == null) {
            return
        }
        val userNumber = authManager.session.userName
        // The edit button becomes visible only when a user name exists, so a session without one
        // keeps the edit button at its layout default.
        if (!Validate.isNullOrEmpty(userNumber)) {
            var gsmNum = "5** *** ** **"
            try {
                // Keeps the first three and the ninth and tenth characters: "5321234567" becomes
                // "532****67". A name shorter than ten characters throws here, and the catch keeps
                // the fixed placeholder text.
                val startString = userNumber!!.substring(0, 3)
                val endString = userNumber.substring(8, 10)
                gsmNum = startString + "****" + endString
            } catch (e: Exception) {
            }

            this.requireView().findViewById<LatoRegularTextView>(R.id.gsm_num).setText(gsmNum)
            this.requireView().findViewById<ImageView>(R.id.gsm_edit_button).visibility = View.VISIBLE
        }

        // Both badge loads share center-crop options and a 300 ms cross-fade, and they use the
        // application context so the load is not bound to this fragment's lifecycle.
        val options = RequestOptions()
                .centerCrop()
        if (profileResponse!!.userBadges != null && !Validate.isNullOrEmpty(profileResponse!!.userBadges!!.currentBadgeImageUrl)) {
            Glide.with(requireActivity().applicationContext)
                    .setDefaultRequestOptions(options)
                    .load(profileResponse!!.userBadges!!.currentBadgeImageUrl)
                    .transition(DrawableTransitionOptions().crossFade(300))
                    .into(this.requireView().findViewById(R.id.current_lvl_image))

        }
        if (profileResponse!!.userBadges != null && !Validate.isNullOrEmpty(profileResponse!!.userBadges!!.nextBadgeImageUrl)) {

            Glide.with(requireActivity().applicationContext)
                    .setDefaultRequestOptions(options)
                    .load(profileResponse!!.userBadges!!.nextBadgeImageUrl)
                    .listener(object : RequestListener<Drawable> {
                        // When the next badge fails to load, its image and title are hidden rather
                        // than left empty; returning false lets Glide still run its own failure
                        // handling on the target.
                        override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                            if (txtNextRosetteTitle != null) {
                                txtNextRosetteTitle!!.visibility = View.GONE
                            }
                            if (requireView().findViewById<ImageView>(R.id.next_lvl_image) != null) {
                                requireView().findViewById<ImageView>(R.id.next_lvl_image).visibility = View.GONE
                            }
                            return false
                        }

                        // Returning false leaves Glide to set the loaded image on the target as
                        // usual.
                        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                            return false
                        }
                    })
                    .transition(DrawableTransitionOptions().crossFade(300))
                    .into(this.requireView().findViewById(R.id.next_lvl_image))
        }


    }

    /**
     * Shows the owned-subscription list with a click action per package; the list is only shown
     * when the cached profile has a non-empty package list.
     */
    private fun setMySubscription(ownedPackages: List<UserPackage>) {
        // With a loaded profile and visible passed as false, setNoSubsPlaceHolder hides the
        // no-subscription placeholder, so it is hidden before the list is filled.
        setNoSubsPlaceHolder(false)

        if (profileResponse != null && !Validate.isNullOrEmpty(profileResponse!!.userPackages)) {

            // Tapping a package logs the SHOW_SUBS event with eventValue "0" and then fetches that
            // subscription's details.
            val detailClickListener : (UserPackage) -> Unit = { userPackage: UserPackage ->
                context?.sendEventWithExtraBundle(FirebaseEventHelper.EventType.SHOW_SUBS, Bundle().apply {
                    putString("eventValue", "0")
                })
                fetchSubscriptionInfo(userPackage.subscriptionId, object : (SubscriptionInfoResponse?) -> Unit {
                    override fun invoke(subscriptionInfo: SubscriptionInfoResponse?) {
                        // A null result, from a failed or empty fetch, does nothing. Without
                        // change info the order details open in SubscriptionDetailActivity; with
                        // change info the user is offered a cancel.
                        if (subscriptionInfo != null) {
                            if (subscriptionInfo.orderDetailChangeInfo == null) {
                                val intent = Intent(context, SubscriptionDetailActivity::class.java)
                                intent.putExtra(SubscriptionDetailActivity.ORDER_DETAIL_INFO, subscriptionInfo.orderDetailInfo)
                                startActivity(intent)
                            } else {
                                showCancelSubscriptionAlertDialog(subscriptionInfo)
                            }
                        }
                    }
                })
            }
            requireView().findViewById<View>(R.id.subs_container).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.containerOwnedSubscription).visibility = View.VISIBLE
            // A new vertical layout manager and adapter are set on every call, so each profile
            // reload rebuilds the list from the given packages.
            requireView().findViewById<RecyclerView>(R.id.containerOwnedSubscription).layoutManager = LinearLayoutManager(requireView().findViewById<RecyclerView>(R.id.containerOwnedSubscription).context, LinearLayoutManager.VERTICAL, false)
            val adapter = OwnedSubscriptionRVAdapter(detailClickListener)
            requireView().findViewById<RecyclerView>(R.id.containerOwnedSubscription).adapter = adapter
            adapter.updateOwnedPackages(ownedPackages)
        }
    }

    /**
     * Starts the progress tracked under taskId, skipped when the fragment has no activity or the
     * activity is finishing.
     */
    private fun setShowProgresses(taskId: String) {
        if (activity == null)
            return

        if (!requireActivity().isFinishing)
            APITaskManager.getInstance().addProgress(activity, taskId)
    }

    /**
     * Shows the campaign cards whose campaignId matches the configured campaign id. If either the
     * id or the card image is missing from the advertisement config, it returns and the list is
     * left as it was.
     */
    private fun showCampaigns(campaignBenefits:  ArrayList<CampaignBenefit>) {

        val campaignId = AdvertisementManager.getInstance().getId("campaign.iphone.visible")
        val campaignImage = AdvertisementManager.getInstance().get("campaign.iphone.cardImage")

        if (campaignId.isNullOrEmpty() || campaignImage.isNullOrEmpty())
            return

        // Only benefits with the configured id are kept; for example, with a configured id of "7",
        // benefits with ids "7", "3" and "7" yield two cards.
        val filteredCampaigns = ArrayList<CampaignBenefit>()
        for (benefit: CampaignBenefit? in campaignBenefits) {
            if (benefit!!.campaignId == campaignId) {
                filteredCampaigns.add(benefit)
            }
        }

        // The adapter captures filteredCampaigns and campaignImage from this call, so every card
        // shows the same configured image.
        val rewardedCampaignAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            inner class RewardedCampaignViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
                private val tvRewardedCardTitle: TextView = itemView.findViewById(R.id.tvRewardedCardTitle)
                private val tvRewardedCampaignDate: TextView = itemView.findViewById(R.id.tvRewardedCampaignDate)
                private val tvRights: TextView = itemView.findViewById(R.id.tvRights)
                private val imgCampaignCard: ImageView = itemView.findViewById(R.id.imgCampaignCard)

                @SuppressLint("SetTextI18n")
                fun bindTo(benefit: CampaignBenefit) {
                    tvRewardedCampaignDate.text = "${benefit.startDate} - ${benefit.endDate}"
                    tvRewardedCardTitle.text = benefit.name
                    tvRights.text = "${benefit.value}"
                    imgCampaignCard.loadWithGlide(campaignImage)
                    itemView.setOnClickListener {
                        // The activity check stops startActivity from being called after the
                        // fragment is detached.
                        if (activity != null) {
                            startActivity(RewardedCampaignActivity
                                .newIntent(this@RewardedCampaignViewHolder.itemView.context,
                                        benefit.name?: "",
                                        benefit.startDate + " - " + benefit.endDate))
                        }
                    }
                }
            }

            override fun getItemCount(): Int {
                return filteredCampaigns.size
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

                val view = parent.inflater.inflate(R.layout.item_rewarded_campaign, parent, false)
                return RewardedCampaignViewHolder(view)
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val item = filteredCampaigns[position]
                // The cast holds because onCreateViewHolder only ever creates
                // RewardedCampaignViewHolder.
                val itemHolder = holder as RewardedCampaignViewHolder
                itemHolder.bindTo(item)
            }
        }
        // Returns without showing anything if the layout has no such list.
        val rewardRv = requireView().findViewById<RecyclerView>(R.id.rvRewardedCampaign) ?: return
        rewardRv.visibility = View.VISIBLE
        rewardRv.layoutManager = LinearLayoutManager(rewardRv.context, LinearLayoutManager.VERTICAL, false)
        rewardRv.adapter = rewardedCampaignAdapter
    }

    /**
     * Asks the user to confirm the change described by orderDetailChangeInfo; on yes it cancels
     * the subscription whose id comes from that same object.
     */
    private fun showCancelSubscriptionAlertDialog(subscriptionInfo: SubscriptionInfoResponse){
        activity?.let {activity->
            activity.showAlert(resources.getString(R.string.info),subscriptionInfo.orderDetailChangeInfo!!.title!!,resources.getString(R.string.yes),resources.getString(R.string.no),null,
                { dialogInterface, i ->
                    dialogInterface.dismiss()
                    cancelSubscription(subscriptionInfo.orderDetailChangeInfo!!.subscriptionId)
                },null,null,true)
        }

    }

    /**
     * Warns that changing the number replaces the current user; on yes it starts the login flow
     * with request code 88, whose result is handled in onActivityResult.
     */
    private fun showWarningForChangingCurrentUser() {
        val okListener = DialogInterface.OnClickListener{ dialog, _ ->
            try {
                dialog?.dismiss()
            } catch (e: Exception) {
                Logger.e(e)
            }

            startMobileConnectFastLoginActivity()
        }
        activity?.let { activity ->
            activity.showAlert(
                GollerCepteBaseApp.getInstance().globals.appName,
                getString(R.string.profile_warning_for_changing_current_user),
                resources.getString(R.string.yes),
                resources.getString(R.string.no),
                null,
                okListener
            )
        }
    }

    private fun startAllRosettesActivity() {
        startActivity(AllRozettesActivity.newIntent(activity))
    }

    /**
     * Opens the help page for earning badges, passing the given title and the fixed points URL
     * under the extras keys "title" and "url".
     */
    private fun startDetailActivity(title: String) {
        val myIntent = Intent(context, HelpDetailActivity::class.java)
        val bundle = Bundle()
        bundle.putString("title", title)
        bundle.putString("url", URLs.HOW_TO_GAIN_POINTS_URL)
        myIntent.putExtras(bundle)
        startActivity(myIntent)
    }

    private fun startMobileConnectFastLoginActivity() {
        AccountAccessManager.startLoginForResult(this, 88)
    }

    /**
     * Reloads the profile when a session exists; otherwise it shows the sign-in background and
     * hides the profile details, leaving older content in place.
     */
    private fun updatePage() {
        if (AuthenticationManager.getInstance().session.isLoggedIn)
            fetchProfileInfo()
        else {
            this.requireView().findViewById<RelativeLayout>(R.id.profile_not_login_bg).visibility = View.VISIBLE
            this.requireView().findViewById<LinearLayout>(R.id.profile_detail_cont).visibility = View.GONE
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView and onViewCreated, so requireView in onFindView has a view to
        // return.
        onFindView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Masking keeps the low 16 bits of the request code, so a code carrying extra high bits,
        // such as 0x10058, still compares equal to 88.
        when (requestCode and 0xffff) {
            // After a successful login for code 88, the host activity finishes and the profile
            // detail screen is started in its place.
            88 -> if (resultCode == Activity.RESULT_OK && activity != null) {
                requireActivity().finish()
                startActivity(Intent(requireActivity(), ProfileDetail::class.java))
            }

            REQUEST_PAYMENT -> if (resultCode == Activity.RESULT_OK) {
                updatePage()
            }
        }
    }

    /**
     * Routes taps from the views wired in onFindView; both login and account change use request
     * code 88.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.not_login_button -> AccountAccessManager.startLoginForResult(this, 88)

            R.id.gsm_edit_button -> showWarningForChangingCurrentUser()

            R.id.all_rozettes_text -> startAllRosettesActivity()

            R.id.how_get_rozette -> {
                val title = getString(R.string.howto_getrozette)
                startDetailActivity(title)
                logEvent("Profil/Üyelik/Nasıl Rozet Kazanırım")
            }

            // Logout needs confirmation, and logout itself only runs when the user answers yes.
            R.id.btnLogout -> {
                if (context != null) {
                    activity?.let { activity ->
                        activity.showAlert(
                            requireContext().resources.getString(R.string.warning),
                            requireContext().resources.getString(R.string.confirmation_message_logout),
                            requireContext().resources.getString(R.string.yes),
                            requireContext().resources.getString(R.string.no),
                            null,
                            { dialog: DialogInterface, which: Int ->
                                dialog.dismiss()
                                logout()
                            },
                            null,
                            null,
                            false
                        )
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.nd_profile, container, false)
    }

    override fun onFailCreate(isOK: Boolean) {}

    override fun onFragmentVisible() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updatePage()
    }

    /**
     * Shows or hides the no-subscription placeholder and fills its container once. It is hidden
     * when a profile is loaded and has packages, or when visible is false; with no loaded profile
     * it is always shown.
     */
    fun setNoSubsPlaceHolder(visible: Boolean = false) {
        if (requireView().findViewById<RelativeLayout>(R.id.no_sub_holder) == null)
            return
        requireView().findViewById<RelativeLayout>(R.id.no_sub_holder).visibility =
                if (profileResponse != null && (!Validate.isNullOrEmpty(profileResponse!!.userPackages)|| !visible)) View.GONE else View.VISIBLE

        // The content is inflated only when the container is empty, so repeated calls never add a
        // second placeholder.
        if (requireView().findViewById<RelativeLayout>(R.id.no_sub_holder).childCount <= 0) {
            val view = layoutInflater.inflate(R.layout.subs_placeholder, null)
            view.layoutParams = AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Utils.dpToPixel(context, 170)
            )
            var liveScoreFavTeamTxt = requireContext().resources.getString(R.string.no_sub_string)

            val liveScoreFavTeamPlaceHolder = view.findViewById<TextView>(R.id.live_score_fav_team_txt)
            liveScoreFavTeamPlaceHolder.gravity = Gravity.CENTER
            val ss1 = SpannableString(liveScoreFavTeamTxt)
            // The span enlarges the whole message by a factor of 1.2.
            ss1.setSpan(RelativeSizeSpan(1.2f), 0, liveScoreFavTeamTxt.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            liveScoreFavTeamPlaceHolder.text = ss1

            val cancelIcon = view.findViewById<ImageView>(R.id.header_close_icon)
            // The close icon only hides the container, so a later call can show it again without
            // inflating anew.
            cancelIcon.setOnClickListener { _: View ->
                requireView().findViewById<RelativeLayout>(R.id.no_sub_holder).visibility = View.GONE
            }
            // Tapping the placeholder scrolls the page to the bottom of the badge section.
            view.setOnClickListener({
                requireView().findViewById<NestedScrollView>(R.id.profile_nested_scroll).smoothScrollTo(0, requireView().findViewById<View>(R.id.rosette_container).bottom)
            })
            requireView().findViewById<RelativeLayout>(R.id.no_sub_holder).addView(view)
        }
    }

    /**
     * Lets other code reload the page, for example after a purchase, through updatePage.
     */
    fun updatePurchase() {
        updatePage()
    }
}
