/*
 * Runs the contact screen, where the user picks a subject, types a message and sends it by email
 * to the support address. onCreate fills the subject spinner and header title, and onFindViews
 * wires the back icon, the send button, the message field's keyboard handling and a banner ad. The
 * send button first requires a subject other than the first spinner entry, then calls sendEmail.
 * sendEmail rejects a blank message, builds a mailto intent with subject, address and an
 * auto-filled body, and hands it to an email app. Any activity result closes the screen by passing
 * through onBackPressed.
 */
package com.sysabex.gollercepte.view.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.component.BaseActivity
import com.weltato.sysabexGollerCepte.fonttextview.LatoBoldTextView
import com.weltato.sysabexGollerCepte.fragment.PushNotificationManager
import com.weltato.sysabexGollerCepte.utils.TextUtils
import com.sysabex.utils.SspManager
import com.sysabex.utils.UserDataHelper
import com.sysabex.utils.showAlert

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ContactUsActivity : BaseActivity() {
    override fun onFailCreate(isOK: Boolean) {
    }

    companion object {
        const val REQUEST_CODE_EMAIL = 111
    }

    /**
     * Every result, whatever its request or result code, leads straight to onBackPressed, so
     * returning here always closes this screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        onBackPressed()
    }

    private fun sendEmail() {

        // If the message field is not found, the blank check is skipped and sending continues.
        findViewById<EditText>(com.weltato.sysabexGollerCepte.R.id.edt_message)?.let {
            // Strips every character with code up to a space, so control characters go as well as
            // blanks; "  \n" becomes empty and shows the error instead of sending.
            val message = it.text.toString().trim { c -> c <= ' ' }
            if (message.isEmpty()) {
                it.error = getString(com.sysabex.resourcemodule.R.string.error_empty_message)
                return
            }
        }

        // Throws if the spinner is missing or has no selection; the send button has already
        // checked that the position is above 0.
        val subject: String = findViewById<Spinner>(com.weltato.sysabexGollerCepte.R.id.spin_subject).selectedItem.toString()
        val addresses = arrayOf(GollerCepteBaseApp.getInstance().globals.emailToSupport)
        // The subject line is the app's preferences name, a space, and the chosen spinner text.
        val title = GollerCepteBaseApp.getInstance().globals.preferencesName + " " + subject
        val user = PushNotificationManager.getObsalioExternalId(this)

        // The body is the raw text, not the trimmed one, so the user's leading and trailing
        // whitespace reaches the email.
        val body = findViewById<EditText>(com.weltato.sysabexGollerCepte.R.id.edt_message)?.text.toString()

        // ACTION_SENDTO with a mailto: URI limits the chooser to email apps; the addresses come
        // from EXTRA_EMAIL rather than the URI.
        val intent = Intent(
            Intent.ACTION_SENDTO,
            Uri.parse("mailto:")
        )
        intent.putExtra(Intent.EXTRA_EMAIL, addresses)
        intent.putExtra(Intent.EXTRA_SUBJECT, title)
        intent.putExtra(
            Intent.EXTRA_TEXT, TextUtils.getContactUsEmailAutoText(
                this,
                body,
                "",
                "",
                user
            )
        )

        // Starts nothing when no app can handle the intent, and the user gets no message.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.sysabex.gollercepte1903.R.layout.activity_contact_us)

        // The header title is set only when the launch intent carries extras; with no extras it
        // keeps the layout's text.
        intent.extras?.apply {
            if (this.containsKey("title")) {
                findViewById<LatoBoldTextView>(com.weltato.sysabexGollerCepte.R.id.social_title)?.let {
                    it.text = this.getString("title")
                }
            } else {
                findViewById<LatoBoldTextView>(com.weltato.sysabexGollerCepte.R.id.social_title)?.let {

                    it.text = GollerCepteBaseApp.getInstance().globals.appName
                }
            }
        }

        var items = resources.getStringArray(com.sysabex.resourcemodule.R.array.contact_us_message_categories)
        findViewById<Spinner>(com.weltato.sysabexGollerCepte.R.id.spin_subject)?.let {
            // Shows the string array from resources; the adapter's own getView draws each row.
            it.adapter = SubjectAdapter(
                this,
                android.R.layout.simple_dropdown_item_1line,
                items
            )
        }

    }

    override fun onFindViews() {

        findViewById<ImageView>(com.weltato.sysabexGollerCepte.R.id.back_icon)?.apply {
            visibility = View.VISIBLE
            setOnClickListener {
                finish()
            }
        }

        findViewById<AppCompatButton>(com.weltato.sysabexGollerCepte.R.id.btn_send)?.let {

            it.setOnClickListener {

                // Position 0 counts as "no subject chosen", so the first array entry acts only as
                // a prompt and shows an alert instead of sending.
                if (findViewById<Spinner>(com.weltato.sysabexGollerCepte.R.id.spin_subject)!!.selectedItemPosition > 0) {
                    // The log file is sent before the email intent is built, and on every valid
                    // tap even if no email app is found.
                    UserDataHelper.sendLogFile()
                    sendEmail()
                } else {
                    showAlert(
                        "Konu Seçilmedi",
                        "Lütfen görüşünüz ile alakalı bir konu seçiniz",
                        "Tamam"
                    )
                }

            }
        }

        findViewById<EditText>(com.weltato.sysabexGollerCepte.R.id.edt_message)?.let {
            it.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // The error is cleared only when characters are inserted, not when text is
                    // only deleted.
                    if (count > 0) {
                        findViewById<EditText>(com.weltato.sysabexGollerCepte.R.id.edt_message)!!.error = null
                    }
                }


                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }


                override fun afterTextChanged(s: Editable) {

                }
            })

            // Returning true for DONE marks the action as handled, so the default handling for
            // that key is skipped; other actions fall through.
            it.setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    return@setOnEditorActionListener true
                }
                false
            }

            // Runs on both gaining and losing focus; the post defers showing the keyboard until
            // the view has handled the focus change.
            it.setOnFocusChangeListener { v, hasFocus ->
                it.post {
                    var keyboard: InputMethodManager = this.getSystemService(
                        Context.INPUT_METHOD_SERVICE
                    ) as InputMethodManager
                    keyboard.showSoftInput(findViewById<EditText>(com.weltato.sysabexGollerCepte.R.id.edt_message), 1)

                }
            }

            // Asks for focus on open, which fires the focus listener and raises the keyboard.
            it.requestFocus()
        }

        SspManager.getInstance().requestStickyBanner(
            "ad.bannerContactUs",
            Size(320, 100),
            findViewById<FrameLayout>(com.weltato.sysabexGollerCepte.R.id.flBannerContainer)) { ad ->
            // No SSP banner returned: fall back to the regular banner ad
            if (ad == null) {
                // Shows the fallback ad through a coroutine on the main dispatcher, so its view
                // work happens on the UI thread.
                CoroutineScope(Dispatchers.Main).launch {
                    AdvertisementManager.getInstance().showSingleBannerAd(
                        "ad.bannerContactUs", this@ContactUsActivity, findViewById<FrameLayout>(com.weltato.sysabexGollerCepte.R.id.flBannerContainer)
                    )
                }
            }
        }
    }

    /**
     * An inner class, so each instance keeps a reference to this activity.
     */
    inner class SubjectAdapter(
        val mContext: Context,
        resource: Int,
        val objects: Array<String>
    ) : ArrayAdapter<String>(mContext, resource, objects) {

        override fun getCount(): Int {
            return objects.size
        }

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {

            // Reuses the recycled row when one is given and inflates a new one only otherwise.
            val result = convertView ?: LayoutInflater.from(mContext).inflate(
                com.sysabex.gollercepte1903.R.layout.spinner_subject_item,
                parent,
                false
            )

            (result.findViewById<View>(com.sysabex.gollercepte1903.R.id.txt_subject) as TextView).text = getItem(position)

            return result
        }

        override fun getItem(position: Int): String? {
            return objects[position]
        }
    }
}
