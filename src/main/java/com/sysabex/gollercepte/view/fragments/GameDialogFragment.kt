/*
 * Builds an AlertDialog from four strings kept in the fragment's arguments and sends its two
 * buttons and its cancel to an OnClick listener held in a plain field. Both are filled by
 * newInstance; the lambda overload wraps onOk in an OnClick whose other two callbacks keep their
 * empty defaults.
 */
package com.sysabex.gollercepte.view.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

/**
 * A message of the game with two buttons: defaultText runs onOkClick, negativeText onCancelClick;
 * closing the dialog with back or a touch outside runs onCloseClick.
 */
class GameDialogFragment : DialogFragment() {

    interface OnClick {
        fun onOkClick()
        fun onCancelClick() {}
        fun onCloseClick() {}
    }

    /**
     * Set only by newInstance and not stored in the arguments, so a fragment the system recreates
     * has null here, and its buttons and cancel then run nothing.
     */
    private var onClick: OnClick? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws when the fragment was made without newInstance, because the arguments are then
        // unset.
        val args = requireArguments()
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString(TITLE))
            .setMessage(args.getString(MESSAGE))
            .setPositiveButton(args.getString(DEFAULT)) { _, _ -> onClick?.onOkClick() }
            .setNegativeButton(args.getString(NEGATIVE)) { _, _ -> onClick?.onCancelClick() }
            .create()
    }

    /**
     * Back or a touch outside cancels the dialog, while the two buttons only dismiss it. So
     * onCloseClick never runs together with onOkClick or onCancelClick.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onClick?.onCloseClick()
    }

    companion object {
        private const val NEGATIVE = "negative"
        private const val DEFAULT = "default"
        private const val TITLE = "title"
        private const val MESSAGE = "message"

        fun newInstance(negativeText: String?, defaultText: String?, title: String, message: String, onClick: OnClick) =
            GameDialogFragment().apply {
                // A null negativeText or defaultText leaves that button without a label, and
                // AlertDialog then shows no such button.
                arguments = bundleOf(NEGATIVE to negativeText, DEFAULT to defaultText, TITLE to title, MESSAGE to message)
                this.onClick = onClick
            }

        /** onOk runs for the default button; the other button only closes the dialog. */
        fun newInstance(negativeText: String?, defaultText: String?, title: String, message: String, onOk: () -> Unit) =
            newInstance(negativeText, defaultText, title, message, object : OnClick {
                override fun onOkClick() = onOk()
            })
    }
}
