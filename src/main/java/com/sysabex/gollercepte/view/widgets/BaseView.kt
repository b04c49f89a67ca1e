package com.sysabex.gollercepte.view.widgets

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

/**
 * Messages and keyboard handling shared by screens. The defaults work for a Fragment or an
 * Activity and do nothing for other implementers or a detached fragment.
 */
interface BaseView {

    private val viewContext: Context?
        get() = (this as? Fragment)?.activity ?: this as? Activity

    /** Shows msg; eventListener runs when the user confirms. */
    fun showSuccessDialog(msg: String, eventListener: (() -> Unit)?) {
        AlertDialog.Builder(viewContext ?: return)
            .setMessage(msg)
            .setCancelable(false)
            .setPositiveButton("Tamam") { _, _ -> eventListener?.invoke() }
            .show()
    }

    /** An empty msg, which the view models post to clear their last error, shows nothing. */
    fun showErrorMessage(msg: String?) {
        if (msg.isNullOrEmpty()) return
        AlertDialog.Builder(viewContext ?: return)
            .setMessage(msg)
            .setPositiveButton("Tamam", null)
            .show()
    }

    /** Opens the soft keyboard for view, or closes it when isShowed is false. */
    fun softKeyboardShowed(view: View?, isShowed: Boolean) {
        view ?: return
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (isShowed) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        else imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
