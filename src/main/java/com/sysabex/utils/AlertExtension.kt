/*
 * Builds and shows alert dialogs from any Context. It offers a plain AlertDialog with standard
 * buttons, themed dialogs that inflate app layouts and wire their own buttons, web-content
 * dialogs, and a non-cancelable campaign popup. Each function creates a builder and sets
 * cancelability before create(). It fills the inflated views after create() so click handlers can
 * capture the dialog, then shows it. Buttons whose text is null or empty are left out, and a
 * missing listener falls back to one that only dismisses.
 */
package com.sysabex.utils

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.sysabex.resourcemodule.R
import com.sysabex.gollercepte1903.R as AppR
import com.obsalio.nmfcm.R as ObsalioR

/**
 * Returns an unthemed builder with only the title set; showAlert, showPopupWebview and
 * showRewardedCampaign start from it.
 */
fun Context.getAlertBuilder(title: String): AlertDialog.Builder {
    val builder = AlertDialog.Builder(this)
    builder.setTitle(title)

    return builder
}

/**
 * Returns a builder with the app dialog theme and the alert_dialog layout as its view, unlike
 * showAppAlert, which inflates that layout itself so it can reach the child views.
 */
fun Context.getAppAlertBuilder() = AlertDialog.Builder(this, R.style.AppAlertDialogTheme).apply {
        this.setView(AppR.layout.alert_dialog)
    }

fun Context.showAlert(
    title: String,
    message: String? = null,
    positiveButtonText: String? = null,
    negativeButtonText: String? = null,
    neutralButtonText: String? = null,
    positiveButtonListener: DialogInterface.OnClickListener? = null,
    negativeButtonListener: DialogInterface.OnClickListener? = null,
    neutralButtonListener: DialogInterface.OnClickListener? = null,
    isCancelable: Boolean? = true
): AlertDialog {
    val builder = getAlertBuilder(title)

    // An empty message is skipped like null, so no message text is set on the builder.
    message?.let {
        if (it.isNotEmpty()) {
            builder.setMessage(it)
        }
    }

    // Used for any button that has text but no listener, so such a button just closes the dialog.
    val defaultClickListener = DialogInterface.OnClickListener { dialog, _ ->
        dialog.dismiss()
    }

    positiveButtonText?.let {
        if (it.isNotEmpty()) {
            builder.setPositiveButton(it, positiveButtonListener ?: defaultClickListener)
        }
    }

    negativeButtonText?.let {
        if (it.isNotEmpty()) {
            builder.setNegativeButton(it, negativeButtonListener ?: defaultClickListener)
        }
    }

    neutralButtonText?.let {
        if (it.isNotEmpty()) {
            builder.setNeutralButton(it, neutralButtonListener ?: defaultClickListener)
        }
    }

    // Null leaves the builder's own cancelable setting untouched; the default true lets the back
    // key close the dialog.
    isCancelable?.let { builder.setCancelable(it) }

    val alert = builder.create()
    alert.show()
    return alert
}

fun Context.showAppAlert(
    type: DialogType,
    title: String? = null,
    message: String? = null,
    positiveButtonText: String? = null,
    negativeButtonText: String? = null,
    neutralButtonText: String? = null,
    positiveButtonListener: DialogInterface.OnClickListener? = null,
    negativeButtonListener: DialogInterface.OnClickListener? = null,
    neutralButtonListener: DialogInterface.OnClickListener? = null,
    isCancelable: Boolean? = true
): AlertDialog {
    val builder = AlertDialog.Builder(this, R.style.AppAlertDialogTheme)
    // Inflated with the themed builder context and no parent, so the layout's views pick up the
    // dialog theme.
    val dialogView = LayoutInflater.from(builder.context).inflate(AppR.layout.alert_dialog, null)

    builder.setView(dialogView)
    isCancelable?.let { builder.setCancelable(it) }

    // Created before the views are filled so the button handlers below can capture this dialog and
    // pass it to the listeners.
    val dialog: AlertDialog = builder.create()

    dialogView.findViewById<ImageView>(AppR.id.imgIcon).setImageResource(
        when (type) {
            DialogType.INFO -> R.drawable.ic_info_alert
            DialogType.WARNING -> R.drawable.ic_warning_alert
            DialogType.ERROR -> R.drawable.ic_error_alert
            // CUSTOM passes resource id 0, which names no drawable, so the icon view is left
            // without an image.
            DialogType.CUSTOM -> 0
        }
    )
    // A null or empty title falls back to the type's own title, e.g.
    // showAppAlert(DialogType.ERROR) with no title shows ERROR's title.
    dialogView.findViewById<TextView>(ObsalioR.id.tvTitle).text = if (!title.isNullOrEmpty()) title else type.title

    // Set even when null, in which case the message view is empty.
    dialogView.findViewById<TextView>(AppR.id.tvMessage).text = message

    val defaultClickListener = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }

    positiveButtonText?.let {
        if (it.isNotEmpty()) {
            val btnPositive = dialogView.findViewById<Button>(AppR.id.btnPositive)
            btnPositive.visibility = View.VISIBLE
            btnPositive.text = it
            // The listener receives the button's view id as its which argument, not a
            // DialogInterface.BUTTON_ constant, so listeners shared with showAlert must not
            // compare against those constants.
            btnPositive.setOnClickListener { (positiveButtonListener ?: defaultClickListener).onClick(dialog, AppR.id.btnPositive) }
        }
    }
    negativeButtonText?.let {
        if (it.isNotEmpty()) {
            val btnNegative = dialogView.findViewById<Button>(AppR.id.btnNegative)
            btnNegative.visibility = View.VISIBLE
            btnNegative.text = it
            btnNegative.setOnClickListener { (negativeButtonListener ?: defaultClickListener).onClick(dialog, AppR.id.btnNegative) }
        }
    }
    neutralButtonText?.let {
        if (it.isNotEmpty()) {
            val btnNeutral = dialogView.findViewById<Button>(AppR.id.btnNeutral)
            btnNeutral.visibility = View.VISIBLE
            btnNeutral.text = it
            btnNeutral.setOnClickListener { (neutralButtonListener ?: defaultClickListener).onClick(dialog, AppR.id.btnNeutral) }
        }
    }

    dialog.show()
    return dialog
}

fun Context.showAppWebViewAlert(
    url: String? = null,
    html: String? = null,
    title: String,
    positiveButtonText: String,
    positiveButtonListener: DialogInterface.OnClickListener? = null,
    isCancelable: Boolean? = true
) : AlertDialog {
    val builder = AlertDialog.Builder(this, R.style.AppAlertDialogTheme)
    val dialogView = LayoutInflater.from(builder.context).inflate(AppR.layout.alert_webview_dialog, null)

    builder.setView(dialogView)
    isCancelable?.let { builder.setCancelable(it) }

    val dialog: AlertDialog = builder.create()

    val defaultClickListener = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
    val tvTitle = dialogView.findViewById<TextView>(ObsalioR.id.tvTitle)
    // An empty title hides the title view instead of leaving a blank line.
    if (title.isNotEmpty()) {
        tvTitle.setText(title)
    } else {
        tvTitle.visibility = View.GONE
    }

    val webView = dialogView.findViewById<WebView>(AppR.id.wvAlert)

    // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
    webView.settings.builtInZoomControls = true
    webView.settings.displayZoomControls = false
    // Loading the link inside the view and returning true keeps navigation in this dialog instead
    // of handing links to another app.
    webView.webViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }
    }
    // url wins when both are given; html is loaded with a null base URL, so relative links in it
    // do not resolve against a site.
    if (!url.isNullOrEmpty()) {
        webView.loadUrl(url)
    } else if (!html.isNullOrEmpty()) {
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    } else {
        // Thrown after the dialog is created but before it is shown, so no dialog appears and the
        // caller gets the exception.
        throw RuntimeException("A valid \"url\" or \"html\" must be provided!")
    }
    // With an empty label no click handler is set on btnPositive.
    positiveButtonText?.let {
        if (it.isNotEmpty()) {
            val btnPositive = dialogView.findViewById<Button>(AppR.id.btnPositive)
            btnPositive.visibility = View.VISIBLE
            btnPositive.text = it
            btnPositive.setOnClickListener { (positiveButtonListener ?: defaultClickListener).onClick(dialog, AppR.id.btnPositive) }
        }
    }
    dialog.show()
    return dialog
}

/**
 * Shows a page in a WebView built in code inside a plain titled dialog with one button that
 * dismisses it; nothing is returned, so the caller cannot close it later.
 */
fun Context.showPopupWebview(title: String, negativeButtonText: String, url: String) {
    val builder = getAlertBuilder(title)
    val webView = WebView(builder.context)
    // Loading starts before the client is set; links followed afterwards stay in the view through
    // the override below.
    webView.loadUrl(url)
    webView.settings.builtInZoomControls = true
    webView.webViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }
    }
    builder.setView(webView)
    builder.setPositiveButton(negativeButtonText) { dialog, _ -> dialog.dismiss() }
    builder.show()
}

fun Context.showRewardedCampaign(
    title: String,
    detail: String,
    confirmButtonName: String,
    url: String? = null,
    confirmButtonAction: DialogInterface.OnClickListener
) {
    // Skips showing when the Activity is already finishing, since showing a dialog on a finishing
    // window can fail.
    if (this is Activity && isFinishing) return
    val builder = getAlertBuilder("")
    val dialogView = LayoutInflater.from(builder.context).inflate(AppR.layout.dialog_rewarded_campaign, null)
    // Not cancelable, so only btnClose or the confirm listener can close it; the confirm handler
    // does not dismiss on its own.
    builder.setCancelable(false)
    builder.setView(dialogView)
    val dialog: AlertDialog = builder.create()
    // A transparent window background lets the layout's own shape show instead of the theme's
    // dialog panel.
    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

    dialogView.findViewById<TextView>(ObsalioR.id.tvTitle).text = title
    dialogView.findViewById<TextView>(AppR.id.tvDetail).text = detail
    dialogView.findViewById<TextView>(AppR.id.btnConfirm).apply {
        text = confirmButtonName
        setOnClickListener {
            confirmButtonAction.onClick(dialog, AppR.id.btnConfirm)
        }
    }
    dialogView.findViewById<TextView>(AppR.id.btnClose).setOnClickListener {
        dialog.dismiss()
    }
    dialogView.findViewById<ImageView>(AppR.id.imgCampaign).apply {
        // With no url the image view's background is filled with the team theme color; otherwise
        // the image is loaded from url.
        if (url == null) {
            this.background = ColorDrawable(ContextCompat.getColor(this.context, R.color.team_theme_main_color))
        } else {
            loadWithGlide(url)
        }
    }

    dialog.show()
}
