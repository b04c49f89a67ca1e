/*
 * Dialog where the user picks a payment provider and a package, then pays. PurchaseViewModel
 * supplies the package list, and each list it emits refills the adapter and rebinds the confirm
 * button. Google payments go through pModel.purchaseItem, and the result comes back through
 * isPurchaseCompleted. Sysabex payments close the dialog and open ConfirmationActivity, whose
 * callback reports the result. The selectedItem and selectedPAymentMethod fields are shared by the
 * adapter rows, the confirm button and the provider cards.
 */
package com.sysabex.gollercepte.view.fragments

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.databinding.GamePackBinding
import com.weltato.sysabexGollerCepte.network.services.premium.SubscriptionPackage
import com.sysabex.gollercepte.view.activities.ConfirmationActivity
import com.sysabex.gollercepte.viewmodel.PurchaseViewModel
import com.sysabex.gollercepte.viewmodel.PurchaseViewModel.PurchaseResultCase
import com.sysabex.gollercepte1903.R
import com.sysabex.utils.checkLastClickTime
import com.sysabex.utils.inflater
import com.sysabex.utils.obtainViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GamePackageFragment : GameBaseDialogFragment() {
    /**
     * Assigned in onViewCreated, so it must not be read before the view exists.
     */
    lateinit var pModel: PurchaseViewModel
    /**
     * Starts with an empty list and is filled by update() whenever pModel.livePack emits.
     */
    val packageAdapter = PackageAdapter(mutableListOf())


    // Kullanıcinin odeme seçimi için tanımlandı
    var selectedItem: Int = -8
    /**
     * The provider used to fetch packages and to choose the payment path on confirm; onViewCreated
     * forces it to GOOGLE when the Sysabex config is off.
     */
    private var selectedPAymentMethod: PAY_PROVIDER = PAY_PROVIDER.SYSABEX
    /**
     * While true, the close button does nothing; every purchase result sets it back to false.
     */
    private var isConsumeInProcess: Boolean = false
    var isSysabexConfigEnabled: Boolean = false

    init {
        isConsumeInProcess = false

        setLayoutId(R.layout.game_pack)
        // Sysabex billing is offered only when this config value is exactly "true". It is read
        // once, when the fragment is built.
        val adData = AdvertisementManager.getInstance().getAllAdvertisementData();
        isSysabexConfigEnabled =
            adData?.get("feature.bugibi.add_to_bill.android.enabled") == "true"
    }

    /**
     * Keeps the confirm button in step with the selection: a non-negative index enables it with
     * its own tint, and a negative one greys and disables it.
     */
    private fun selectionControl(boardBinding: GamePackBinding) {
        if (selectedItem >= 0) {
            boardBinding.confirmPayment.backgroundTintList = null
            boardBinding.confirmPayment.isEnabled = true
            boardBinding.confirmPayment.isClickable = true
        } else {
            boardBinding.confirmPayment.backgroundTintList = ColorStateList.valueOf(Color.GRAY)
            boardBinding.confirmPayment.isEnabled = false
            boardBinding.confirmPayment.isClickable = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = false
        pModel = this.obtainViewModel(PurchaseViewModel::class.java)
        pModel.init(requireActivity())
        val boardBinding = binding as GamePackBinding
        boardBinding.setPack(pModel)
        boardBinding.list.adapter = packageAdapter
        // The confirm listener is registered again for each emitted list, so a click always
        // indexes the list the user is currently looking at.
        pModel.livePack.observe(viewLifecycleOwner) {
            it?.let { list ->
                packageAdapter.update(list)
                boardBinding.confirmPayment.setOnClickListener {
                    if (!checkLastClickTime()) {
                        // For GOOGLEPlay
                        if (selectedPAymentMethod == PAY_PROVIDER.GOOGLE) {
                            // The selectedItem index is the adapter position, which matches this
                            // list's index because the adapter shows this same list.
                            val `package` = list[selectedItem]
                            pModel.purchaseItem(
                                `package`,
                                2,
                                requireActivity(),
                                "inapp"
                            )
                        } // For SysabexBill
                        else {
                            val id = list[selectedItem].id()
                            // A package with no id does nothing on confirm.
                            id?.let {
                                // Dismissed before the confirmation screen opens, so the dialog is
                                // gone when the user returns.
                                dismissAllowingStateLoss()
                                startActivity(
                                    ConfirmationActivity.newExtraClaimIntent(
                                        view.context,
                                        "" + id.toInt()
                                    ) { success ->
                                        lifecycleScope.launch(Dispatchers.IO) {
                                            // Waits half a second on the IO dispatcher, then
                                            // reports the result to mGameViewModel. On failure, it
                                            // also sends the user to game select unless that
                                            // screen is already the parent.
                                            delay(500)
                                            if (success) {
                                                mGameViewModel?.paymentSuccessFun?.invoke(PurchaseResultCase.SUCCESSFUL)
                                            } else {
                                                mGameViewModel?.paymentSuccessFun?.invoke(PurchaseResultCase.FAIL)
                                                if (parentFragment !is GameSelectFragment) {
                                                    mGameViewModel?.navigateToDirect(R.id.game_select)
                                                }
                                            }
                                        }
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }
        // Must run before the first fetchGamePackages call below. Without Sysabex billing, Google
        // is forced and the Sysabex card is hidden.
        if (!isSysabexConfigEnabled) {
            boardBinding.playOk.visibility = View.VISIBLE
            boardBinding.cardSysabex.visibility = View.GONE
            selectedPAymentMethod = PAY_PROVIDER.GOOGLE
        }
        // Closing goes straight to game select, except while isConsumeInProcess is set.
        boardBinding.closeButton.setOnClickListener {
            if (!isConsumeInProcess) {
                dismissAllowingStateLoss()
                mGameViewModel?.navigateToDirect(R.id.game_select)
            }
        }
        pModel.isPurchaseCompleted.observe(viewLifecycleOwner) {
            // A success shows a dialog first; everything in the block runs only after that
            // dialog's callback.
            if (it.state == PurchaseResultCase.SUCCESSFUL)
                showSuccessDialog(it.message) {
                    dismissAllowingStateLoss()

                    pModel.let {
                        lifecycleScope.launch(Dispatchers.IO) {
                            delay(500)
                            // Inside the game flow, success is passed on as SUCCESSFUL. Otherwise
                            // FAIL is reported and the user is sent to game select.
                            if (it.isGameFlow) {
                                mGameViewModel?.paymentSuccessFun?.invoke(PurchaseResultCase.SUCCESSFUL)
                            } else {
                                mGameViewModel?.paymentSuccessFun?.invoke(PurchaseResultCase.FAIL)
                                if (parentFragment !is GameSelectFragment) {
                                    mGameViewModel?.navigateToDirect(R.id.game_select)
                                }
                            }
                        }
                    }
                }
            if (it.state == PurchaseResultCase.FAIL)
                dismissAllowingStateLoss()
            // This runs for every emitted state. It clears the busy flag and asks the model to
            // reset its purchase status.
            isConsumeInProcess = false
            pModel.resetPurchaseStatus()
        }
        pModel.mErrorMassage.observe(viewLifecycleOwner) {
            it?.let {
                showErrorMessage(it)
            }
        }
        // The first fetch uses the provider as set above: SYSABEX by default, or GOOGLE when the
        // config is off.
        pModel.fetchGamePackages(selectedPAymentMethod)
        // Shared by both provider cards. Switching provider clears the selection, greys out
        // confirm, reloads that provider's packages and moves the check mark to the chosen card.
        val clickListener = View.OnClickListener { v ->
            selectedPAymentMethod =
                if (v.id == R.id.card_sysabex) PAY_PROVIDER.SYSABEX else PAY_PROVIDER.GOOGLE
            // Any negative value means no package is selected.
            selectedItem = -9
            selectionControl(boardBinding)
            pModel.fetchGamePackages(selectedPAymentMethod)
            requireView().findViewById<AppCompatImageView>(com.weltato.sysabexGollerCepte.R.id.play_ok).visibility =
                if (selectedPAymentMethod == PAY_PROVIDER.GOOGLE) View.VISIBLE else View.GONE
            requireView().findViewById<AppCompatImageView>(com.weltato.sysabexGollerCepte.R.id.sysabex_charge).visibility =
                if (selectedPAymentMethod == PAY_PROVIDER.SYSABEX) View.VISIBLE else View.GONE
        }
        boardBinding.cardGoogle.setOnClickListener(clickListener)
        boardBinding.cardSysabex.setOnClickListener(clickListener)
    }

    enum class PAY_PROVIDER {
        SYSABEX, GOOGLE
    }


    /**
     * A null list counts as zero rows.
     */
    inner class PackageAdapter(
        var it: List<SubscriptionPackage>?
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = it?.size ?: 0

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val s = (holder as Holder)
            // The callback lets a row redraw another row by position when the selection moves.
            s.bind(it?.get(position)) { changed -> notifyItemChanged(changed) }
        }

        fun update(mList: List<SubscriptionPackage>) {
            it = mList
            // Redraws every row, because the new list may differ in length and content.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(parent.inflater.inflate(R.layout.item_game_pack, parent, false))
        }

    }

    inner class Holder(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * Fills one package row. Its check mark shows only when this row's adapter position equals
         * selectedItem.
         */
        fun bind(p: SubscriptionPackage?, func: ((Int) -> Unit)? = null) {
            itemView.run {
                findViewById<AppCompatTextView>(com.weltato.sysabexGollerCepte.R.id.title).text = p?.packageName ?: ""
                // A price of 9.99, for example, shows as "9.99 TL".
                findViewById<AppCompatTextView>(com.weltato.sysabexGollerCepte.R.id.cost).text = "${p?.price} TL"
                findViewById<AppCompatImageView>(com.weltato.sysabexGollerCepte.R.id.is_active).visibility =
                    if (adapterPosition == selectedItem) View.VISIBLE else View.GONE
                setOnClickListener {
                    // Tapping row 2 while row 0 is selected redraws row 0, sets selectedItem to 2,
                    // then redraws row 2, so only the new row shows the check mark.
                    if (selectedItem != adapterPosition) {
                        func?.invoke(selectedItem)
                        selectedItem = adapterPosition
                        func?.invoke(selectedItem)
                    }
                    // Runs on every tap, so confirm becomes enabled once any row has been chosen.
                    selectionControl(this@GamePackageFragment.binding as GamePackBinding)
                }
            }
        }
    }
}
