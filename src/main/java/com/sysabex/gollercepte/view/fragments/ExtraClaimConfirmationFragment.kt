/*
 * Runs the same code confirmation flow for buying an extra-claim package, identified by packageId
 * from the host activity's intent. The host must be ConfirmationActivity: titles are pushed to it,
 * and its companion callback mPendingFun, when set, takes the successful payment result in place
 * of back navigation. After a successful payment, an Adjust event is sent for two known package
 * ids. As in the match version, observers are registered before the first fetch, and the entered
 * code goes to confirmAndPay.
 */
package com.sysabex.gollercepte.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.ViewModelProvider
import com.weltato.sysabexGollerCepte.fonttextview.LatoBoldTextView
import com.weltato.sysabexGollerCepte.fonttextview.LatoRegularTextView
import com.weltato.sysabexGollerCepte.network.services.entertainment.CodeConfirmRequest
import com.weltato.sysabexGollerCepte.network.services.entertainment.ExtraClaimsConfirmationRequest
import com.sysabex.gollercepte.ViewModelFactory
import com.sysabex.gollercepte.view.activities.ConfirmationActivity
import com.sysabex.gollercepte.viewmodel.ExtraClaimConfirmationViewModel
import com.sysabex.resourcemodule.R
import com.sysabex.utils.AdjustEventHelper
import com.sysabex.utils.showAlert

/**
 * A simple [Fragment] subclass.
 * Use the [ExtraClaimConfirmationFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ExtraClaimConfirmationFragment : ConfirmationBaseFragment() {
    /**
     * Assigned in onCreateView, so a fetch or code submission before view creation throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mModelExtraClaim: ExtraClaimConfirmationViewModel
    var packageId: String? = null

    override fun fetchConfirmationData() {
        // A null or empty package id skips the request, and the observers never fire.
        if(packageId.isNullOrEmpty()) return

        mModelExtraClaim.getConfirmationData(
                ExtraClaimsConfirmationRequest(packageId!!)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // packageId is read only from the activity intent extras and stays null when they are
        // absent.
        activity?.intent?.let {
            val bundle = it.extras
            bundle?.let { bun ->
                packageId = bun.getString("packageId")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mModelExtraClaim = ViewModelProvider(this, ViewModelFactory.getInstance()).get(ExtraClaimConfirmationViewModel::class.java)
        return inflater.inflate(com.sysabex.gollercepte1903.R.layout.fragment_confirmation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Unchecked cast: any other host activity throws ClassCastException here.
        val confirmationActivity = activity as ConfirmationActivity
        // For BU_GIBI, both the activity title and the in-layout title start blank until a
        // confirmation response fills them.
        if (confirmationActivity.intentType == ConfirmationActivity.IntentType.BU_GIBI) {
            confirmationActivity.updateTitle("")
            requireView().findViewById<LatoBoldTextView>(com.weltato.sysabexGollerCepte.R.id.tv_title).text = ""
        }

        mModelExtraClaim.confirmationData.observe(viewLifecycleOwner) {
            it?.let {
                val time = it.remaningExpireTime?.toInt()
                if (time != null){
                    // A zero time drops the response and leaves timer, texts and titles unchanged;
                    // a null time shows the error alert instead.
                    if (time == 0) return@observe

                    setTimer(time.toLong())
                    showRemainingTime(time.toLong())

                    confirmationResponse = it
                    requireView().findViewById<LatoRegularTextView>(com.weltato.sysabexGollerCepte.R.id.tvDescript).text = it.doubleOptinInfoMessage
                    // mainTitle is always pushed to the activity, but tv_title changes only for a
                    // non-null title, so a null title keeps the earlier text.
                    confirmationActivity.updateTitle(it.mainTitle)
                    it.title?.let{title -> requireView().findViewById<LatoBoldTextView>(com.weltato.sysabexGollerCepte.R.id.tv_title).text = title}
                }else{
                    activity?.let {act->
                        act.showAlert(resources.getString(com.sysabex.resourcemodule.R.string.title_error),
                                resources.getString(com.sysabex.resourcemodule.R.string.error2),
                                resources.getString(com.sysabex.resourcemodule.R.string.ok),
                                positiveButtonListener = {dialog, _ ->
                                    activity?.finish()
                                },
                                isCancelable = false)
                    }
                }
            }
        }

        // Outcome of confirmAndPay, shown in a non-cancelable alert whose OK button decides the
        // next step.
        mModelExtraClaim.confirmAndPay.observe(viewLifecycleOwner) {
            it?.let {
                activity?.let {act ->
                    act.showAlert(resources.getString(com.sysabex.resourcemodule.R.string.info),
                            it.message,
                            resources.getString(com.sysabex.resourcemodule.R.string.ok),
                            positiveButtonListener = {dialog, _ ->
                                dialog.dismiss()

                                if(it.status) {
                                    // When a pending callback exists, it receives the true status
                                    // and the activity finishes; otherwise the screen is left
                                    // through back navigation.
                                    if(ConfirmationActivity.mPendingFun != null) {
                                        ConfirmationActivity.mPendingFun?.let { pendingFun ->
                                            pendingFun.invoke(it.status)
                                            activity?.finish()
                                        }
                                    }else
                                        activity?.onBackPressed()

                                    // The event type is chosen after navigation has been
                                    // triggered: "1175" gives PURCHASE_3_EXTRA_RIGHT, "1177" gives
                                    // PURCHASE_1_EXTRA_RIGHT, and any other id sends no event.
                                    val eventType = when (packageId) {
                                        "1175"  -> AdjustEventHelper.AdjustEventType.PURCHASE_3_EXTRA_RIGHT
                                        "1177"  -> AdjustEventHelper.AdjustEventType.PURCHASE_1_EXTRA_RIGHT
                                        else    -> null
                                    }

                                    eventType?.let {evType -> AdjustEventHelper.sendEvent(evType) }
                                } else{
                                    // On failure, focus and the keyboard go back to the first code
                                    // field so the user can retype the code.
                                    requireView().findViewById<AppCompatEditText>(com.weltato.sysabexGollerCepte.R.id.edtCode1).requestFocus()
                                    softKeyboardShowed(requireView().findViewById<AppCompatEditText>(com.weltato.sysabexGollerCepte.R.id.edtCode1), true)
                                }
                            },
                            isCancelable = false)
                }
            }
        }

        // Runs after both observers are registered, so the first confirmation response reaches
        // them.
        fetchConfirmationData()
    }

    override fun sendConfirmationCode(codeConfirmRequest: CodeConfirmRequest) {
        mModelExtraClaim.confirmAndPay(codeConfirmRequest)
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String) =
                ExtraClaimConfirmationFragment().apply {
                    arguments = Bundle().apply {
                        putString("packageId", param1)
                    }
                }
    }
}
