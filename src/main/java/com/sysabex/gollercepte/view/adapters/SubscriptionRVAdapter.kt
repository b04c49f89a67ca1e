/*
 * Turns a list of subscription packages into RecyclerView rows and can add one restore row at the
 * end, which also links to the user agreement and privacy pages. updateOwnedPackages wraps each
 * package in PackageData and sets itemSize. That size, together with the view model's
 * isRenewEnabled and isValidateEnabled flags, decides the item count and the view type at each
 * position. onCreateViewHolder maps each type to one of the two inner holders. onBindViewHolder
 * fills package rows from recyclerViewItems and wires the restore row to the view model. Taps on a
 * package row go to the buy and detail lambdas given to the constructor.
 */
package com.sysabex.gollercepte.view.adapters

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.weltato.sysabexGollerCepte.network.services.premium.SubscriptionPackage
import com.weltato.sysabexGollerCepte.utils.URLs
import com.sysabex.gollercepte.interfaces.RecyclerViewItemData
import com.sysabex.gollercepte.viewmodel.PurchaseViewModel
import com.sysabex.gollercepte1903.R
import com.sysabex.utils.loadWithGlide
import com.sysabex.utils.startDetailActivity

class SubscriptionRVAdapter(
    private val buyClickListener: (SubscriptionPackage) -> Unit,
    private val detailClickListener: (SubscriptionPackage) -> Unit,
    private val mModel: PurchaseViewModel) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val recyclerViewItems = arrayListOf<RecyclerViewItemData>()

    var itemSize = 0
    companion object {
        const val PACKAGE_ITEM = 1
        const val RESTORE_ITEM = 2
    }

    /**
     * With 3 packages and renew enabled the count is 4, and index 3 is the restore row. With
     * validation off, itemSize is 0, so the count is 1 or 0.
     */
    override fun getItemCount() = if (mModel.isRenewEnabled) itemSize + 1 else itemSize

    override fun getItemViewType(position: Int): Int {
        // The renew check runs first so that index itemSize, one past the last package, never
        // reads recyclerViewItems. When validation is off, every position becomes a restore row.
        return if (position == itemSize && mModel.isRenewEnabled) {
            RESTORE_ITEM
        } else if (!mModel.isValidateEnabled) {
            RESTORE_ITEM
        } else when (recyclerViewItems[position]) {
            is PackageData -> {
                if (mModel.isValidateEnabled) PACKAGE_ITEM else
                    throw IllegalStateException("Unexpected value: ${recyclerViewItems[position]::class.java.simpleName}")
            }
            else -> throw IllegalStateException("Unexpected value: ${recyclerViewItems[position]::class.java.simpleName}")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatch goes by holder class, not by position. The restore row needs no item data.
        when (holder) {
            is RestorePurchaseViewHolder -> {
                holder.bind()
            }
            is PackageItemViewHolder -> {
                holder.bindTo(recyclerViewItems[position], buyClickListener, detailClickListener)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            PACKAGE_ITEM -> {
                PackageItemViewHolder(inflater.inflate(R.layout.item_package_subscription, parent, false))
            }
            RESTORE_ITEM -> RestorePurchaseViewHolder((inflater.inflate(R.layout.item_restore_purchase, parent, false)))
            else -> throw IllegalStateException("Unexpected value: ${recyclerViewItems[viewType]::class.java.simpleName}")
        }
    }

    /**
     * Null or empty input returns without notifying. New packages are appended to the ones already
     * stored, so itemSize counts the total.
     */
    fun updateOwnedPackages(packages: List<SubscriptionPackage>?) {
        if (packages.isNullOrEmpty()) return

        for (item in packages) {
            recyclerViewItems.add(PackageData(item))
        }

        // With validation off, the items stay stored but itemSize is 0, so no package rows are
        // shown.
        itemSize = if (mModel.isValidateEnabled) recyclerViewItems.size else 0

        // A full refresh is used because both the count and the view types can change.
        notifyDataSetChanged()
    }

    /**
     * Wraps a package so it can sit in the RecyclerViewItemData list and be recognised in
     * getItemViewType.
     */
    inner class PackageData(val subscriptionPackage: SubscriptionPackage) : RecyclerViewItemData

    /**
     * The views are looked up once, when the holder is created. The holder itself is the click
     * listener for both buttons, and onClick tells them apart by view id.
     */
    inner class PackageItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        /**
         * data and both listeners are set only in bindTo, so onClick needs bindTo to have run
         * first.
         */
        private lateinit var data: SubscriptionPackage
        internal var txtHolderTitle: TextView = itemView.findViewById(R.id.title)
        private lateinit var buyClickListener: (SubscriptionPackage) -> Unit
        private lateinit var detailClickListener: (SubscriptionPackage) -> Unit
        internal var tvBtnPackageDetail: AppCompatTextView = itemView.findViewById(R.id.tvBtnPackageDetail)
        internal var tvDetail: TextView = itemView.findViewById(R.id.tvDetail)
        internal var imgSubsThumbnail: AppCompatImageView = itemView.findViewById(R.id.imgSubsThumbnail)
        internal var txtPackagePrice: AppCompatTextView = itemView.findViewById(R.id.subs_cont_price)
        internal var tvTitleDescription: AppCompatTextView = itemView.findViewById(R.id.tvTitleDescription)
        internal var tvPackagePeriod: AppCompatTextView = itemView.findViewById(R.id.tvPeriod)

        internal fun bindTo(userPackage: RecyclerViewItemData, buyClickListener: (SubscriptionPackage) -> Unit, detailClickListener: (SubscriptionPackage) -> Unit) {
            // The cast throws on anything other than PackageData. getItemViewType only gives
            // PACKAGE_ITEM for PackageData.
            val subscriptionPackage = (userPackage as PackageData).subscriptionPackage
            data = subscriptionPackage
            this.buyClickListener = buyClickListener
            this.detailClickListener = detailClickListener

            txtHolderTitle.text = subscriptionPackage.packageName

            tvDetail.run {
                visibility = View.VISIBLE

                // Index 2 is the right-hand compound drawable, and it is tinted with the theme
                // colour. If that drawable is null, the call is skipped.
                compoundDrawables[2]?.setColorFilter(
                    ContextCompat.getColor(this.context, com.sysabex.resourcemodule.R.color.team_theme_main_color),
                    PorterDuff.Mode.MULTIPLY
                )

                setOnClickListener(this@PackageItemViewHolder)
            }

            tvBtnPackageDetail.apply {
                text = "Paketi Al"
                setOnClickListener(this@PackageItemViewHolder)
            }

            // The image is cropped to the view with a 15-pixel corner radius. If loading fails,
            // the soccer_photo drawable is shown.
            RequestOptions()
                .centerCrop()
                .transform(RoundedCorners(15))
                .error(com.sysabex.resourcemodule.R.drawable.soccer_photo)
                .also {
                    imgSubsThumbnail.loadWithGlide(data.packageImage, it)
                }

            // The text "0" shows the free label. A null or empty price leaves the text empty.
            txtPackagePrice.text = ""
            data.price.takeIf { !it.isNullOrEmpty() }?.let {
                if ("0" == it) {
                    txtPackagePrice.text = txtPackagePrice.context.getString(com.sysabex.resourcemodule.R.string.free)
                } else {
                    // For example, price "9.99" with currency "USD" shows "9.99 USD".
                    txtPackagePrice.text = "${data.price} ${data.localCurrency}"
                }
            }

            // Holders are recycled, so the field is cleared first. Otherwise a null period would
            // leave the previous row's text. A period of "month" shows "/month".
            tvPackagePeriod.text = ""
            data.chargingPeriod?.let {
                tvPackagePeriod.text = "/$it"
            }

            tvTitleDescription.text = ""
            // Each entry titled "title", in any letter case, overwrites the text, so the last
            // match wins. With no match the text stays empty.
            data.packageContentList?.let { content ->
                content.forEach { contentData ->
                    if (contentData.contentTitle.equals("title", true)) {
                        tvTitleDescription.text = contentData.contentValue
                    }
                }
            }
        }

        override fun onClick(v: View?) {
            when (v?.id) {
                // A null id does nothing, and so does any id other than the two buttons.
                null -> {}
                R.id.tvBtnPackageDetail -> {
                    buyClickListener.invoke(data)
                }
                R.id.tvDetail -> {
                    detailClickListener.invoke(data)
                }
            }
        }
    }

    /**
     * Each bind sets the listeners again. Restore asks the view model to retry the purchase, and
     * the two links open the detail screen with a title and a URL.
     */
    inner class RestorePurchaseViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        fun bind() {
            // Inside apply, context and resources are the item view's own.
            itemView.apply {
                itemView.findViewById<AppCompatTextView>(R.id.tvRestorePurchase).setOnClickListener {
                    mModel.reTryPurchase()
                }
                itemView.findViewById<AppCompatTextView>(R.id.tv_user_agreement).setOnClickListener {
                    startDetailActivity(
                        context,
                        resources.getString(com.sysabex.resourcemodule.R.string.user_agreement),
                        URLs.TERMS_URL
                    )
                }
                itemView.findViewById<AppCompatTextView>(R.id.tv_privacy).setOnClickListener {
                    startDetailActivity(
                        context,
                        resources.getString(com.sysabex.resourcemodule.R.string.privacy_agreement_title),
                        URLs.PRIVACY
                    )
                }
            }
        }
    }
}
