/*
 * Runs the code confirmation screen for a match round. onCreate reads matchId, roundHashKey and
 * any cached confirmation data from the host activity's intent, onCreateView builds the view
 * model, and onViewCreated registers two observers before it requests confirmation data. Each
 * confirmation response starts the countdown and fills the description. The code the user enters
 * reaches sendConfirmationCode, and its result comes back as an alert that either leaves the
 * screen or returns focus to the code fields. When time runs out, showTimeOutDialog offers a
 * resend that fetches new data and resets the inputs.
 */
package com.sysabex.gollercepte.view.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.ViewModelProvider
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.fonttextview.LatoRegularTextView
import com.weltato.sysabexGollerCepte.network.services.entertainment.CodeConfirmRequest
import com.weltato.sysabexGollerCepte.network.services.entertainment.PlayGoalConfirmationRequest
import com.sysabex.gollercepte.ViewModelFactory
import com.sysabex.gollercepte.viewmodel.PlayGoalConfirmationViewModel
import com.sysabex.utils.enable
import com.sysabex.utils.showAlert

/**
 * A simple [Fragment] subclass.
 */
class ConfirmationFragment : ConfirmationBaseFragment() {
    /**
     * Assigned in onCreateView, so fetchConfirmationData and sendConfirmationCode throw
     * UninitializedPropertyAccessException if they run before the view exists.
     */
    lateinit var mModelPlayGoal: PlayGoalConfirmationViewModel

    var matchId: String? = null
    var roundHashKey: String? = null

    override fun fetchConfirmationData() {
        // A request is made only when both ids are non-null and non-empty; otherwise nothing is
        // fetched and no observer fires.
        if(!matchId.isNullOrEmpty() && !roundHashKey.isNullOrEmpty())
            mModelPlayGoal.getConfirmationData(
                    PlayGoalConfirmationRequest(matchId!!, roundHashKey!!)
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Values come from the host activity's intent extras; if the intent or its extras are
        // missing, all three fields stay null.
        activity?.intent?.let {
            val bundle = it.extras
            bundle?.let { bun ->
                matchId = bun.getString("matchId")
                roundHashKey = bun.getString("roundHashKey")
                // Cached response, used by showTimeOutDialog for its message until a fresh
                // response replaces it.
                confirmationResponse = bun.getParcelable("confirmationData")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Scoped to this fragment, so the same view model instance backs both observers registered
        // in onViewCreated.
        mModelPlayGoal = ViewModelProvider(this, ViewModelFactory.getInstance()).get(PlayGoalConfirmationViewModel::class.java)
        // Inflate the layout for this fragment
        return inflater.inflate(com.sysabex.gollercepte1903.R.layout.fragment_confirmation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mModelPlayGoal.confirmationData.observe(viewLifecycleOwner) {
            it?.let {
               // A null time counts as an error and shows the alert below. A time of 0 drops the
               // whole response, so the timer, the description and confirmationResponse all keep
               // their old values.
               val time = it.remaningExpireTime?.toInt()
               if(time != null){
                   if(time == 0) return@observe

                   // The same value drives both the countdown and the displayed remaining time;
                   // for example 120 feeds 120 to both.
                   setTimer(time.toLong())
                   showRemainingTime(time.toLong())

                   // Kept so a later showTimeOutDialog can show this response's
                   // expiredDisplayMessage.
                   confirmationResponse = it
                   requireView().findViewById<LatoRegularTextView>(R.id.tvDescript).text = it.doubleOptinInfoMessage
               }else{
                  // Non-cancelable, so the only way out is OK, which finishes the host activity.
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

        // Outcome of confirmAndPlay. A true status leaves the screen through back navigation;
        // false puts focus back on the first code field and opens the keyboard for a retry.
        mModelPlayGoal.confirmAndPlayData.observe(viewLifecycleOwner) {
            it?.let {
                activity?.let {act ->
                    act.showAlert(resources.getString(com.sysabex.resourcemodule.R.string.info),
                            it.message,
                            resources.getString(com.sysabex.resourcemodule.R.string.ok),
                            positiveButtonListener = {dialog, _ ->
                                dialog.dismiss()

                                if(it.status) {
                                    activity?.onBackPressed()
                                } else{
                                    requireView().findViewById<AppCompatEditText>(R.id.edtCode1).requestFocus()
                                    softKeyboardShowed(requireView().findViewById<AppCompatEditText>(R.id.edtCode1), true)
                                }
                            },
                            isCancelable = false)
                }
            }
        }

        // Runs after both observers are registered, so the first response reaches them.
        fetchConfirmationData()
    }

    override fun sendConfirmationCode(codeConfirmRequest: CodeConfirmRequest) {
        mModelPlayGoal.confirmAndPlay(codeConfirmRequest)
    }

    override fun showTimeOutDialog() {
        // Returns when the fragment is detached; the context!! below depends on this check.
        context ?: return

        val dialog = Dialog(context!!)
        dialog.apply {
            setContentView(com.sysabex.gollercepte1903.R.layout.dialog_confirmation_resend)
            // A transparent window at full width lets the dialog layout draw its own background.
            window?.apply {
                setBackgroundDrawableResource(android.R.color.transparent)
                setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            }
        }

        val tvMessage = dialog.findViewById<TextView>(com.sysabex.gollercepte1903.R.id.tvMessage)
        val tvbSendDialog = dialog.findViewById<TextView>(com.sysabex.gollercepte1903.R.id.tvbSendDialog)
        val imgbClose = dialog.findViewById<ImageView>(com.sysabex.gollercepte1903.R.id.imgbClose)

        imgbClose.setOnClickListener {
            dialog.dismiss()
        }

        // Stays empty if no confirmation data has arrived yet.
        tvMessage.text = confirmationResponse?.expiredDisplayMessage

        // Requests a new code and resets the input fields
        tvbSendDialog.setOnClickListener {
            // The refetch restarts the timer through the confirmationData observer. The cleared
            // inputs are re-enabled and the send button is disabled, so the new code has to be
            // typed before it can be sent.
            dialog.dismiss()
            fetchConfirmationData()
            clearInputs()
            startSmsUserConsent()
            requireView().findViewById<LatoRegularTextView>(R.id.tvbSend).enable(false)
            enableInputs(true)
            requireView().findViewById<AppCompatEditText>(R.id.edtCode1).requestFocus()
            softKeyboardShowed(requireView().findViewById<AppCompatEditText>(R.id.edtCode1), true)
        }

        dialog.show()
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                ConfirmationFragment().apply {
                    arguments = Bundle().apply {
                        putString("matchId", param1)
                        putString("roundHashKey", param2)
                    }
                }
    }
}
