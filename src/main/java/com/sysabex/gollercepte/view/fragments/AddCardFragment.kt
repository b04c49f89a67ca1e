/*
 * Shows a vertical list for entering a new card and passes events and data between its
 * PaymentRVAdapter and the hosting PaymentActivity. The adapter reports payment-button state,
 * payment-method changes and agreement taps through the PaymentCallbacks methods. Each of these is
 * forwarded only when the host really is a PaymentActivity. In the other direction, the activity
 * pulls the entered card fields and the chosen payment type through IPaymentData. Both pull
 * methods look up the adapter on the view, so they need onViewCreated to have run and the view to
 * still exist.
 */
package com.sysabex.gollercepte.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weltato.sysabexGollerCepte.R
import com.weltato.sysabexGollerCepte.component.BaseFragment
import com.sysabex.gollercepte.view.activities.PaymentActivity
import com.sysabex.gollercepte.view.adapters.PaymentRVAdapter
import java.util.HashMap

class AddCardFragment : BaseFragment(), PaymentRVAdapter.PaymentCallbacks, PaymentActivity.IPaymentData {

    companion object {
        fun newInstance(): AddCardFragment {
            return AddCardFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(com.sysabex.gollercepte1903.R.layout.fragment_add_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.rvAddCard).layoutManager =
            LinearLayoutManager(requireView().findViewById<RecyclerView>(R.id.rvAddCard).context, RecyclerView.VERTICAL, false)
        // The fragment is its own callback target, and prepareAddNewCardUI runs only after the
        // adapter is attached to the list.
        requireView().findViewById<RecyclerView>(R.id.rvAddCard).adapter = PaymentRVAdapter(this)
        (requireView().findViewById<RecyclerView>(R.id.rvAddCard).adapter as PaymentRVAdapter).prepareAddNewCardUI()
    }

    /**
     * Because of as?, a host that is not a PaymentActivity turns this call into a silent no-op.
     */
    override fun activatePaymentButton(activate: Boolean) {
        (activity as? PaymentActivity)?.enablePayment(activate)
    }

    override fun getPaymentData(): HashMap<String, String> {
        // The cast assumes the adapter set in onViewCreated is still in place.
        return (requireView().findViewById<RecyclerView>(R.id.rvAddCard).adapter as PaymentRVAdapter).getCardInfo()
    }

    override fun getPaymentType(): PaymentActivity.PaymentType? {
        return (requireView().findViewById<RecyclerView>(R.id.rvAddCard).adapter as PaymentRVAdapter).paymentType
    }

    override fun onPaymentMethodChange(paymentMethodType: PaymentActivity.PaymentType) {
        (activity as? PaymentActivity)?.showPaymentPrice(paymentMethodType)
    }

    override fun onAgreementClick(type: PaymentRVAdapter.AgreementType) {
        (activity as? PaymentActivity)?.showAgreement(type)
    }
}
