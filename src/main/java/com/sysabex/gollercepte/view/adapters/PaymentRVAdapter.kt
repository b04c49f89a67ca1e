/*
 * Drives a payment screen as one RecyclerView. Its rows depend on which of three builders ran
 * last: a payment-method picker with new-card fields, a picker with a saved-card list, or a
 * standalone add-card form. Each bound row holder registers itself in role lists according to the
 * interfaces it implements (data, validation, card validation, activation), and the adapter later
 * walks those lists instead of the rows. Any change in a row calls one shared validator, which
 * works out whether the pay button may be enabled and reports it through PaymentCallbacks. Card
 * details for submission come from merging every data holder's map in getCardInfo. Removing a
 * saved card takes two steps: a delete tap asks the host through onRemoveCardClick, and the host
 * answers through removalResult with the same card id.
 */
package com.sysabex.gollercepte.view.adapters

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.weltato.sysabexGollerCepte.network.services.paycell.CardListResponse
import com.weltato.sysabexGollerCepte.network.services.premium.PackageMethodPrice
import com.weltato.sysabexGollerCepte.utils.URLs
import com.sysabex.gollercepte.interfaces.RecyclerViewItemData
import com.sysabex.gollercepte.view.activities.PaymentActivity
import com.sysabex.gollercepte1903.R
import com.sysabex.utils.getInflater
import com.sysabex.utils.setVisible
import com.sysabex.utils.spannable.ResSpans
import com.sysabex.utils.spannable.SpannableStringCreator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Keeps selection state (last checked radio, last tapped saved card) across rebinds. When
 * callbacks is null, every host notification is skipped.
 */
class PaymentRVAdapter(val callbacks: PaymentCallbacks? = null) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    init {
        // The pay button starts disabled and is enabled only once the validator passes.
        callbacks?.activatePaymentButton(false)
    }

    /**
     * Enables the pay button only when every check passes, returning at the first failure. For the
     * two card payment types, at least one card-validation holder must be registered and each must
     * be valid; when a saved-card list is shown, a card must also be selected. Then every general
     * holder (method picker, agreement box) must be valid. Example: 'Kart ile Öde' checked with a
     * saved-card list but no card tapped disables the button even if the agreement is checked.
     */
    private val validationCallback = object : IValidation.Callback {
        override fun invalidate() {
            paymentType?.let { payType ->
                if (payType == PaymentActivity.PaymentType.CARD_CREATED || payType == PaymentActivity.PaymentType.CARD_SELECTED) {
                    // A card payment with no card-related row bound yet cannot be complete.
                    if (cardValidationHolders.isEmpty()) {
                        callbacks?.activatePaymentButton(false)
                        return
                    }

                    cardValidationHolders.forEach { holder ->
                        if (!holder.isValid() || (items.filterIsInstance(CardListItem::class.java)
                                .isNotEmpty() && lastClickedCard == null)
                        ) {
                            // Invalid input, or a card list exists but no card has been selected
                            callbacks?.activatePaymentButton(false)
                            return
                        }
                    }
                }

                // Non-card rows are checked for every payment type, so 'Faturama Yansıt' (BILL)
                // still needs the agreement checkbox.
                validationHolders.forEach { holder ->
                    if (validationHolders.isEmpty()) {
                        callbacks?.activatePaymentButton(false)
                        return
                    }

                    if (!holder.isValid()) {
                        callbacks?.activatePaymentButton(false)
                        return
                    }
                }

                callbacks?.activatePaymentButton(true)
            } ?: callbacks?.activatePaymentButton(false)
        }
    }
    /**
     * Role lists are filled in onBindViewHolder by interface type and cleared only by the three
     * builders. A holder implementing several interfaces sits in several lists.
     */
    private val dataHolders = ArrayList<IData>()
    /**
     * Pending saved-card removals keyed by card id. Entries are added when a delete icon is tapped
     * and taken out by removalResult.
     */
    private val removalHolders = HashMap<String, IRemoval>()
    private val validationHolders = ArrayList<IValidation>()
    private val cardValidationHolders = ArrayList<ICardValidation>()
    private val activationHolders = ArrayList<IActivation>()
    /**
     * Current rows, replaced as a whole by the builders, which then refresh the whole list.
     */
    var items: ArrayList<RecyclerViewItemData> = ArrayList()
    /**
     * The saved-card view now selected. Its tag holds the card's payment method id, which
     * CardListViewHolder.getData reads.
     */
    private var lastClickedCard: MaterialCardView? = null
    /**
     * The checked payment radio; its text decides paymentType.
     */
    private var lastClickedRadio: CompoundButton? = null

    /**
     * Radio buttons sit in a plain LinearLayout, so only one stays checked because this listener
     * unchecks the previous button. Unchecking re-enters this listener with isChecked false for
     * that button; if it was the card option, the card rows are disabled and hidden before the new
     * button is recorded. Example: switching from card to bill hides the card rows, then reports
     * BILL.
     */
    private val radioClickListener =
        CompoundButton.OnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            if (buttonView.text == "Kart ile Öde") {
                // Shows the card rows through every activation holder when the card option is
                // checked, and hides them when it is unchecked.
                enableCreditCard(isChecked)
            }

            lastClickedRadio?.isChecked = false // deselect selected button.
            lastClickedRadio = buttonView // assign current button.
            validationCallback.invalidate()

            // Callback if checked
            if (isChecked) {
                // Runs after lastClickedRadio is reassigned, so paymentType reflects the button
                // just checked.
                paymentType?.let { callbacks?.onPaymentMethodChange(it) }
            }
        }

    /**
     * Selects the tapped saved card and deselects the previous one unless it is the same card
     * (same tag), then revalidates so the pay button follows the selection.
     */
    private val creditCardClickListener = View.OnClickListener { view ->
        if (view !is MaterialCardView)
            return@OnClickListener
        view.isSelected = true
        lastClickedCard?.let {
            if (it.tag != view.tag) {
                it.isSelected = false
            }
        }
        lastClickedCard = view
        validateInputs()
    }

    private fun enableCreditCard(enable: Boolean) {
        activationHolders.forEach { activationHolder ->
            activationHolder.setEnabled(enable)
        }
    }

    private fun getItem(position: Int): RecyclerViewItemData {
        return items[position]
    }

    /**
     * Returns any row whose class yields this view type; first throws NoSuchElementException if no
     * row matches.
     */
    private fun getItemForViewType(viewType: Int): RecyclerViewItemData {
        return items.first { it.javaClass.name.hashCode() == viewType }
    }

    /**
     * A null or empty saved-card list leads to the new-card layout; otherwise the saved-card list
     * layout is built.
     */
    fun createUI(
        preexistingCards: ArrayList<CardListResponse.Card>?,
        priceAndMethods: List<PackageMethodPrice>
    ) {
        if (preexistingCards.isNullOrEmpty())
            prepareCreateCardUI(priceAndMethods)
        else
            prepareSelectCardUI(preexistingCards, priceAndMethods)
    }

    /**
     * Refreshes the whole list, since the row set can change completely between builders.
     */
    private fun prepare() {
        notifyDataSetChanged()
    }

    /**
     * Clears every role list before swapping rows, so holders from the previous layout are not
     * consulted by validation or getCardInfo.
     */
    private fun prepareCreateCardUI(priceAndMethods: List<PackageMethodPrice>) {
        dataHolders.clear()
        cardValidationHolders.clear()
        validationHolders.clear()
        activationHolders.clear()
        val newItems = arrayListOf<RecyclerViewItemData>()

        // Card fields and the save option start hidden (false); the card radio reveals them
        // through setEnabled.
        newItems.add(RadioItem(priceAndMethods))
        newItems.add(CardInfoItem(false))
        newItems.add(CardSaveItem(false))
        newItems.add(AgreementItem())

        items.clear()
        items.addAll(newItems)
        prepare()
    }

    private fun prepareSelectCardUI(
        preexistingCards: ArrayList<CardListResponse.Card>,
        priceAndMethods: List<PackageMethodPrice>
    ) {
        dataHolders.clear()
        cardValidationHolders.clear()
        validationHolders.clear()
        activationHolders.clear()
        val newItems = arrayListOf<RecyclerViewItemData>()

        newItems.add(RadioItem(priceAndMethods))
        // Saved cards take the place of the card entry fields; ButtonItem offers adding another
        // card.
        newItems.add(CardListItem(preexistingCards))
        newItems.add(ButtonItem())
        newItems.add(AgreementItem())

        items.clear()
        items.addAll(newItems)
        prepare()
    }

    /**
     * Merges every data holder's map in bind order, so a later holder overwrites a key an earlier
     * one also set. The new-card layout yields the card fields plus cardAlias; the saved-card
     * layout yields cardId.
     */
    fun getCardInfo(): HashMap<String, String> {
        val info = HashMap<String, String>()
        dataHolders.forEach { it ->
            info.putAll(it.getData())
        }

        return info
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        // Each item class is its own view type, so onCreateViewHolder can find an item of that
        // class, and a holder is never reused for a different kind of row.
        return getItem(position).javaClass.name.hashCode()
    }

    /**
     * Registers the holder in the role lists on every bind, before binding it. ICardValidation
     * holders go only to the card list, so the validator can skip them for non-card payments.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is IActivation)
            activationHolders += holder
        if (holder is IValidation) {
            when (holder) {
                is ICardValidation -> cardValidationHolders += holder
                else -> validationHolders += holder
            }
        }

        if (holder is IData)
            dataHolders += holder

        when (holder) {
            is RadioViewHolder -> holder.bindTo(getItem(position))
            is CardInfoViewHolder -> holder.bindTo(getItem(position), validationCallback)
            is TitleViewHolder -> holder.bindTo(getItem(position))
            is SaveCardViewHolder -> holder.bindTo(getItem(position), validationCallback)
            is AgreementViewHolder -> holder.bindTo(getItem(position), validationCallback)
            is ButtonViewHolder -> holder.bindTo(getItem(position))
            is CardListViewHolder -> holder.bindTo(getItem(position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType identifies an item class here (see getItemViewType), so the holder class is
        // chosen from an item of that class. Any item type not listed below throws.
        return when (getItemForViewType(viewType)) {
            is RadioItem ->
                RadioViewHolder(parent.getInflater().inflate(R.layout.item_payment_radio_group,
                    parent,
                    false))

            is CardInfoItem -> CardInfoViewHolder(parent.getInflater()
                .inflate(R.layout.item_payment_card_info, parent, false))

            is TitleItem -> TitleViewHolder(parent.getInflater()
                .inflate(R.layout.item_payment_title, parent, false))

            is CardSaveItem -> SaveCardViewHolder(parent.getInflater()
                .inflate(R.layout.item_payment_cardsave, parent, false))

            is AgreementItem -> AgreementViewHolder(parent.getInflater()
                .inflate(R.layout.item_payment_agreement, parent, false))

            is ButtonItem -> ButtonViewHolder(parent.getInflater()
                .inflate(R.layout.item_payment_button, parent, false))

            is CardListItem -> CardListViewHolder(parent.getInflater()
                .inflate(R.layout.item_payment_card_list, parent, false))

            is DividerItem -> DividerViewHolder(parent.getInflater()
                .inflate(R.layout.item_divider, parent, false))

            else -> throw RuntimeException("Invalid item type: ${getItemForViewType(viewType).javaClass.name}")
        }
    }

    /**
     * Standalone add-card form. The fields and save option are visible from the start, and there
     * is no payment-method radio, so paymentType falls back to CARD_CREATED unless a radio from an
     * earlier layout is still recorded.
     */
    fun prepareAddNewCardUI() {
        dataHolders.clear()
        cardValidationHolders.clear()
        validationHolders.clear()
        activationHolders.clear()
        val newItems = arrayListOf<RecyclerViewItemData>()

        newItems.add(TitleItem("Kredi Kartı Ekleyin"))
        newItems.add(CardInfoItem(true))
        newItems.add(DividerItem())
        newItems.add(CardSaveItem(true))
        newItems.add(AgreementItem())

        items.clear()
        items.addAll(newItems)
        prepare()
    }

    /**
     * Derived from the checked radio's text, so these labels must match the ones created in
     * addRadioButtons; an unknown label throws. With no radio checked it reads CARD_CREATED. The
     * card option splits on whether the current rows include a saved-card list.
     */
    val paymentType: PaymentActivity.PaymentType?
        get() = lastClickedRadio?.let { button ->
            when (button.text) {
                "Google Play ile Öde" -> PaymentActivity.PaymentType.GOOGLE
                "Kart ile Öde" -> {
                    if (items.filterIsInstance(CardListItem::class.java).isNotEmpty()) {
                        // Already existing card
                        PaymentActivity.PaymentType.CARD_SELECTED
                    } else {
                        PaymentActivity.PaymentType.CARD_CREATED
                    }
                }
                "Faturama Yansıt" -> PaymentActivity.PaymentType.BILL
                else -> throw RuntimeException("Invalid payment type!")
            }
        } ?: PaymentActivity.PaymentType.CARD_CREATED

    fun removalResult(succeeded: Boolean, taskId: String) {
        // taskId must be the card id passed to onRemoveCardClick, since CardListViewHolder stores
        // that card's removal under that key. The entry is dropped after one result, success or
        // not, and unknown ids are ignored.
        removalHolders[taskId]?.let {
            it.removalResult(succeeded)
            removalHolders.remove(taskId)
        }
    }

    /**
     * Entry point for re-running the pay-button check; row holders call it on checkbox and text
     * changes.
     */
    fun validateInputs() {
        validationCallback.invalidate()
    }

    /**
     * Rows that contribute fields to getCardInfo.
     */
    interface IData {
        fun getData(): HashMap<String, String>
    }

    /**
     * Rows that must be satisfied before paying. Callback is the shared validator that rows notify
     * on change.
     */
    interface IValidation {
        fun isValid(): Boolean

        interface Callback {
            fun invalidate()
        }
    }

    /**
     * Validation that counts only for card payment types.
     */
    interface ICardValidation : IValidation

    /**
     * Rows shown or hidden when the card payment option is toggled.
     */
    interface IActivation {
        fun setEnabled(enabled: Boolean)
    }

    /**
     * Receives the host's answer to a card removal request.
     */
    interface IRemoval {
        fun removalResult(succeeded: Boolean)
    }

    /**
     * Host hooks. Each defaults to a no-op, so a host overrides only what it needs.
     */
    interface PaymentCallbacks {
        fun onAddOtherCardClick() = Unit
        fun onRemoveCardClick(cardId: String) = Unit
        fun onPaymentMethodChange(paymentMethodType: PaymentActivity.PaymentType) = Unit
        fun onAgreementClick(type: AgreementType) = Unit
        fun activatePaymentButton(enable: Boolean) = Unit
    }

    inner class DividerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    inner class RadioItem(val priceAndMethods: List<PackageMethodPrice>) : RecyclerViewItemData
    /**
     * Valid once any payment radio has been checked.
     */
    inner class RadioViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), IValidation {
        private val lnrRadioGroup = itemView.findViewById<LinearLayout>(R.id.lnrRadioGroup)

        override fun isValid(): Boolean {
            // returns true if a radio button has been selected.
            return lastClickedRadio != null
        }

        fun bindTo(data: RecyclerViewItemData) {
            if (data !is RadioItem) {
                return
            }

            addRadioButtons(data.priceAndMethods)
        }

        // Creates radio buttons based on given priceAndMethods List
        private fun addRadioButtons(priceAndMethods: List<PackageMethodPrice>): LinearLayout {
            priceAndMethods.forEach {
                // Platforms other than GOOGLE, SYSABEX and CARD get no button.
                when (it.platform) {
                    PackageMethodPrice.Method.GOOGLE -> lnrRadioGroup.addView(
                        createPaymentRadioButton("Google Play ile Öde")
                    )

                    PackageMethodPrice.Method.SYSABEX -> lnrRadioGroup.addView(
                        createPaymentRadioButton("Faturama Yansıt")
                    )

                    PackageMethodPrice.Method.CARD -> lnrRadioGroup.addView(
                        createPaymentRadioButton("Kart ile Öde")
                    )

                    else -> return@forEach
                }
            }

            // Dispatchers.Main queues the check, so it runs after this bind returns. Checking
            // fires radioClickListener, which records the button and reports the first listed
            // method as the initial choice.
            CoroutineScope(Dispatchers.Main).launch {
                // Select the first payment method once the buttons are added
                (lnrRadioGroup.getChildAt(0) as? RadioButton)?.isChecked = true
            }

            return lnrRadioGroup
        }

        /**
         * Every button shares radioClickListener, which keeps the choice single and maps the
         * button's text to a payment type.
         */
        private fun createPaymentRadioButton(title: String): RadioButton {
            val radioButton =  LayoutInflater.from(itemView.context).inflate(R.layout.item_payment_radio, null).findViewById<RadioButton>(admost.sdk.R.id.radio)

            radioButton.apply {
                text = title
                setOnCheckedChangeListener(radioClickListener)
            }

            return radioButton
        }
    }

    inner class TitleItem(val title: String) : RecyclerViewItemData
    inner class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)

        fun bindTo(data: RecyclerViewItemData) {
            if (data !is TitleItem) {
                return
            }

            tvTitle.text = data.title
        }
    }

    inner class CardInfoItem(val visibleOnBind: Boolean) : RecyclerViewItemData
    /**
     * Entry fields for a new card. Validity is recomputed on each change in onTextChanged, and
     * afterTextChanged then notifies the validator, so the flag is already current when the
     * validator reads it.
     */
    inner class CardInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), TextWatcher,
        ICardValidation, IData, IActivation {
        private val edtName: EditText = itemView.findViewById(R.id.edtName)
        private val edtNumber: EditText = itemView.findViewById(R.id.edtNumber)
        private val edtDate: EditText = itemView.findViewById(R.id.edtDate)
        private val edtCVV: EditText = itemView.findViewById(R.id.edtCVV)
        private var valid: Boolean = false
        private var validationCallback: IValidation.Callback? = null

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun afterTextChanged(s: Editable?) {
            validationCallback?.invalidate()
        }

        /**
         * Example: number '1111-2222-3333-4444' gives '1111222233334444', and date '08/27' gives
         * expMonth '08' and expYear '27'. A date without '/' puts the whole text in both, since
         * both substring calls return the full string when the delimiter is missing.
         */
        override fun getData(): HashMap<String, String> {
            return hashMapOf(
                "cardName" to edtName.text.toString(),
                "cardNumber" to edtNumber.text.toString().replace("-", ""),
                "expMonth" to edtDate.text.toString().substringBefore("/"),
                "expYear" to edtDate.text.toString().substringAfter("/"),
                "cardCvv" to edtCVV.text.toString()
            )
        }

        override fun isValid(): Boolean = valid

        fun bindTo(data: RecyclerViewItemData, validation: IValidation.Callback) {
            if (data !is CardInfoItem) {
                return
            }

            // In the main card layout these fields start hidden and wait for the card radio.
            setVisible(data.visibleOnBind)
            validationCallback = validation

            // The same watcher is attached to all four fields, so any edit re-runs the checks.
            listOf(edtName, edtNumber, edtDate, edtCVV).forEach {
                it.addTextChangedListener(this)
            }
        }

        /**
         * Checks lengths only: name non-empty, number at least 19 characters, date at least 5, CVV
         * at least 3. Example: '1111-2222-3333-4444' is 19 characters and passes; '12/2' fails the
         * date check.
         */
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            valid = false

            if (edtName.text.isNullOrEmpty()) return
            if (edtNumber.text.isNullOrEmpty() || edtNumber.text!!.length < 19) return
            if (edtDate.text.isNullOrEmpty() || edtDate.text!!.length < 5) return
            if (edtCVV.text.isNullOrEmpty() || edtCVV.text!!.length < 3) return

            valid = true
        }

        /**
         * Disables all four fields and hides the row, or enables and shows them.
         */
        override fun setEnabled(enabled: Boolean) {
            listOf(edtName, edtNumber, edtDate, edtCVV).forEach {
                it.isEnabled = enabled
            }
            setVisible(enabled)
        }
    }

    inner class CardSaveItem(val visibleOnBind: Boolean) : RecyclerViewItemData
    /**
     * Save-card consent row. It is valid only while the checkbox is checked, and it counts only
     * for card payments because it is an ICardValidation.
     */
    inner class SaveCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        ICardValidation, IData, IActivation {
        private val cbSaveCard = itemView.findViewById<CheckBox>(R.id.cbSaveCard)
        private val tvSaveCard = itemView.findViewById<TextView>(R.id.tvSaveCard)
        private val edtCardNick = itemView.findViewById<EditText>(R.id.edtCardNick)

        fun bindTo(data: RecyclerViewItemData, callback: IValidation.Callback) {
            if (data !is CardSaveItem)
                return

            setVisible(data.visibleOnBind)

            // tvSaveCard
            tvSaveCard.apply {
                // LinkMovementMethod lets the clickable spans respond to taps.
                movementMethod = LinkMovementMethod.getInstance()
                text = SpannableStringCreator()
                    .append("Paycell Kart Saklama Sözleşmesi", ResSpans(context).apply {
                        font(R.font.lato_bold)
                        color(R.color.team_theme_main_color)
                        click(false) {
                            callbacks?.onAgreementClick(AgreementType.PAYCELL)
                        }
                    })
                    .append("’ni okudum, Kartımın sonraki işlemlerde kullanılmak üzere kaydedilmesini onaylıyorum.\n\nBu kart “Kredi Kartım” olarak adlandırılacaktır. Kart ismini değiştirmek isterseniz ", ResSpans(context).apply {
                        font(R.font.lato_regular)
                    })
                    .append("tıklayın.", ResSpans(context).apply {
                        font(R.font.lato_bold)
                        color(R.color.team_theme_main_color)
                        // The second link reveals the alias field and focuses it.
                        click(false) {
                            edtCardNick.visibility = View.VISIBLE
                            edtCardNick.requestFocus()
                        }
                    })
                    .toSpannableString()
            }

            // edtCardNick
            edtCardNick.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                override fun afterTextChanged(s: Editable?) {
                    validateInputs()
                }
            })

            // cbSaveCard
            cbSaveCard.setOnCheckedChangeListener { _, _ ->
                validateInputs()
            }

            // Revalidates on bind so the pay button reflects the checkbox state right away.
            validateInputs()
        }

        override fun getData(): HashMap<String, String> {
            return hashMapOf(
                // Default - alias: "Kredi Kartım"
                "cardAlias" to if (edtCardNick.text.toString().isNotEmpty()) {
                    edtCardNick.text.toString()
                } else {
                    "Kredi Kartım"
                }
            )
        }

        override fun isValid(): Boolean = cbSaveCard.isChecked

        override fun setEnabled(enabled: Boolean) {
            edtCardNick.isEnabled = enabled
            cbSaveCard.isEnabled = enabled
            setVisible(enabled)
        }
    }

    inner class AgreementItem : RecyclerViewItemData
    /**
     * Agreement consent is a general validation, so it is required for every payment method.
     */
    inner class AgreementViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        IValidation {
        private val cbUserAgreement = itemView.findViewById<CheckBox>(R.id.cbUserAgreement)
        private val tvDistantAgreement = itemView.findViewById<TextView>(R.id.tvDistantAgreement)
        private val tvUserAgreement = itemView.findViewById<TextView>(R.id.tvUserAgreement)

        fun bindTo(data: RecyclerViewItemData, callback: IValidation.Callback) {
            if (data !is AgreementItem) {
                return
            }

            tvDistantAgreement.apply {
                movementMethod = LinkMovementMethod.getInstance()
                text = SpannableStringCreator()
                    .append("Mesafeli Satış Sözleşmesi", ResSpans(itemView.context).apply {
                        font(R.font.lato_bold)
                        color(R.color.team_theme_main_color)
                        // Each link asks the host to open the matching agreement type.
                        click(false) {
                            callbacks?.onAgreementClick(AgreementType.DISTANT)
                        }
                    })
                    .append("’ni okumak istiyorum.", ResSpans(itemView.context).apply {
                        font(R.font.lato_regular)
                    })
                    .toSpannableString()
            }

            tvUserAgreement.apply {
                movementMethod = LinkMovementMethod.getInstance()
                text = SpannableStringCreator()
                    .append("Kullanıcı Sözleşmesi", ResSpans(itemView.context).apply {
                        font(R.font.lato_bold)
                        color(R.color.team_theme_main_color)
                        click(false) {
                            callbacks?.onAgreementClick(AgreementType.USER)
                        }
                    })
                    .append("’ni onaylıyorum.", ResSpans(itemView.context).apply {
                        font(R.font.lato_regular)
                    })
                    .toSpannableString()
            }

            cbUserAgreement.setOnCheckedChangeListener { _, _ ->
                validateInputs()
            }

            validateInputs()
        }

        override fun isValid(): Boolean = cbUserAgreement.isChecked
    }

    inner class ButtonItem : RecyclerViewItemData
    /**
     * Add-another-card button row. It is hidden at creation and shown only when the card option
     * activates it.
     */
    inner class ButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        IActivation {
        private val btnAddCard = itemView.findViewById<Button>(R.id.btnAddCard)

        init {
            setVisible(false)
        }

        fun bindTo(data: RecyclerViewItemData) {
            if (data !is ButtonItem)
                return

            btnAddCard.setOnClickListener {
                callbacks?.onAddOtherCardClick()
            }
        }

        override fun setEnabled(enabled: Boolean) {
            setVisible(enabled)
        }
    }

    inner class CardListItem(val cards: ArrayList<CardListResponse.Card>) : RecyclerViewItemData
    /**
     * Saved-card list row. It shows the cards in a nested list, tracks the selection through
     * lastClickedCard and applies removal results; it is valid only when a card is selected.
     */
    inner class CardListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        IActivation, IData, ICardValidation, IRemoval {
        private val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
        private val rvCardList = itemView.findViewById<RecyclerView>(R.id.rvCardList)

        /** mutable card list, with the default cards placed first **/
        private lateinit var cards: ArrayList<CardListResponse.Card>

        /** whether or not the default card has been selected from list */
        private var isInitialized = false

        init {
            setVisible(false)
        }

        @SuppressLint("SetTextI18n")
        fun bindTo(data: RecyclerViewItemData) {
            if (data !is CardListItem)
                return

            tvTitle.text = "Paycell’e Kayıtlı Kartlarım"

            // Assign card list
            cards = ArrayList()
            cards.addAll(data.cards)

            // Sort cards with first default card is set
            val defaultCard = data.cards.filter { it.isDefault ?: false }
            cards.removeAll(defaultCard)
            cards.addAll(0, defaultCard)

            // Add sub-layouts
            val removeCardClickListener: (String, Int) -> Unit = { cardId, position ->
                removalHolders[cardId] = object : IRemoval {
                    override fun removalResult(succeeded: Boolean) {
                        removedItemPosition = cards.indexOfFirst { (it.paymentMethodID ?: "") == cardId }
                        this@CardListViewHolder.removalResult(succeeded)
                    }
                }
                callbacks?.onRemoveCardClick(cardId)
            }
            rvCardList.apply {
                layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
                // The nested adapter reads this holder's cards list directly, so a removal shows
                // up once notifyItemRemoved is called.
                adapter = object : RecyclerView.Adapter<CardViewHolder>() {
                    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
                        return CardViewHolder(parent.getInflater()
                            .inflate(R.layout.item_payment_credit_card, parent, false))
                    }

                    override fun getItemCount(): Int = cards.size

                    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
                        holder.bindTo(cards[position], removeCardClickListener)
                    }
                }
            }
        }

        override fun isValid(): Boolean {
            // Returns true if a card has been selected from list
            return lastClickedCard != null
        }

        /**
         * The card id is the selected card view's tag, set from paymentMethodID in
         * CardViewHolder.bindTo.
         */
        override fun getData(): HashMap<String, String> {
            return hashMapOf(
                // Default
                "cardId" to lastClickedCard!!.tag as String
            )
        }

        override fun setEnabled(enabled: Boolean) {
            setVisible(enabled)
        }

        /**
         * Index of the card being removed. It is set just before removalResult runs and reset to
         * -1 after a successful removal.
         */
        private var removedItemPosition = -1

        /**
         * Called with the result of a card removal request
         * @param succeeded whether the card has been removed
         */
        override fun removalResult(succeeded: Boolean) {
            // A failed removal leaves the list unchanged.
            when (succeeded) {
                true -> {
                    // Clears the selection only if the removed card was the selected one.
                    if (lastClickedCard?.tag == cards[removedItemPosition].paymentMethodID)
                        lastClickedCard = null

                    // Remove only the deleted item from the list
                    cards.removeAt(removedItemPosition)
                    rvCardList.adapter?.notifyItemRemoved(removedItemPosition)

                    removedItemPosition = -1

                    // Re-validate, the selected card may have been removed
                    validateInputs()
                }
                else -> return
            }
        }

        /**
         * One saved card; tapping it selects it through the adapter's creditCardClickListener.
         */
        inner class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val tvName = itemView.findViewById<TextView>(R.id.tvName)
            private val tvCardNumber = itemView.findViewById<TextView>(R.id.tvCardNumber)
            private val imgDelete = itemView.findViewById<ImageView>(R.id.imgDelete)
            private val cvCreditCard = itemView.findViewById<MaterialCardView>(R.id.cvCreditCard)

            fun bindTo(
                card: CardListResponse.Card,
                removeCallback: (String, Int) -> Unit
            ) {
                // Eğer karta sahip banka ismi boş değilse başına bankaIsmi - şeklinde ekle
                val prefix = card.issuerBankDescription ?: ""
                val cardName = if (prefix.isEmpty()) card.alias else prefix + " - " + card.alias
                tvName.text = cardName
                // cardNumber
                tvCardNumber.text = card.paymentMethodNumber

                // creditCard itemView
                cvCreditCard.apply {
                    // The tag ties the view to its card id for selection comparison, getData and
                    // removal.
                    tag = card.paymentMethodID
                    setOnClickListener(creditCardClickListener)

                    // Default card has been already selected -> lastClickedCard
                    if (!isInitialized && card.isDefault == true) {
                        performClick()
                        isInitialized = true
                    }
                }

                // remove card from list
                imgDelete.apply {
                    setOnClickListener {
                        // Passes the card id; a missing id becomes an empty-string key.
                        removeCallback(card.paymentMethodID ?: "", adapterPosition)
                    }
                }
            }
        }
    }

    inner class DividerItem : RecyclerViewItemData

    /**
     * Agreement documents the host can open; PAYCELL has no URL (null).
     */
    enum class AgreementType(val title: String, val url: String? = null) {
        DISTANT("Mesafeli Satış Sözleşmesi", URLs.SALES_AGREEMENT),
        USER("Kullanıcı Sözleşmesi", URLs.TERMS_URL),
        PAYCELL("Paycell Sözleşmesi");
    }
}
