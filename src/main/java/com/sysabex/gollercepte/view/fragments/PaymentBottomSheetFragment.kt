/*
 * Shows one subscription package as an expanded bottom sheet dialog, with a purchase button that
 * hands off to the hosting PaymentActivity. newInstance stores the package and the button flag in
 * the fragment arguments. onCreate reads them back into fields, and onViewCreated later uses those
 * fields to fill the views. The dialog is built with the theme from getTheme, and its show
 * listener forces the sheet open fully. Tapping purchase dismisses the sheet before asking the
 * activity to pay.
 */
package com.sysabex.gollercepte.view.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obsalio.nmfcm.R
import com.weltato.sysabexGollerCepte.network.services.premium.SubscriptionPackage
import com.sysabex.gollercepte.view.activities.PaymentActivity

class PaymentBottomSheetFragment : BottomSheetDialogFragment() {

    private lateinit var packageToBuy: SubscriptionPackage
    private var isButtonActive = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Requires the fragment to be created through newInstance: a missing package throws
            // here, and with no arguments at all packageToBuy stays uninitialized until
            // onViewCreated reads it.
            packageToBuy = it.getParcelable(ARG_PACKAGE)!!
            isButtonActive = it.getBoolean(ARG_BUTTON_ACTIVATION)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)

        // Open the sheet fully expanded as soon as it is shown
        dialog.setOnShowListener { dialogInterface: DialogInterface? ->
            if (dialogInterface == null) return@setOnShowListener
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            val bottomSheet =
                bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
                    ?: return@setOnShowListener

            // The behavior is looked up on the design_bottom_sheet container at show time, because
            // that container exists only once the dialog's content is laid out.
            val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
            // Without this, the sheet opens at its collapsed peek height and tall content is cut
            // off until the user drags it up.
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(com.sysabex.gollercepte1903.R.layout.fragment_payment_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(com.weltato.sysabexGollerCepte.R.id.tvPackageTitle)?.text =
            packageToBuy.packageName
        // For example, price 49.9, currency "TL" and period "Ay" give "49.9 TL / Ay", which is
        // shown in both the top and bottom price views.
        val price =
            packageToBuy.price.toString() + " " + packageToBuy.localCurrency + " / " + packageToBuy.chargingPeriod
        requireView().findViewById<TextView>(com.weltato.sysabexGollerCepte.R.id.tvPrice)?.text = price
        requireView().findViewById<TextView>(com.weltato.sysabexGollerCepte.R.id.tvPriceBottom)?.text = price
        // Only entries whose contentTitle equals "title", ignoring case, fill the detail view, and
        // a later match overwrites an earlier one. A null or empty list leaves the layout's own
        // text.
        for (content in packageToBuy.packageContentList.orEmpty()) {
            if ("title".equals(content.contentTitle, ignoreCase = true))
                requireView().findViewById<TextView>(com.weltato.sysabexGollerCepte.R.id.tvPackageDetail).text =
                    content.contentValue
        }

        requireView().findViewById<TextView>(com.weltato.sysabexGollerCepte.R.id.tvPaymentDetail)
            .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

        requireView().findViewById<Button>(com.weltato.sysabexGollerCepte.R.id.btnPurchase)?.apply {
            // The caller decides whether purchasing is allowed, and this flag is fixed for the
            // life of the sheet.
            isEnabled = isButtonActive
            setOnClickListener {
                // The sheet closes first, so it is gone even when the host is not a
                // PaymentActivity and no payment starts.
                dismiss()
                (activity as? PaymentActivity)?.doPay()
            }
        }
    }

    override fun getTheme(): Int {
        return com.sysabex.resourcemodule.R.style.BottomSheetDialogTheme
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val ARG_PACKAGE = "argPackage"
        private const val ARG_BUTTON_ACTIVATION = "argButtonActivation"

        @JvmStatic
        fun newInstance(
            packageToBuy: SubscriptionPackage,
            isButtonActive: Boolean
        ): PaymentBottomSheetFragment {
            // Values go through arguments rather than fields so the system can restore them when
            // it recreates the fragment.
            return PaymentBottomSheetFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_PACKAGE, packageToBuy)
                    putBoolean(ARG_BUTTON_ACTIVATION, isButtonActive)
                }
            }
        }
    }
}
