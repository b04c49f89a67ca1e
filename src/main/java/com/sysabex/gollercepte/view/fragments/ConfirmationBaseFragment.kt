/*
 * Drives a four-box one-time-code entry screen, where subclasses supply how confirmation data is
 * fetched and how the code is sent, and this base wires input, the countdown and SMS autofill. On
 * view creation it starts an SMS consent request, registers a broadcast receiver chosen by whether
 * Google Play services is available, and attaches a text watcher that moves focus through the
 * boxes and enables sending only when all four hold one character. A received code comes in either
 * as a consent activity result or straight from the receiver; both paths take the first four-digit
 * run and spread it across the boxes through setConfirmCode. setTimer runs a per-second countdown
 * that, on expiry, disables input and shows a resend dialog, and onDestroyView unregisters the
 * receiver and stops the timer.
 */
package com.sysabex.gollercepte.view.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.huawei.hms.support.sms.ReadSmsManager
import com.weltato.sysabexGollerCepte.component.BaseFragment
import com.weltato.sysabexGollerCepte.network.AuthenticationManager
import com.weltato.sysabexGollerCepte.network.services.entertainment.CodeConfirmRequest
import com.weltato.sysabexGollerCepte.network.services.entertainment.ConfirmationResponse
import com.weltato.sysabexGollerCepte.utils.Validate
import com.sysabex.gollercepte.receiver.GmsSmsBroadcastReceiver
import com.sysabex.gollercepte.receiver.HmsSmsBroadcastReceiver
import com.sysabex.gollercepte.receiver.SmsBroadcastReceiver
import com.sysabex.gollercepte1903.R
import com.sysabex.utils.and
import com.sysabex.utils.enable
import com.sysabex.utils.isGooglePlayServicesAvailable
import kotlinx.android.synthetic.main.fragment_confirmation.*
import kotlinx.android.synthetic.main.fragment_confirmation.view.*
import java.util.regex.Pattern

abstract class ConfirmationBaseFragment : BaseFragment() {

    /**
     * Request code passed to startActivityForResult in onGmsSuccess and matched again in
     * onActivityResult, so both sides must use this same value.
     */
    val REQ_USER_CONSENT = 1

    /**
     * Set in registerToSmsBroadcastReceiver to the Gms or Hms variant; this same instance is the
     * one passed to unregisterReceiver in onDestroyView.
     */
    var smsBroadcastReceiver: SmsBroadcastReceiver? = null
    private var timer: CountDownTimer? = null
    var confirmationResponse: ConfirmationResponse? = null
    /**
     * Checked inside the timer callbacks; cancelTimer clears it before cancelling, so a tick or
     * finish that still runs after cancellation does nothing.
     */
    private var isTimerRunning : Boolean =false

    var layoutId: Int = R.layout.fragment_confirmation

    /**
     * Default does nothing; the send-again button and the timeout dialog call it to get a new
     * code.
     */
    open fun fetchConfirmationData() {}

    abstract fun sendConfirmationCode(codeConfirmRequest: CodeConfirmRequest)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startSmsUserConsent()
        registerToSmsBroadcastReceiver()
        tvbSendAgain.setOnClickListener {
            edtCode1.requestFocus()
            softKeyboardShowed(edtCode1, true)
            // Sending stays disabled after a resend until the text watcher sees all four boxes
            // filled again.
            requireView().tvbSend.enable(false)
            enableInputs(true)
            clearInputs()
            fetchConfirmationData()
        }

        tvbSend.enable(false)
        tvbSend.setOnClickListener {
            // Joins the boxes in order, e.g. 1, 2, 0, 5 gives "1205", sent as the Int 1205; a
            // leading zero is dropped, so "0123" is sent as 123.
            val code = "${edtCode1.text}${edtCode2.text}${edtCode3.text}${edtCode4.text}"
            sendConfirmationCode(CodeConfirmRequest(code.toInt()))
            // Clearing fires the text watcher, which finds the first box empty and disables the
            // send button again.
            clearInputs()
        }
        edtCode1.requestFocus()
        softKeyboardShowed(edtCode1, true)
        showPhoneNumber()
        setTextWatcher()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results of the consent intent launched from onGmsSuccess are handled here.
        if (requestCode == REQ_USER_CONSENT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                //That gives all message to us. We need to get the code from inside with regex
                val message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)

                message?.let {
                    val pattern = Pattern.compile("(\\d{4})")    // the pattern to search for

                    // find() takes the first run of four digits anywhere in the text, e.g. "Code
                    // 48213" yields "4821"; group(0) is the whole match.
                    val matcher = pattern.matcher(it)

                    // if we find a match, get the group
                    val code = if (matcher.find()) {
                        // get the matching group
                        matcher.group(0)
                    } else {
                        // if we didn't find a match
                        ""
                    }

                    // set the verification code to the text field
                    setConfirmCode(code)
                }
            }
        }
    }

    fun setTextWatcher() {
        // One shared watcher is added to all four boxes, so any edit in any box reruns
        // requestFocus, which re-checks every box from the first.
        var textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                requestFocus()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }

        (edtCode1 and edtCode2 and edtCode3 and edtCode4).forEach { it.addTextChangedListener(textWatcher) }
    }


    /**
     * The same Google Play services check decides the receiver type in
     * registerToSmsBroadcastReceiver, so the consent request and receiver always belong to the
     * same platform.
     */
    fun startSmsUserConsent() {
        activity?.let {
            if (it.isGooglePlayServicesAvailable()) {
                SmsRetriever.getClient(it).startSmsUserConsent("")
                    .addOnSuccessListener { }
                    .addOnFailureListener { }
            } else{
                // Without Google Play services, ReadSmsManager.startConsent is used instead; the
                // completion result is read but not acted on.
                val task = ReadSmsManager.startConsent(it, null)

                task.addOnCompleteListener { completedTask ->
                    completedTask.isSuccessful
                }
            }

        }
    }

    /**
     * The GMS branch limits senders with SmsRetriever.SEND_PERMISSION, while the other branch
     * registers with a null permission.
     */
    private fun registerToSmsBroadcastReceiver() {
        val receiverListener =  object : SmsBroadcastReceiver.SmsBroadcastReceiverListener {
            override fun onGmsSuccess(intent: Intent?) {
                // The GMS receiver hands over a consent intent; launching it shows the user
                // prompt, and the chosen message returns in onActivityResult.
                intent?.let { startActivityForResult(it, REQ_USER_CONSENT) }
            }

            // Here the message text arrives directly, so the code is taken from it without a
            // consent screen; a null message gives a null code, which setConfirmCode ignores.
            override fun onHmsSuccess(message: String?) {
                val code = message?.let {
                        val pattern = Pattern.compile("(\\d{4})")    // the pattern to search for

                        val matcher = pattern.matcher(it)

                        // if we find a match, get the group
                        val code = if (matcher.find()) {
                            // get the matching group
                            matcher.group(0)
                        } else {
                            // if we didn't find a match
                            ""
                        }
                        code
                }

                setConfirmCode(code)

            }

            override fun onFailure() {


            }
        }

        val intentFilter = IntentFilter()
        var broadcastPermission: String? = null

        val activity = activity
        if (activity != null && activity.isGooglePlayServicesAvailable()) {
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION)
            broadcastPermission = SmsRetriever.SEND_PERMISSION

            smsBroadcastReceiver = GmsSmsBroadcastReceiver().also {
                it.setSmsBroadcastReceiverListener(receiverListener)
            }
        } else {
            intentFilter.addAction("com.huawei.hms.auth.api.phone.SMS_RETRIEVED")

            smsBroadcastReceiver = HmsSmsBroadcastReceiver().also {
                it.setSmsBroadcastReceiverListener(receiverListener)
            }
        }

        // Registration needs an attached activity; onDestroyView unregisters from the activity
        // again.
        getActivity()?.registerReceiver(smsBroadcastReceiver, intentFilter, broadcastPermission, null)

    }


    /**
     * Fills boxes in order and ignores characters past the fourth; "" sets nothing. Each setText
     * fires the watcher, so "4821" fills 4, 8, 2, 1 and the last one enables sending.
     */
    fun setConfirmCode(code: String?) {
        code ?: return
        val codeList = edtCode1 and edtCode2 and edtCode3 and edtCode4
        for (index in 0 until code.length) {
            val singleDigit = code[index]
            if(codeList.size > index){
                codeList[index].setText(singleDigit.toString())
            }
        }

    }

    /**
     * Takes seconds and cancels any earlier timer first so only one runs; 120 gives a 120000 ms
     * countdown ticking every 1000 ms.
     */
    fun setTimer(remainingInitialTime: Long) {
        cancelTimer()
        isTimerRunning = true

        timer = object : CountDownTimer(remainingInitialTime * 1000, 1000) {
            override fun onFinish() {
                if(isTimerRunning) {
                    requireView().tvbSend.enable(false)
                    enableInputs(false)
                    showTimeOutDialog()
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                if(isTimerRunning)
                    // Whole seconds by integer division, e.g. 89500 ms shows as 89.
                    showRemainingTime(millisUntilFinished / 1000)
            }
        }.start()
    }

    private fun cancelTimer() {
        isTimerRunning = false
        timer?.cancel()
        timer = null
    }

    /**
     * The user name is handled as a phone number; e.g. "5321234567" shows as "532****67".
     */
    fun showPhoneNumber() {
        val userName = AuthenticationManager.getInstance().session.userName
        if (!Validate.isNullOrEmpty(userName)) {
            var userNameCovered = "5** *** ** **"
            try {
                val firstPart = userName.substring(0, 3)
                // substring(8, 10) needs at least ten characters; a shorter name throws, the catch
                // swallows it, and the fixed mask stays.
                val lastPart = userName.substring(8, 10)
                userNameCovered = "$firstPart****$lastPart"
            } catch (ex: Exception) {
            }
            requireView().tvPhone.text = "${resources.getString(com.sysabex.resourcemodule.R.string.phone)}$userNameCovered"
        }
    }


    @SuppressLint("DefaultLocale")
    fun showRemainingTime(remainingInitialTime: Long) {
        // Minutes are seconds % 3600 / 60 and seconds are % 60, so 125 shows "02:05"; hours are
        // dropped, so 3725 also shows "02:05".
        val time = String.format(
            "%02d:%02d",
            remainingInitialTime % 3600 / 60,
            remainingInitialTime % 60
        )

        requireView().tvTimer.text = time
    }

    /**
     * The first box not holding exactly one character gets focus and sending is disabled; only
     * when all four pass is the keyboard hidden and sending enabled.
     */
    private fun requestFocus() {
        if(edtCode1.text.toString().length != 1){
            edtCode1.requestFocus()
            requireView().tvbSend.enable(false)
            return
        }else{
            edtCode1.clearFocus()
        }

        if(edtCode2.text.toString().length != 1){
            edtCode2.requestFocus()
            requireView().tvbSend.enable(false)
            return
        }else{
            edtCode2.clearFocus()
        }

        if(edtCode3.text.toString().length != 1){
            edtCode3.requestFocus()
            requireView().tvbSend.enable(false)
            return
        }else{
            edtCode3.clearFocus()
        }

        if(edtCode4.text.toString().length != 1){
            edtCode4.requestFocus()
            requireView().tvbSend.enable(false)
            return
        }else{
            edtCode4.clearFocus()
        }

        softKeyboardShowed(edtCode4,false)
        requireView().tvbSend.enable(true)
    }

    fun clearInputs() {
        (edtCode1 and edtCode2 and edtCode3 and edtCode4).forEach {
            it.text?.clear() }
    }

    /**
     * Called with false when the timer expires and with true by both resend paths.
     */
    fun enableInputs(isEnable: Boolean) {
        (edtCode1 and edtCode2 and edtCode3 and edtCode4).forEach { it.enable(isEnable) }
    }

    /**
     * Open so subclasses can replace it; returns without a dialog when no context is attached. The
     * message comes from confirmationResponse, which subclasses are expected to set.
     */
    open fun showTimeOutDialog() {
        val confirmationDialog = Dialog(context ?: return)
        confirmationDialog.setContentView(R.layout.dialog_confirmation_resend)
        confirmationDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        confirmationDialog.window?.setLayout(MATCH_PARENT, WRAP_CONTENT)

        with(confirmationDialog) {

            findViewById<TextView>(R.id.tvMessage).apply {
                text = confirmationResponse?.expiredDisplayMessage
            }

            findViewById<TextView>(R.id.tvbSendDialog).apply {
                setOnClickListener {
                    confirmationDialog.dismiss()
                    fetchConfirmationData()
                    // Unlike the send-again button, this resend also restarts the SMS consent
                    // request.
                    startSmsUserConsent()
                    clearInputs()
                    requireView().tvbSend.enable(false)
                    enableInputs(true)
                    requireView().edtCode1.requestFocus()
                    softKeyboardShowed(requireView().edtCode1, true)
                }
            }

            findViewById<ImageView>(R.id.imgbClose).apply {
                setOnClickListener {
                    confirmationDialog.dismiss()
                }
            }

            show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The listener is detached before unregistering so a late broadcast cannot call into a
        // destroyed view.
        smsBroadcastReceiver?.setSmsBroadcastReceiverListener(null)
        activity?.unregisterReceiver(smsBroadcastReceiver)
        cancelTimer()
    }

    override fun onDetach() {
        super.onDetach()
        // cancelTimer accepts a null timer, so running it again after onDestroyView has no further
        // effect.
        cancelTimer()
    }

}
