/*
 * Shows an invite-a-friend screen: on view creation it observes a view model for invite info,
 * store download counts and error messages, then asks it to fetch the first two. The invite button
 * requires a login unless the host is ProfileDetail, shows a warning dialog and, only when the
 * loaded info has open set to true, opens the phone contact picker. The picked number flows
 * through onActivityResult, which fetches SMS text, registers the number with the server through
 * sendPhoneNo, and opens the SMS app only if the server accepts it. inviteFriendInfoData is the
 * state shared between the observer that sets it and the button handler that reads it.
 */
package com.sysabex.gollercepte.view.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.ProfileDetail
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.component.BaseFragment
import com.weltato.sysabexGollerCepte.component.TtsActivity
import com.weltato.sysabexGollerCepte.fonttextview.LatoBoldTextView
import com.weltato.sysabexGollerCepte.network.AuthenticationManager
import com.weltato.sysabexGollerCepte.network.api.ServiceGenerator
import com.weltato.sysabexGollerCepte.network.services.authentication.BaseResponse
import com.weltato.sysabexGollerCepte.network.services.entertainment.EntertainmentService
import com.weltato.sysabexGollerCepte.network.services.entertainment.InviteFriendInfo
import com.weltato.sysabexGollerCepte.network.services.entertainment.InviteFriendRequest
import com.weltato.sysabexGollerCepte.network.services.entertainment.InviteFriendResponse
import com.weltato.sysabexGollerCepte.network.services.entertainment.SMSResponse
import com.weltato.sysabexGollerCepte.network.services.entertainment.StoreDownloadChartResponse
import com.weltato.sysabexGollerCepte.utils.Logger
import com.weltato.sysabexGollerCepte.utils.URLs
import com.weltato.sysabexGollerCepte.utils.Validate
import com.sysabex.gollercepte.ViewModelFactory
import com.sysabex.gollercepte.view.activities.InviteFriendActivity
import com.sysabex.gollercepte.viewmodel.InviteFriendViewModel
import com.sysabex.utils.DialogType
import com.sysabex.utils.SspManager
import com.sysabex.utils.showAlert
import com.sysabex.utils.showAppAlert
import com.sysabex.utils.showPopupWebview
import com.sysabex.utils.showToast
import com.sysabex.utils.showUserLogin

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.util.Locale

class InviteFriendFragment : BaseFragment() {

    /**
     * Null until the info LiveData emits; while null the invite dialog uses default strings and
     * never opens the contact picker.
     */
    private var inviteFriendInfoData: InviteFriendInfo? = null
    /**
     * Used only by fetchSMSMessage; sendPhoneNo builds its own service instance.
     */
    private val entertainmentService = ServiceGenerator.createService(EntertainmentService::class.java)

    /**
     * Lists each app's share of the total download count, one horizontal item per entry.
     */
    inner class DownloadRVAdapter(private val downloadData: ArrayList<StoreDownloadChartResponse>) :
        RecyclerView.Adapter<DownloadRVAdapter.DownloadViewHolder>() {

        inner class DownloadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imgTeamLogo: ImageView = itemView.findViewById(com.sysabex.gollercepte1903.R.id.imgTeamLogo)
            val tvTeamPercent: TextView = itemView.findViewById(com.sysabex.gollercepte1903.R.id.tvTeamPercent)
        }

        override fun getItemCount(): Int {
            return downloadData.size
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: DownloadViewHolder, position: Int) {
            // Unknown app names get image resource 0 and a shown count of 0, yet their real
            // downloadCount still adds to the total used below.
            val (imageResId, downloadCount) = when (downloadData[position].appName) {
                "GC 1903" -> Pair(com.sysabex.resourcemodule.R.drawable.ic_bjk, downloadData[position].downloadCount)
                "GC 1905" -> Pair(com.sysabex.resourcemodule.R.drawable.ic_gs, downloadData[position].downloadCount)
                "GC 1907" -> Pair(com.sysabex.resourcemodule.R.drawable.ic_fb, downloadData[position].downloadCount)
                "GC 1967" -> Pair(com.sysabex.resourcemodule.R.drawable.ic_ts, downloadData[position].downloadCount)
                else -> Pair(0, 0)
            }

            holder.imgTeamLogo.setImageResource(imageResId)
            // The total is summed again on every bind; for counts 300 and 100 the first item shows
            // 300 / 400 * 100 = 75.0 as "% 75.0". String.format uses the default locale, so the
            // decimal separator can be a comma, and if all counts are zero the double division
            // gives NaN.
            val percent =
                downloadCount.toDouble() / downloadData.map { it.downloadCount }.sum() * 100
            holder.tvTeamPercent.text = "% ${String.format("%.1f", percent)}"
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(com.sysabex.gollercepte1903.R.layout.item_team_percent, parent, false)
            return DownloadViewHolder(view)
        }
    }
    /**
     * Each emission builds a fresh adapter, so the list always mirrors the latest data.
     */
    private fun bind(downloadData: ArrayList<StoreDownloadChartResponse>) {
        val rvTeamPercent = requireView().findViewById<RecyclerView>(com.weltato.sysabexGollerCepte.R.id.rvTeamPercent)
        rvTeamPercent.layoutManager =
            LinearLayoutManager(rvTeamPercent.context, LinearLayoutManager.HORIZONTAL, false)
        rvTeamPercent.adapter = DownloadRVAdapter(downloadData)
    }
    /**
     * Shows progress and requests the SMS text; the callback runs only when the call succeeds and
     * body, data and smsText are all non-null. Every other outcome, including an HTTP error, ends
     * in the same toast, and the toast is skipped once the fragment has no context.
     */
    private fun fetchSMSMessage(callback: ((String) -> Unit)? = null) {
        showProgress()
        entertainmentService.getSmsText().enqueue(object : retrofit2.Callback<BaseResponse<SMSResponse>> {
            override fun onFailure(call: Call<BaseResponse<SMSResponse>>, t: Throwable) {
                dismissProgress()
                context?.resources?.getString(com.sysabex.resourcemodule.R.string.fail_for_now_try_later)?.let {
                    showToast(this@InviteFriendFragment, it)
                }
            }

            override fun onResponse(call: Call<BaseResponse<SMSResponse>>, response: Response<BaseResponse<SMSResponse>>) {
                dismissProgress()
                if (response.isSuccessful) {
                    response.body()?.data?.smsText?.let { smsText ->
                        callback?.invoke(smsText)
                        // Leaving here skips the failure toast below, which catches every response
                        // that did not yield text.
                        return
                    }
                }
                context?.resources?.getString(com.sysabex.resourcemodule.R.string.fail_for_now_try_later)?.let {
                    showToast(this@InviteFriendFragment, it)
                }
            }
        })
    }

    companion object {
        fun newInstance() = InviteFriendFragment()
    }

    /**
     * Null info changes nothing; the header title is set only when the host is
     * InviteFriendActivity and is uppercased with the default locale.
     */
    private fun initViews(info: InviteFriendInfo?) {
        info ?: return
        (activity as? InviteFriendActivity)?.findViewById<TextView>(com.weltato.sysabexGollerCepte.R.id.team_name_tv)?.apply {
            text = info.detailTitle?.uppercase(Locale.getDefault())
        }
        requireView().findViewById<LatoBoldTextView>(com.weltato.sysabexGollerCepte.R.id.tvTitle)?.text =
            info.detailTitle
        requireView().findViewById<LatoBoldTextView>(com.weltato.sysabexGollerCepte.R.id.tvDetail)?.text =
            info.detailInfoText
    }

    /**
     * Request code 100 is the only one onActivityResult acts on; picking from the Phone content
     * URI gives a row that carries a NUMBER column.
     */
    private fun selectContact() {
        startActivityForResult(
            Intent(
                Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI
            ), 100
        )
    }

    /**
     * Registers the numbers with the server and runs callback only on an accepted result; an
     * unsuccessful HTTP response or empty body just dismisses the progress indicator.
     */
    internal fun sendPhoneNo(msiSdn: List<String>, callback: () -> Unit) {
        showProgress()
        var teamNamePlatform =
            GollerCepteBaseApp.getInstance()?.globals?.teamNameShort?.lowercase(Locale.ROOT)
        // The nullable equals returns false for null; "GC" lowercases to "gc" and is sent as
        // "general", other short names pass through lowercased.
        if(teamNamePlatform.equals("gc", ignoreCase = true)) teamNamePlatform = "general"
        ServiceGenerator.createService(EntertainmentService::class.java)
            .sendInvitation(InviteFriendRequest(msiSdn, teamNamePlatform!!)).enqueue(object :
                Callback<BaseResponse<InviteFriendResponse>> {
                override fun onFailure(
                    call: Call<BaseResponse<InviteFriendResponse>>, t: Throwable
                ) {
                    dismissProgress()
                    context?.resources?.getString(com.sysabex.resourcemodule.R.string.fail_for_now_try_later)?.let {
                        showToast(this@InviteFriendFragment, it)
                    }
                }

                override fun onResponse(
                    call: Call<BaseResponse<InviteFriendResponse>>,
                    response: Response<BaseResponse<InviteFriendResponse>>
                ) {
                    dismissProgress()
                    val body = response.body()
                    if (response.isSuccessful && body != null) {
                        body.data?.let {
                            // The callback, and so the SMS, runs only on result == true. Otherwise
                            // a non-empty server message is shown, and network failures show
                            // a toast.
                            if (it.result == true) callback.invoke()
                            else if (!Validate.isNullOrEmpty(it.message)) {
                                // The server message is shown only while the fragment is attached
                                // to an activity.
                                activity?.let { activity ->
                                    val title = activity.resources.getString(com.sysabex.resourcemodule.R.string.info)
                                    activity.showAlert(title, it.message,
                                        activity.resources.getString(com.sysabex.resourcemodule.R.string.ok))
                                }
                            }
                        }
                    }
                }
            })
    }

    /**
     * An smsto URI opens a messaging app addressed to one number with the text prefilled; the
     * result of request code 123 is not acted on.
     */
    internal fun sendSms(message: String, phoneNo: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$phoneNo"))
        intent.putExtra("sms_body", message)
        startActivityForResult(intent, 123)
    }

    private fun showLogin() {
        activity?.let { activity ->
            showUserLogin(activity, { dialog, _ ->
                dialog.dismiss()
            }, 88)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<Button>(com.weltato.sysabexGollerCepte.R.id.btnInvite)?.setOnClickListener {
            // Hosts of type ProfileDetail skip the login check even when the session is logged
            // out.
            if (!AuthenticationManager.getInstance().session.isLoggedIn && activity !is ProfileDetail) {
                showLogin()
            } else {
                context?.let { mContext ->
                    val title = inviteFriendInfoData?.warningTitle
                        ?: resources.getString(com.sysabex.resourcemodule.R.string.info)
                    val detail = inviteFriendInfoData?.warningInfoText
                        ?: resources.getString(com.sysabex.resourcemodule.R.string.warning_one_contact)
                    // The OK listener dismisses the dialog first and opens the picker only when
                    // open is true; null or false info just closes it.
                    mContext.showAlert(title, detail, resources.getString(com.sysabex.resourcemodule.R.string.ok), null, null,
                        { dialog, _ ->
                            dialog.dismiss()
                            if (inviteFriendInfoData?.open == true)
                                selectContact()
                        },
                        null, null, false)
                }
            }
        }
        // Opens the campaign terms page in a popup web view, only while attached to an activity.
        requireView().findViewById<TextView>(com.weltato.sysabexGollerCepte.R.id.tvInviteAgreement)?.setOnClickListener {
            activity?.let {
                it.showPopupWebview(
                    getString(com.sysabex.resourcemodule.R.string.title_rules_of_participation),
                    resources.getString(com.sysabex.resourcemodule.R.string.ok),
                    URLs.CAMPAIGN_TERMS_URL
                )
            }
        }

        // A sticky banner is requested first; a null result means none was delivered and triggers
        // the single-banner fallback in the same container.
        SspManager.getInstance().apply {
            requestStickyBanner("ad.bannerInviteFriendSticky",
                Size(320, 100), requireView().findViewById(com.weltato.sysabexGollerCepte.R.id.flInviteFriendBannerContainer)) {
                // No sticky banner delivered: show the single banner in the same container instead
                if (it == null) {
                    // The fallback runs on the main dispatcher and stops if the fragment view is
                    // gone by then.
                    CoroutineScope(Dispatchers.Main).launch {
                        val fragmentView = this@InviteFriendFragment.view ?: return@launch
                        AdvertisementManager.getInstance().showSingleBannerAd("ad.bannerInviteFriendSticky", activity, fragmentView.findViewById(com.weltato.sysabexGollerCepte.R.id.flInviteFriendBannerContainer)) {
                            // After the single banner is shown, a TtsActivity host shifts its mini
                            // player by the container's measured height so the banner is not
                            // covered.
                            if (activity is TtsActivity) {
                                this@InviteFriendFragment.view?.findViewById<FrameLayout>(
                                    com.weltato.sysabexGollerCepte.R.id.flInviteFriendBannerContainer)?.let { container ->
                                    (activity as? TtsActivity)?.updateMiniPlayerOffset(container.measuredHeight)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onFailCreate(isOK: Boolean) {}

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result other than RESULT_OK only logs; a RESULT_OK for a code other than 100, such
        // as the SMS request, is ignored.
        when (resultCode) {
            Activity.RESULT_OK -> if (requestCode == 100) {
                var cursor: Cursor? = null
                try {
                    // Returning here still runs the finally block, where the cursor is still null.
                    val contactUri = data?.data ?: return
                    cursor = activity?.contentResolver?.query(contactUri, null, null, null, null)
                    // The moveToFirst result is not checked; on an empty cursor getString throws
                    // and the catch block prints the trace.
                    cursor?.moveToFirst()
                    // getColumnIndex returns -1 when the column is missing, which also makes
                    // getString throw into the catch.
                    val no = cursor?.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                    val name =
                        cursor?.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
                    var phoneNo: String? = null

                    // Spaces are stripped, so "555 12 34" becomes "5551234".
                    if (no != null && cursor != null) phoneNo =
                        cursor.getString(no)?.replace(" ", "")

                    // The SMS text is fetched first, then the number is registered, then the SMS
                    // app opens; with an empty number the text is still fetched but nothing
                    // follows. phoneNo is read before finally closes the cursor, so the later
                    // async callbacks do not need it open.
                    fetchSMSMessage { getSmsText ->
                        if (!phoneNo.isNullOrEmpty())
                            sendPhoneNo(listOf(phoneNo)) {
                                sendSms(getSmsText, phoneNo)
                            }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    cursor?.close()
                }
            }
            else -> Logger.d("Not able to pick contact")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(com.sysabex.gollercepte1903.R.layout.fragment_invite_friend, container, false)
    }

    /**
     * Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and are
     * registered again on the next view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewModelProvider(this, ViewModelFactory.getInstance())
            .get(InviteFriendViewModel::class.java).apply {
                // Stores the info for the invite button handler before updating the views.
                inviteFriendInfo.observe(viewLifecycleOwner) {
                    inviteFriendInfoData = it
                    initViews(it)
                }
                getStoreDownloadData().observe(viewLifecycleOwner) {
                    bind(it)
                }

                getErrorMessage().observe(viewLifecycleOwner) {
                    context?.let { it1 ->
                        it1.showAppAlert(DialogType.ERROR, null, it, resources.getString(
                            com.sysabex.resourcemodule.R.string.okey))
                    }
                }

                // Both fetches start after the observers are attached, so their first emissions
                // reach them.
                fetchStoreDownloadData()
                fetchInviteFriendInfo()
            }
    }
}
