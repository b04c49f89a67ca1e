/*
 * Runs the payment screen: a RecyclerView backed by PaymentRVAdapter that lists saved cards and
 * the package's payment methods. Data comes from the hosting PaymentActivity's paycellViewModel
 * through three LiveData observers tied to the view lifecycle. Two loads, cards and prices with
 * methods, can finish in either order, and the adapter is built only once both have arrived.
 * Adapter callbacks are forwarded to the activity. Through IPaymentData, the activity reads the
 * selected payment type and the entered card data back from the adapter. Card removal asks for
 * confirmation and then reports the view model's result to the adapter.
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
import com.weltato.sysabexGollerCepte.network.services.paycell.CardListResponse
import com.weltato.sysabexGollerCepte.network.services.premium.PackageMethodPrice
import com.sysabex.gollercepte.view.activities.PaymentActivity
import com.sysabex.gollercepte.view.adapters.PaymentRVAdapter
import com.sysabex.utils.DialogType
import com.sysabex.utils.showAppAlert
import com.sysabex.utils.showToast

class PaymentFragment : BaseFragment(), PaymentRVAdapter.PaymentCallbacks, PaymentActivity.IPaymentData {

    /**
     * Null means the card list has not loaded yet; after loading it is non-null, possibly empty.
     */
    private var cards: ArrayList<CardListResponse.Card>? = null
    private var priceAndMethods: List<PackageMethodPrice>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(com.sysabex.gollercepte1903.R.layout.fragment_payment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recycler = requireView().findViewById<RecyclerView>(R.id.rvPayment)
        recycler.layoutManager = LinearLayoutManager(recycler.context, RecyclerView.VERTICAL, false)
        recycler.adapter = PaymentRVAdapter(this)

        (activity as? PaymentActivity)?.let { activity ->
            activity.paycellViewModel?.cardListLiveData?.observe(viewLifecycleOwner) {
                // A null or empty response is stored as an empty list so the field still marks the
                // load as done, while initViews gets the response's own list.
                this.cards = it?.cards?.takeIf { list -> list.isNotEmpty() } ?: ArrayList()
                // If the cards arrive after the methods, this call renders the screen.
                priceAndMethods?.let { methods -> initViews(it?.cards, methods) }
            }
            activity.paycellViewModel?.priceAndMethodResult?.observe(viewLifecycleOwner) {
                priceAndMethods = it ?: emptyList()
                cards?.let { cards -> initViews(cards, priceAndMethods!!) }
            }
            // it.first is the success flag that chooses the toast text, and both values are passed
            // to the adapter so it can update its list.
            activity.paycellViewModel?.deletePaymentResult?.observe(viewLifecycleOwner) {
                activity.showToast(
                    activity.resources.getString(
                        if (it.first) com.sysabex.resourcemodule.R.string.success
                        else com.sysabex.resourcemodule.R.string.error
                    )
                )
                (activity.findViewById<RecyclerView>(R.id.rvPayment).adapter as PaymentRVAdapter)
                    .removalResult(it.first, it.second)
            }
            // Both requests start only after the observers are registered, so results that arrive
            // quickly are still delivered.
            activity.paycellViewModel?.fetchPricesAndMethods((this.activity as PaymentActivity).packageToBuy.id)
            activity.paycellViewModel?.getCardList()
        }
    }

    private fun initViews(
        cards: ArrayList<CardListResponse.Card>?,
        priceAndMethods: List<PackageMethodPrice>
    ) {
        (requireView().findViewById<RecyclerView>(R.id.rvPayment).adapter as PaymentRVAdapter)
            .createUI(cards, priceAndMethods)
    }

    /**
     * Called by the adapter and forwarded to the activity, and ignored when the host is another
     * activity.
     */
    override fun activatePaymentButton(activate: Boolean) {
        activity?.let {
            if (activity is PaymentActivity) (activity as PaymentActivity).enablePayment(activate)
        }
    }

    /**
     * Needs the view to exist, because requireView throws after the view is destroyed. The map's
     * content comes from the adapter's getCardInfo.
     */
    override fun getPaymentData(): HashMap<String, String> {
        val adapter = requireView().findViewById<RecyclerView>(R.id.rvPayment).adapter
        return (adapter as PaymentRVAdapter).getCardInfo()
    }

    override fun getPaymentType(): PaymentActivity.PaymentType? {
        // The double-bang makes a missing adapter throw instead of returning a null payment type.
        val adapter = requireView().findViewById<RecyclerView>(R.id.rvPayment)?.adapter!!
        return (adapter as PaymentRVAdapter).paymentType

    }

    override fun onAddOtherCardClick() {
        activity?.let {
            if (activity is PaymentActivity) (activity as PaymentActivity).openAddCard()
        }
    }

    override fun onAgreementClick(type: PaymentRVAdapter.AgreementType) {
        (activity as? PaymentActivity)?.showAgreement(type)
    }

    /**
     * Lets the activity show the price that belongs to the method just chosen in the list.
     */
    override fun onPaymentMethodChange(paymentMethodType: PaymentActivity.PaymentType) {
        activity?.let {
            if (activity is PaymentActivity) (activity as PaymentActivity).showPaymentPrice(
                paymentMethodType
            )
        }
    }

    /**
     * Called by the activity and run by the adapter. Nothing happens if the view holds some other
     * adapter.
     */
    override fun validateInputs() {
        requireView().findViewById<RecyclerView>(R.id.rvPayment)?.adapter?.let {
            if (it is PaymentRVAdapter) it.validateInputs()
        }
    }

    /**
     * Deletion starts only from the positive button; a cancel or the negative button leaves the
     * card. The outcome comes back through the deletePaymentResult observer.
     */
    override fun onRemoveCardClick(cardId: String) {
        activity?.let { context ->
            context.showAppAlert(
                DialogType.WARNING,
                message = "Kartınızı silmeyi onaylıyor musunuz?",
                positiveButtonText = context.resources.getString(com.sysabex.resourcemodule.R.string.yes),
                negativeButtonText = context.resources.getString(com.sysabex.resourcemodule.R.string.no),
                positiveButtonListener = { dialog, _ ->
                    dialog.dismiss()
                    if (context is PaymentActivity) {
                        context.paycellViewModel?.deletePaymentMethod(cardId)
                    }
                },
                isCancelable = true
            )
        }
    }

    companion object {
        /**
         * Public key names that other classes can reference as PaymentFragment constants.
         */
        const val KEY_NAME = "cardName"
        const val KEY_NUMBER = "cardNumber"
        const val KEY_EX_MONTH = "expMonth"
        const val KEY_EX_YEAR = "expYear"
        const val KEY_CVV = "cardCvv"
        const val KEY_ALIAS = "cardAlias"
        const val KEY_CARD_ID = "cardId"
        const val KEY_OFFER_ID = "offerId"
    }
}
