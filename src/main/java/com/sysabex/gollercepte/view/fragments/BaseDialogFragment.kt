package com.sysabex.gollercepte.view.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/**
 * A dialog that inflates the layout its subclass names in layoutId and tells an optional listener
 * when it is dismissed.
 */
open class BaseDialogFragment : DialogFragment() {

    /** Callers write it both as a property and through setLayoutId. */
    @set:JvmName("assignLayoutId")
    var layoutId: Int = 0

    private var listener: OnDismissListener? = null

    fun setLayoutId(id: Int) {
        layoutId = id
    }

    fun setListener(listener: OnDismissListener?) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDismiss()
    }

    interface OnDismissListener {
        fun onDismiss()
    }
}
