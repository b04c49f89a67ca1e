/*
 * Shows a user's subscription packages in a RecyclerView, driven by a flat list of row records.
 * updateOwnedPackages turns packages into header, package and footer records, getItemViewType maps
 * each record's class to a view-type constant, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder fills package and header rows. One package is shown alone and edge to edge,
 * while several get a header and a footer after each. A package row's detail button hands its
 * package to detailClickListener.
 */
package com.sysabex.gollercepte.view.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.weltato.sysabexGollerCepte.network.services.profile.UserPackage
import com.sysabex.gollercepte.interfaces.RecyclerViewItemData
import com.sysabex.gollercepte1903.R
import com.sysabex.utils.loadWithGlide

class OwnedSubscriptionRVAdapter(
        private val detailClickListener: (UserPackage) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Rows in display order; each entry's class picks its row type, and only updateOwnedPackages
     * adds to it.
     */
    private val recyclerViewItems = ArrayList<RecyclerViewItemData>()

    override fun getItemCount(): Int {
        return recyclerViewItems.size
    }

    override fun getItemViewType(position: Int): Int {
        // Any RecyclerViewItemData other than the three record classes throws, so a new record
        // type needs a branch here and one in onCreateViewHolder.
        return when (recyclerViewItems[position]) {
            is HeaderData -> HEADER_ITEM
            is OwnedPackageData -> PACKAGE_PACKAGE_ITEM
            is FooterData -> FOOTER_ITEM
            else -> throw IllegalStateException("Unexpected value: ${recyclerViewItems[position].javaClass.simpleName}")
        }

    }

    companion object {
        const val PACKAGE_PACKAGE_ITEM = 1
        const val HEADER_ITEM = 2
        const val FOOTER_ITEM = 3
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Footer holders are not bound; their layout has nothing to fill.
        when (viewHolder) {
            is OwnedPackageViewHolder -> viewHolder.bindTo(recyclerViewItems[position])
            is HeaderViewHolder -> viewHolder.bindTo(recyclerViewItems[position])
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        return when (viewType) {
            PACKAGE_PACKAGE_ITEM -> {
                val view = inflater
                        .inflate(R.layout.item_owned_subscription, viewGroup, false)
                return OwnedPackageViewHolder(view)
            }
            HEADER_ITEM -> {
                val view = inflater
                        .inflate(R.layout.header, viewGroup, false)
                return HeaderViewHolder(view)
            }
            FOOTER_ITEM -> {
                val view = inflater
                        .inflate(R.layout.footer_shadow, viewGroup, false)
                return FooterViewHolder(view)
            }
            else -> throw IllegalStateException("Unexpected value: ${recyclerViewItems[viewType].javaClass.simpleName}")
        }
    }

    inner class OwnedPackageViewHolder(
            itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        internal var txtHolderTitle: TextView = itemView.findViewById(R.id.title)
        internal var imgSubsThumbnail: AppCompatImageView = itemView.findViewById(R.id.imgSubsThumbnail)
        internal var txtPackagePrice: AppCompatTextView = itemView.findViewById(R.id.subs_cont_price)
        internal var tvTitleDescription: AppCompatTextView = itemView.findViewById(R.id.tvTitleDescription)
        internal var tvBtnPackageDetail: AppCompatTextView = itemView.findViewById(R.id.tvBtnPackageDetail)
        internal var tvPackagePeriod: AppCompatTextView = itemView.findViewById(R.id.tvPeriod)
        internal var clOwnedPackage: ConstraintLayout = itemView.findViewById(R.id.clOwnedPackage)

        internal fun bindTo(recyclerViewItemData: RecyclerViewItemData) {
            // The cast holds because getItemViewType gives PACKAGE_PACKAGE_ITEM only for
            // OwnedPackageData.
            val ownedPackageData = recyclerViewItemData as OwnedPackageData
            val itemPackage = ownedPackageData.userPackage
            txtHolderTitle.text = itemPackage.displayName
            // For a lone package, the side margins are zeroed and the background removed so the
            // row spans the full width; the params are assigned back so the new margins take
            // effect.
            if (ownedPackageData.isSinglePackage) {
                (clOwnedPackage.layoutParams as RecyclerView.LayoutParams).apply {
                    leftMargin = 0
                    rightMargin = 0
                    clOwnedPackage.layoutParams = this
                }
                clOwnedPackage.background = null
            }
            tvBtnPackageDetail.text = "Üyeliği Görüntüle"
            tvBtnPackageDetail.setOnClickListener {
                detailClickListener.invoke(itemPackage)
            }
            // RoundedCorners takes its radius in pixels; the image is center-cropped first, then
            // its corners are rounded.
            val radius = 15
            val requestOptions: RequestOptions = RequestOptions()
                    .centerCrop()
                    .transform(RoundedCorners(radius))

            imgSubsThumbnail.loadWithGlide(itemPackage.packageImage, requestOptions)

            val packagePrice = itemPackage.price
            // Each text is cleared before it is set because holders are reused, so a value from an
            // earlier package cannot linger.
            txtPackagePrice.text = ""
            // A null or empty price leaves the text empty. "0" shows the free label. Any other
            // value is joined with the currency, e.g. "10" and "TRY" give "10 TRY".
            if (!packagePrice.isNullOrEmpty()) {
                when (packagePrice) {
                    "0" -> {
                        txtPackagePrice.text = txtPackagePrice.context.getString(com.sysabex.resourcemodule.R.string.free)
                    }
                    else -> {
                        txtPackagePrice.text = "${itemPackage.price} ${itemPackage.localCurrency}"
                    }
                }
            }

            val packagePeriod = itemPackage.chargingPeriod
            // A null period leaves this empty; otherwise it is prefixed with a slash, e.g. "month"
            // gives "/month".
            tvPackagePeriod.text = ""

            packagePeriod?.let {
                tvPackagePeriod.text = "/$it"
            }

            val ownedPackageContents = itemPackage.packageContents
            tvTitleDescription.text = ""
            // Every entry is checked and the title match ignores case, so if several entries
            // match, the last one's value wins; with no match the text stays empty.
            ownedPackageContents?.forEach { packageContent ->
                if (packageContent.contentTitle.equals("title", true)) {
                    tvTitleDescription.text = packageContent.contentValue
                }
            }

        }
    }

    inner class HeaderViewHolder(
            view: View
    ) : RecyclerView.ViewHolder(view) {
        internal var txtTitle: TextView = view.findViewById(R.id.title)

        internal fun bindTo(item: RecyclerViewItemData) {
            val data = (item as HeaderData)
            txtTitle.text = data.title
        }
    }

    class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Rows are appended, not replaced. A null or empty list returns without adding or notifying.
     * Three packages give seven rows: one header, then a package row and a footer for each; one
     * package gives a single package row with no header or footer.
     */
    fun updateOwnedPackages(packages: List<UserPackage>?) {
        packages?.let {
            if(it.isEmpty()) return
            val isSinglePackage = it.size == 1
            if(isSinglePackage){
                recyclerViewItems.add(OwnedPackageData(it[0],isSinglePackage))
            }else{
                recyclerViewItems.add(HeaderData("ÜYELİK PAKETLERİM"))
                for (i in it){
                    recyclerViewItems.add(OwnedPackageData(i,false))
                    recyclerViewItems.add(FooterData())
                }
            }
            // Redraws the whole list, since rows were only appended and no finer change is
            // reported.
            notifyDataSetChanged()
        }
    }

    inner class OwnedPackageData(val userPackage: UserPackage, val isSinglePackage: Boolean) : RecyclerViewItemData

    inner class HeaderData(val title: String) : RecyclerViewItemData

    inner class FooterData : RecyclerViewItemData
}
