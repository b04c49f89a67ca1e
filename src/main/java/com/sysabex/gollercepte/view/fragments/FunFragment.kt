/*
 * Builds an entertainment screen whose entries are shown or hidden by remote feature flags read
 * from AdvertisementManager, plus a rights panel filled from network calls. onViewCreated wires
 * the click listeners, applies the flag-driven visibility and starts with funlist_hergol hidden.
 * Each onResume with a logged-in session runs fetchUserClaims, then eachGoalRemoteControl, then
 * initViews, which calls showExtraClaimsViews. Each of those steps may show or hide the cards.
 * Clicks go through onClick, the extra-claim button or the popup list, and all of them share the
 * lastTimeClicked debounce. A login started from tryLoginGame returns through onActivityResult
 * with request code 102, which retries the game launch.
 */
package com.sysabex.gollercepte.view.fragments

import android.animation.ObjectAnimator
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.SystemClock
import android.text.SpannableString
import android.text.style.StyleSpan
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.obsalio.Obsalio
import com.weltato.sysabexGollerCepte.AccountAccessManager
import com.weltato.sysabexGollerCepte.MainActivity
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.adapter.PagerStripAdapter
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.component.BaseFragment
import com.weltato.sysabexGollerCepte.fonttextview.LatoRegularTextView
import com.weltato.sysabexGollerCepte.network.AuthenticationManager
import com.weltato.sysabexGollerCepte.network.api.ServiceGenerator
import com.weltato.sysabexGollerCepte.network.services.entertainment.EntertainmentService
import com.weltato.sysabexGollerCepte.network.services.entertainment.ExtraClaimPackage
import com.weltato.sysabexGollerCepte.network.services.entertainment.ExtraClaims
import com.weltato.sysabexGollerCepte.network.services.entertainment.ExtraClaimsResponse
import com.weltato.sysabexGollerCepte.network.services.entertainment.PlayedMatchesResponse
import com.weltato.sysabexGollerCepte.network.services.entertainment.UserClaimsResponse
import com.weltato.sysabexGollerCepte.utils.GCGlobalsBase
import com.sysabex.gollercepte.ViewModelFactory
import com.sysabex.gollercepte.view.activities.ConfirmationActivity
import com.sysabex.gollercepte.view.activities.GameActivity
import com.sysabex.gollercepte.view.activities.InviteFriendActivity
import com.sysabex.gollercepte.view.activities.WebGameActivity
import com.sysabex.gollercepte.viewmodel.InviteFriendViewModel
import com.sysabex.utils.AdManager
import com.sysabex.utils.SspManager
import com.sysabex.utils.ToplaKazanEventHelper
import com.sysabex.utils.checkLastClickTime
import com.sysabex.utils.getAlertBuilder
import com.sysabex.utils.loadWithGlide
import com.sysabex.utils.sendScreenViewEvent
import com.sysabex.utils.showAlert
import com.sysabex.utils.showUserLogin

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Besides being a fragment, the class is the single click listener for every tappable card, and
 * onClick dispatches on the view id.
 */
class FunFragment : BaseFragment(), View.OnClickListener {

    /**
     * Holds the elapsedRealtime of the last accepted click. isClickDisabled reads and updates it
     * for onClick, the popup list and the extra-claim button, so a tap on any of them blocks the
     * others for 500 ms.
     */
    private var lastTimeClicked: Long = 0

    /**
     * Computed once on first access and then cached for the fragment's lifetime, so later flag
     * changes are not seen. It only decides whether hideExtraRights swaps the goal card image.
     */
    private val hasGoalMBConfig by lazy {
        AdvertisementManager.getInstance().isEnabled("feature.isPackagePayActive.android") ||
                AdvertisementManager.getInstance().isEnabled("feature.isHg100mbVisible.android") ||
                AdvertisementManager.getInstance().isEnabled("feature.isExtraClaimPayActive.android")
    }

    /**
     * One lazily created Retrofit service is reused by all three claim requests in this fragment.
     */
    private val entertainmentService by lazy {
        ServiceGenerator.createService(EntertainmentService::class.java)
    }

    /**
     * Decides whether the funlist_hergol card stays visible, using the played-matches list
     * together with the claims already fetched. The same claims response is forwarded to
     * initViews, which only runs if the card is not hidden first.
     */
    private fun eachGoalRemoteControl(userClaimsResponse: UserClaimsResponse?) {
        showProgress()
        entertainmentService.playedMatches.enqueue(object : Callback<PlayedMatchesResponse> {
            override fun onResponse(call: Call<PlayedMatchesResponse>, response: Response<PlayedMatchesResponse>) {
                dismissProgress()
                // If the response failed or has no body, nothing changes except that the progress
                // indicator is dismissed, so the card keeps its current visibility (GONE from
                // onViewCreated on the first pass).
                if (response.isSuccessful && response.body() != null) {
                    val playedMatchesResponse = response.body()

                    val playedMatches =
                        playedMatchesResponse?.playedEachGoal100MbList ?: listOf()

                    // The card is hidden only when all of these hold: the played list is empty,
                    // both pay flags are off, canPlayFree is not true, and weekPlayedCount is at
                    // most 0. For example, an empty list with flags off, canPlayFree false and
                    // weekPlayedCount 0 hides the card and skips initViews, while weekPlayedCount
                    // 2 falls through and shows it.
                    if (playedMatches.isEmpty()) {
                        if (!AdvertisementManager.getInstance().isEnabled("feature.isPackagePayActive.android") &&
                                !AdvertisementManager.getInstance().isEnabled("feature.isExtraClaimPayActive.android") &&
                                userClaimsResponse?.canPlayFree != true
                        ) {
                            if ((userClaimsResponse?.userClaims?.weekPlayedCount!!) <= 0) {
                                (requireView().findViewById<View>(R.id.funlist_hergol) as ConstraintLayout?)?.visibility =
                                    View.GONE
                                return
                            }
                        }
                    }
                    // This lookup goes through the host activity's view hierarchy, so it is
                    // skipped once the fragment is detached.
                    if (activity != null) {
                        (activity!!.findViewById<View>(R.id.funlist_hergol))?.setVisibility(View.VISIBLE)
                    }
                    initViews(userClaimsResponse)
                }
            }

            override fun onFailure(call: Call<PlayedMatchesResponse>, t: Throwable) {
                dismissProgress()
                // The callback can arrive after the view is destroyed, so this check comes before
                // any requireView call.
                if (view == null) return
                // On a network failure the played matches are unknown, so only the two pay flags
                // and canPlayFree decide whether the card is shown and filled.
                if (AdvertisementManager.getInstance()
                        .isEnabled("feature.isPackagePayActive.android") ||
                    AdvertisementManager.getInstance()
                        .isEnabled("feature.isExtraClaimPayActive.android") || userClaimsResponse?.canPlayFree == true) {
                    (requireView().findViewById<View>(R.id.funlist_hergol) as ConstraintLayout?)?.visibility =
                        View.VISIBLE
                    initViews(userClaimsResponse)
                } else {
                    (requireView().findViewById<View>(R.id.funlist_hergol) as ConstraintLayout?)?.visibility =
                        View.GONE
                }
                t.printStackTrace()
            }
        })
    }

    /**
     * The success callback runs only for a successful, non-null body whose packageInfo and
     * extraClaimPackages are both non-empty. Any other outcome just dismisses progress and shows
     * nothing.
     */
    private fun fetchExtraUserClaims(successCallback: (ExtraClaimsResponse) -> Unit) {
        if (context == null) return
        showProgress()
        entertainmentService.extraClaims.enqueue(object : Callback<ExtraClaimsResponse> {
            override fun onResponse(call: Call<ExtraClaimsResponse>, response: Response<ExtraClaimsResponse>) {
                dismissProgress()
                if (response.isSuccessful && response.body() != null)
                    response.body()!!.apply {
                        if (!packageInfo.isNullOrEmpty() && !extraClaimPackages.isNullOrEmpty())
                            successCallback(this)
                    }
            }

            override fun onFailure(call: Call<ExtraClaimsResponse>, t: Throwable) {
                dismissProgress()
                t.printStackTrace()
            }
        })
    }

    /**
     * This is the entry point from onResume. On success it continues only when the
     * isHg100mbVisible flag is on; otherwise the panels stay as they are. An HTTP error or a
     * network failure hides the extra-rights card, provided the view still exists.
     */
    private fun fetchUserClaims() {
        showProgress()
        entertainmentService.userClaims.enqueue(object : Callback<UserClaimsResponse> {
            override fun onResponse(call: Call<UserClaimsResponse>, response: Response<UserClaimsResponse>) {
                dismissProgress()
                if (response.isSuccessful && response.body() != null) {
                    if (AdvertisementManager.getInstance().isEnabled("feature.isHg100mbVisible.android"))
                        eachGoalRemoteControl(response.body())
                } else {
                    if (view != null) hideExtraRights(true)
                }
            }

            override fun onFailure(call: Call<UserClaimsResponse>, t: Throwable) {
                dismissProgress()
                if (view != null) hideExtraRights(true)
                t.printStackTrace()
            }
        })
    }

    /**
     * Shows or hides the extra-rights card and its claims row together. When showing, it also
     * re-applies the claim button's visibility. The goal card image switches between the plain and
     * the rounded soccer drawable only when none of the three flags in hasGoalMBConfig is on.
     */
    private fun hideExtraRights(hide: Boolean) {
        (requireView().findViewById<MaterialCardView>(R.id.cardViewExtraRights))?.visibility =
            if (hide) View.GONE else View.VISIBLE
        if (!hide) {
            (requireView().findViewById<LinearLayout>(R.id.lnrExtraClaims))?.visibility =
                    View.VISIBLE
            hideExtraRightsClaimButton()

            if (!hasGoalMBConfig)
                (requireView().findViewById<AppCompatImageView>(R.id.appCompatImageView4))?.setImageResource(com.sysabex.resourcemodule.R.drawable.soccer_photo)
        } else {
            (requireView().findViewById<LinearLayout>(R.id.lnrExtraClaims))?.visibility =
                    View.GONE

            if (!hasGoalMBConfig)
                (requireView().findViewById<AppCompatImageView>(R.id.appCompatImageView4))?.setImageResource(com.sysabex.resourcemodule.R.drawable.soccer_photo_rounded)
        }
    }

    /**
     * Besides returning the isExtraClaimPayActive flag, this shows or hides the claim button and
     * drops the row's minimum height to 0 when the button is hidden. Callers that test its result
     * therefore also change these views.
     */
    private fun hideExtraRightsClaimButton(): Boolean {
        val enable = AdvertisementManager.getInstance().isEnabled("feature.isExtraClaimPayActive.android")

        (requireView().findViewById<MaterialButton>(R.id.btnExtraClaims))?.visibility =
                if (enable) View.VISIBLE else View.GONE

        if (!enable)
            (requireView().findViewById<LinearLayout>(R.id.lnrExtraClaims)).minimumHeight =
                    0

        return enable
    }

    /**
     * Fills the rights panels from the claims response and does nothing for a null response or a
     * detached fragment. include3 is made visible first and may be set to INVISIBLE again further
     * down.
     */
    private fun initViews(userClaimsResponse: UserClaimsResponse?) {
        if (userClaimsResponse == null) return
        if (activity == null) return

        (requireView().findViewById<View>(R.id.include3))?.visibility = View.VISIBLE

        // A null sysabexSubscriber skips this block entirely. A false value hides the
        // funlist_hergol card, even after eachGoalRemoteControl has shown it.
        userClaimsResponse.sysabexSubscriber?.let {
            if (!it)
                (requireView().findViewById<ConstraintLayout>(R.id.funlist_hergol))?.visibility =
                        View.GONE
            else {
                userClaimsResponse.userExtraClaims?.apply {
                    // A null packagePlayableCount counts as no remaining rights. Any non-zero
                    // difference counts as remaining: 5−3=2 gives true, 3−3=0 gives false, and
                    // 2−3=−1 also gives true.
                    val hasRemainingRights = (packagePlayableCount?.minus(weekPlayedCount) ?: 0) != 0

                    // When hasRemainingRights is true, the short-circuit skips the button call
                    // here, but hideExtraRights(false) calls it anyway. Since it is true in this
                    // branch, hideExtraRights(!it) shows the card.
                    if (hasRemainingRights || hideExtraRightsClaimButton()) {
                        hideExtraRights(!it)
                        showExtraClaimsViews(userClaimsResponse.userExtraClaims)
                    } else
                        hideExtraRights(true)
                }
            }
        }

        if (!userClaimsResponse.packageExpireInfo.isNullOrEmpty()) {
            (requireView().findViewById<AppCompatTextView>(R.id.tvMbEndDate))?.also {
                it.visibility = View.VISIBLE
                it.text = userClaimsResponse.packageExpireInfo
            }
        } else
            (requireView().findViewById<AppCompatTextView>(R.id.tvMbEndDate))?.visibility =
                    View.GONE

        // Rights are scaled by 1000 so the integer progress bar animates in small steps rather
        // than one step per right. For example, 5 playable and 3 played give max 5000 and an
        // animation from 0 to 2000.
        val totalRights = userClaimsResponse.userClaims?.packagePlayableCount?.times(1000)

        val remainingRights = userClaimsResponse.userClaims?.run {
            (packagePlayableCount - weekPlayedCount) * 1000
        }

        if (totalRights != null && remainingRights != null) {
            // A total of zero or less makes include3 INVISIBLE rather than GONE, so the panel
            // keeps its layout space.
            if (totalRights > 0) {
                (requireView().findViewById<View>(R.id.fun_progress) as ProgressBar?)!!.max = totalRights

                val animation = ObjectAnimator.ofInt(
                    (requireView().findViewById<View>(R.id.fun_progress) as ProgressBar?)!!,
                    "progress",
                    0,
                    remainingRights
                )
                animation.duration = 1500
                animation.interpolator = DecelerateInterpolator()
                animation.start()

                // The label is clamped at 0, unlike the animated value. For example, 5 playable
                // and 3 played show "2/5", and the bold span covers the digits of the remaining
                // count, here one character.
                var p = userClaimsResponse.userClaims.packagePlayableCount - userClaimsResponse.userClaims.weekPlayedCount
                if (p < 0) p = 0
                val s = "$p/${userClaimsResponse.userClaims.packagePlayableCount}"
                val spannableStringBuilder = SpannableString(s)
                spannableStringBuilder.setSpan(StyleSpan(Typeface.BOLD), 0, "$p".length, 0)
                (requireView().findViewById<View>(R.id.remain_rights) as AppCompatTextView?)!!.text =
                    spannableStringBuilder
            } else (requireView().findViewById<View>(R.id.include3)).visibility = View.INVISIBLE
        }
    }

    /**
     * This getter has a side effect. Within 500 ms of the last accepted click it returns true;
     * otherwise it records the current time and returns false, so each read that passes starts a
     * new window.
     */
    private val isClickDisabled: Boolean
        get() {
            val currentTime = SystemClock.elapsedRealtime()
            if (currentTime - lastTimeClicked < 500) {
                return true
            }
            lastTimeClicked = SystemClock.elapsedRealtime()
            return false
        }

    /**
     * The ViewModel is scoped to this fragment, and both observers follow viewLifecycleOwner, so
     * they stop when the view is destroyed. The fetch is started only after the observers are
     * registered, so the loading state and the info texts reach the card.
     */
    private fun setInviteFriendCard() {
        val viewModel = ViewModelProvider(
            this, ViewModelFactory.getInstance()
        )[InviteFriendViewModel::class.java]

        viewModel.isLoading.observe(viewLifecycleOwner) {
            if (it) showProgress() else dismissProgress()
        }

        (requireView().findViewById<ConstraintLayout>(R.id.clInviteFriend))?.also {
            it.visibility = View.VISIBLE
            it.setOnClickListener(this)
        }

        viewModel.inviteFriendInfo.observe(viewLifecycleOwner) { info ->
            (requireView().findViewById<AppCompatTextView>(R.id.tvInviteCardTitle))?.text = info.cardTitle
            (requireView().findViewById<AppCompatTextView>(R.id.tvInviteCardText))?.text = info.cardText
        }

        viewModel.fetchInviteFriendInfo()
    }

    /**
     * Opens a dialog listing the package descriptions; packages without a description are left out
     * of the list. Tapping a row dismisses the dialog and opens ConfirmationActivity with the
     * packageId of extraClaims at that position. A null packageId only dismisses the dialog.
     */
    internal fun showExtraClaimPopUp(message: String?, extraClaims: List<ExtraClaimPackage>) {
        if (context == null) return
        val builder = requireContext().getAlertBuilder(resources.getString(com.sysabex.resourcemodule.R.string.info))

        val extraClaimsInfo = arrayListOf<String>().apply {
            extraClaims.forEach { item ->
                item.description?.also { add(it) }
            }
        }
        // The row layout, dialog layout and ids come from the com.sysabex.gollercepte1903 resource
        // package, not from this module's R.
        val adapter = ArrayAdapter(requireContext(), com.sysabex.gollercepte1903.R.layout.layout_row, extraClaimsInfo)

        val view = layoutInflater.inflate(com.sysabex.gollercepte1903.R.layout.dialog_extra_claim, null)
        (view.findViewById<TextView>(com.sysabex.gollercepte1903.R.id.tv_msg)).text = message
        val listView = view.findViewById<ListView>(com.sysabex.gollercepte1903.R.id.lv_items)
        listView.adapter = adapter

        builder.setView(view)
            .setNegativeButton(
                resources.getString(com.sysabex.resourcemodule.R.string.cancel)
            ) { dialogInterface: DialogInterface, _: Int -> dialogInterface.dismiss() }

        // The dialog is created before the item listener is set so that the listener can dismiss
        // it.
        val dialog = builder.create()

        listView.setOnItemClickListener { _, _, position, _ ->
            if (isClickDisabled) return@setOnItemClickListener
            dialog.dismiss()
            extraClaims[position].packageId?.apply {
                startActivity(ConfirmationActivity.newExtraClaimIntent(requireContext(), this))
            }
        }

        dialog.show()
    }

    /**
     * Fills the extra-claims panel. Each text is shown only when it is non-empty, and the claim
     * button is set up only when buttonName is non-empty and the pay flag is on.
     */
    private fun showExtraClaimsViews(userExtraClaims: ExtraClaims?) {
        if (userExtraClaims == null) return

        if (!userExtraClaims.vrcClaimInfo.isNullOrEmpty()) {
            (requireView().findViewById<LatoRegularTextView>(R.id.tvExtraClaimsDetail))?.also {
                it.visibility = View.VISIBLE
                it.text = userExtraClaims.vrcClaimInfo
            }
        } else
            (requireView().findViewById<LatoRegularTextView>(R.id.tvExtraClaimsDetail))?.visibility =
                    View.GONE

        if (!userExtraClaims.vrcClaimInfoMessage.isNullOrEmpty()) {
            (requireView().findViewById<LatoRegularTextView>(R.id.tvExtraClaimsSubDetail))?.also {
                it.visibility = View.VISIBLE
                it.text = userExtraClaims.vrcClaimInfoMessage
            }
        } else
            (requireView().findViewById<LatoRegularTextView>(R.id.tvExtraClaimsSubDetail))?.visibility =
                    View.GONE

        userExtraClaims.buttonName?.takeIf { it.isNotEmpty() }?.also { btnText ->
            if (hideExtraRightsClaimButton())
                (requireView().findViewById<MaterialButton>(R.id.btnExtraClaims))?.also {
                    it.text = btnText
                    // On tap, a logged-in user fetches the extra claims and sees the package
                    // popup. Otherwise a login alert appears, and its confirm action starts the
                    // login flow.
                    it.setOnClickListener {
                        if (isClickDisabled) return@setOnClickListener
                        if (activity == null) return@setOnClickListener
                        if (AuthenticationManager.getInstance().session.isLoggedIn) {
                            fetchExtraUserClaims { claims ->
                                showExtraClaimPopUp(claims.packageInfo, claims.extraClaimPackages)
                            }
                        } else {
                            activity?.apply {
                                showAlert(
                                    it.resources.getString(com.sysabex.resourcemodule.R.string.info),
                                    it.resources.getString(com.sysabex.resourcemodule.R.string.login_required),
                                    "Giriş Yap",
                                    "Hayır",
                                    null,
                                    { dialogInterface, _ ->
                                        dialogInterface.dismiss()
                                        AccountAccessManager.startLogin(requireActivity())
                                    }
                                )
                            }
                        }
                    }
                }
        }

        // The same ×1000 scaling as in initViews is used here. For example, 10 playable and 4
        // played give max 10000, an animation from 0 to 6000 and the label "6".
        val maxRights = userExtraClaims.packagePlayableCount?.times(1000)

        val remainingRights = userExtraClaims.run {
            packagePlayableCount?.let {
                (it - weekPlayedCount) * 1000
            }
        }

        if (maxRights != null && remainingRights != null) {
            // Unlike initViews, a total of exactly 0 still configures the bar, with max 0.
            if (maxRights >= 0) {
                (requireView().findViewById<View>(R.id.progressRemainingWhite) as ProgressBar?)!!.max =
                    maxRights

                val animation = ObjectAnimator.ofInt(
                    (requireView().findViewById<View>(R.id.progressRemainingWhite) as ProgressBar?)!!,
                    "progress",
                    0,
                    remainingRights
                )
                animation.duration = 1500
                animation.interpolator = DecelerateInterpolator()
                animation.start()

                var p = userExtraClaims.packagePlayableCount - userExtraClaims.weekPlayedCount
                // Negative remainders are shown as 0 in the label.
                if (p <= 0) p = 0
                val s = "$p"
                (requireView().findViewById<AppCompatTextView>(R.id.tvExtraClaims)).text = s
            }
        }
    }

    /**
     * A logged-in user goes straight to GameActivity. Otherwise a login prompt appears, and
     * confirming it starts login for result with code 102, which onActivityResult routes back here
     * to check the session again.
     */
    private fun tryLoginGame() {
        if (AuthenticationManager.getInstance().session.isLoggedIn)
            activity?.apply {
                startActivity(Intent(requireContext(), GameActivity::class.java))
            }
        else activity?.apply {
            showUserLogin({ dialog, _ ->
                dialog.dismiss()
                AccountAccessManager.startLoginForResult(this@FunFragment, 102)
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // resultCode is not checked, so a cancelled login simply leads back to the login prompt
        // through tryLoginGame.
        if (requestCode == 102) {
            tryLoginGame()
        }
    }

    /**
     * The click passes through two separate 500 ms debounces, this fragment's own check and the
     * shared checkLastClickTime helper, and is then ignored if the fragment is detached.
     */
    override fun onClick(v: View) {
        if (isClickDisabled) return
        if (checkLastClickTime(500)) return
        val activity = this.activity ?: return
        when (v.id) {
            // The game entry is handled only when the host is MainActivity.
            R.id.funlist_game -> if (getActivity() is MainActivity) {
                tryLoginGame()
            }

            // A null URL from getUrlFun means the tap does nothing. Otherwise the web game opens
            // and an analytics event is sent with fixed platform and version strings.
            R.id.funlist_sutVeKazan ->
                AdvertisementManager.getInstance().getUrlFun("feature.sutvekazan")?.also {
                    startActivity(WebGameActivity.newIntent(activity, it, "YaaniToplaKazan"))
                    Obsalio.sendEvent(ToplaKazanEventHelper("android", "8.40.6"))
                }

            R.id.clFobi -> AdvertisementManager.getInstance().getUrlFun("feature.famobi")?.also {
                startActivity(WebGameActivity.newIntent(activity, it, "Famobi"))
            }

            R.id.clFootchinko -> startActivity(
                WebGameActivity.newIntent(
                    activity, resources.getString(com.sysabex.resourcemodule.R.string.url_footchinko), "Footchinko"
                )
            )

            // Replaces the pager's contents with a single GolMBFragment and hides the profile
            // icon. It sets isDepthInFun to true, which onResume later resets and where the icon
            // is shown again.
            R.id.funlist_hergol -> if (getActivity() is MainActivity) {
                if (activity != null) activity?.findViewById<View>(R.id.profile_icon)?.visibility = View.GONE
                val activity = getActivity() as MainActivity
                activity.supportFragmentManager.fragments
                activity.supportFragmentManager.fragments.clear()
                activity.pager.adapter = PagerStripAdapter(
                    getActivity(),
                    activity.supportFragmentManager,
                    getActivity(),
                    GCGlobalsBase.tab_fun_array,
                    arrayOf<Fragment>(GolMBFragment.newInstance())
                )
                GCGlobalsBase.isDepthInFun = true
                activity.sendScreenViewEvent("Eğlence/Her Gol 100 MB")

                // An interstitial is requested first. If the callback gets no ad, the configured
                // interstitial is shown instead on the main dispatcher, whichever thread the
                // callback runs on.
                context?.run {
                    SspManager.getInstance().requestInterstitial("ad.interstitialTab5", Size(320, 480), this) { ad ->
                        if (ad == null)
                            CoroutineScope(Dispatchers.Main).launch {
                                AdvertisementManager.getInstance().showInterstitialAd("ad.interstitialTab5", activity, lifecycle)
                            }
                    }
                }
            }

            // Opens the invite screen, hides the profile icon and reports the screen view.
            R.id.clInviteFriend -> if (!(activity == null)) {
                activity.findViewById<View>(R.id.profile_icon)?.visibility = View.GONE
                activity.startActivity(InviteFriendActivity.newIntent(activity))
                activity.sendScreenViewEvent("Eğlence/Arkadaşını Davet Et")
            }
        }
    }

    /**
     * attachToRoot is false because the fragment manager attaches the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_fun, container, false)
    }

    override fun onFailCreate(isOK: Boolean) {}

    /**
     * Every resume with a logged-in session fetches the claims again, so the panels refresh after
     * returning from login or confirmation screens. The profile icon and the isDepthInFun flag are
     * also restored here.
     */
    override fun onResume() {
        super.onResume()

        if (AuthenticationManager.getInstance().session.isLoggedIn) {
            fetchUserClaims()
        }
        activity?.apply {
            findViewById<View>(R.id.profile_icon)?.visibility = View.VISIBLE
        }
        GCGlobalsBase.isDepthInFun = false
    }

    /**
     * Sets click listeners and flag-driven visibility. The remote image and text overrides apply
     * only when their flag is on and the values are non-empty; otherwise the layout defaults stay.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (requireView().findViewById<View>(R.id.funlist_hergol))?.setOnClickListener(this)
        (requireView().findViewById<View>(R.id.funlist_game))?.setOnClickListener(this)

        (requireView().findViewById<ConstraintLayout>(R.id.clInviteFriend))?.also {
            // The invite card uses isEnabledFun rather than isEnabled. When the flag is off, the
            // card is hidden and no invite data is fetched.
            if (AdvertisementManager.getInstance().isEnabledFun("feature.inviteFriend.android"))
                setInviteFriendCard()
            else
                it.visibility = View.GONE
        }

        AdvertisementManager.getInstance().also {
            if (it.isEnabled("ad.funBilgiLigiItem")) {
                it.getImageUrl("ad.funBilgiLigiItem")?.let { url ->
                    if (url.isNotEmpty())
                        (requireView().findViewById<AppCompatImageView>(R.id.img_bilgi_ligi_card)).loadWithGlide(url)
                }

                it.getTitle("ad.funBilgiLigiItem")?.let { title ->
                    if (title.isNotEmpty()) {
                        (requireView().findViewById<AppCompatTextView>(R.id.tv_bilgi_ligi_card)).text = title
                    }
                }
            }
        }

        AdvertisementManager.getInstance().also {
            if (it.isEnabled("ad.funGoalMbItem")) {
                it.getImageUrl("ad.funGoalMbItem")?.let { url ->
                    if (url.isNotEmpty())
                        (requireView().findViewById<AppCompatImageView>(R.id.appCompatImageView4)).loadWithGlide(url)
                }

                it.getTitle("ad.funGoalMbItem")?.let { title ->
                    if (title.isNotEmpty())
                        (requireView().findViewById<AppCompatTextView>(R.id.fun_row_title3)).text = title
                }

                it.getSubTitle("ad.funGoalMbItem")?.let { subtitle ->
                    if (subtitle.isNotEmpty()) {
                        (requireView().findViewById<AppCompatTextView>(R.id.funlist_subtitle2)).text = subtitle
                    }
                }
            }
        }

        //Fobi
        (requireView().findViewById<View>(R.id.clFobi))?.setOnClickListener(this)

        //footchinko
        (requireView().findViewById<View>(R.id.clFootchinko))?.setOnClickListener(this)

        //SutveKazan
        (requireView().findViewById<View>(R.id.funlist_sutVeKazan))?.setOnClickListener(this)

        // The AdManager is built with the view lifecycle owner and not kept in a field.
        AdManager(viewLifecycleOwner)

        (requireView().findViewById<ConstraintLayout>(R.id.funlist_hergol))?.visibility = View.GONE
        (requireView().findViewById<ConstraintLayout>(R.id.funlist_game))?.visibility =
            if (AdvertisementManager.getInstance().isEnabled("feature.game.android")) View.VISIBLE
            else View.GONE

        //Fun Fobi Grid
        requireView().findViewById<View>(R.id.clFobi)?.visibility =
            if (AdvertisementManager.getInstance().isEnabled("feature.famobi.android"))
                // funlist_hergol always starts hidden here, and only the network-driven path from
                // onResume can show it again.
                View.VISIBLE
            else
                View.GONE

        //Fun Footchinko Grid
        requireView().findViewById<View>(R.id.clFootchinko)?.visibility =
            if (AdvertisementManager.getInstance().isEnabledFun("feature.footchinko.android"))
                View.VISIBLE
            else
                View.GONE

        (requireView().findViewById<View>(R.id.funlist_sutVeKazan))?.visibility =
            if (AdvertisementManager.getInstance().isEnabledFun("feature.toplakazan.android"))
                View.VISIBLE
            else View.GONE
    }
}
