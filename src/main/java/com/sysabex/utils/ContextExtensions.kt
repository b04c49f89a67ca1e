/*
 * Builds and shows a package-detail dialog from an IPremiumPackage, with an optional
 * SubscriptionInfoResponse. The package's name, image, price, period and content entries fill the
 * views. The main button's label, colors and background then depend on ownership, on cancelability
 * when the package is a UserPackage, and on whether the subscription is cancelled. Each button
 * dismisses the dialog before calling its own callback with the same package. The steps run in
 * order, so later blocks override styling set earlier, and the dialog is shown only at the end.
 */
package com.sysabex.utils

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.weltato.sysabexGollerCepte.network.services.premium.IPremiumPackage
import com.weltato.sysabexGollerCepte.network.services.premium.SubscriptionInfoResponse
import com.weltato.sysabexGollerCepte.network.services.profile.UserPackage
import com.sysabex.gollercepte1903.R
import com.sysabex.resourcemodule.R as ResourceR
import admost.sdk.R as InternalR

import java.util.Locale


@SuppressLint("SetTextI18n")
fun Context.showPackagePopUp(
    premiumPackage: IPremiumPackage,
    isPackageOwned: Boolean,
    subsDetail: SubscriptionInfoResponse? = null,
    buttonListener: (premiumPackage: IPremiumPackage) -> Unit,
    changePaymentMethodButtonListener: ((premiumPackage: IPremiumPackage) -> Unit)? = null
) {
    val dialog = Dialog(this)
    dialog.setTitle("NumberPicker")
    dialog.setContentView(R.layout.dialog_package_detail)
    // A transparent window background lets the layout's own background shape show, and the window
    // spans the full width while its height follows the content.
    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    // Views
    val tvTitle: TextView = dialog.findViewById<TextView>(InternalR.id.title)
    val tvPrice: TextView = dialog.findViewById(R.id.tvPrice)
    val tvTitleDescription: TextView = dialog.findViewById(R.id.tvTitleDescription)
    val tvDetail: TextView = dialog.findViewById(R.id.tvDetail)
    val tvBtnPackageDetail: TextView = dialog.findViewById(R.id.tvBtnPackageDetail)
    val btnChangePaymentMethod: Button? = dialog.findViewById(R.id.btnChangePaymentMethod)

    val tvEndDate: TextView = dialog.findViewById(R.id.tvEndDate)
    val tvPeriod: TextView = dialog.findViewById(R.id.tvPeriod)
    val imgSubsThumbnail: ImageView = dialog.findViewById(R.id.imgSubsThumbnail)

    // With a null name, the title keeps whatever text the layout gives it.
    premiumPackage.packageName()?.let { tvTitle.text = it.uppercase(Locale.getDefault()) }


    // Rounded 15-pixel corners are applied after the center crop, and a fallback drawable is shown
    // when the image fails to load.
    val requestOptions: RequestOptions =
        RequestOptions()
            .centerCrop()
            .transform(RoundedCorners(15))
            .error(ResourceR.drawable.soccer_photo)

    imgSubsThumbnail.loadWithGlide(premiumPackage.packageImage(), requestOptions)

    // A null or empty price leaves tvPrice untouched. Exactly "0" shows the free string. Any other
    // value is joined to the currency with a space, so "29.99" with "TL" becomes "29.99 TL".
    premiumPackage.price()?.takeIf { it.isNotEmpty() }?.let { price ->
        if("0" == price) {
            tvPrice.text = tvPrice.context.getString(ResourceR.string.free)
        } else {
            tvPrice.text = premiumPackage.price() + ' ' + premiumPackage.localCurrency()
        }
    }

    premiumPackage.chargingPeriod()?.let {
        // A charging period of "month" is shown as "/month".
        tvPeriod.text = "/" + it
    }

    // Titles are matched case-insensitively, and entries that are neither "title" nor "detail" are
    // ignored. If several entries match the same title, the last one wins.
    premiumPackage.packageContentList()?.forEach { packageContent ->
        when {
            packageContent.contentTitle?.equals("title", ignoreCase = true) == true -> tvTitleDescription.text =
                packageContent.contentValue

            packageContent.contentTitle?.equals("detail", ignoreCase = true) == true -> tvDetail.text =
                packageContent.contentValue
        }
    }



    // The button is nullable because findViewById returns null when the layout has no such view.
    // In that case no listener is attached.
    btnChangePaymentMethod?.setOnClickListener {
        dialog.dismiss()
        changePaymentMethodButtonListener?.invoke(premiumPackage)
    }

    // Owned packages get the cancel label, colors and background, and unowned packages get the buy
    // styling.
    tvBtnPackageDetail.text = if (isPackageOwned) "PAKETİ İPTAL ET" else "PAKETİ AL"
    tvBtnPackageDetail.setTextColor(
        ContextCompat.getColor(
            tvBtnPackageDetail.context,
            if (isPackageOwned) ResourceR.color.main_top_menu_background else android.R.color.white
        )
    )

    tvBtnPackageDetail.background = ContextCompat.getDrawable(
        tvBtnPackageDetail.context,
        if (isPackageOwned)
            ResourceR.drawable.bg_rounded_packages_button
        else
            ResourceR.drawable.bg_green_rounded_golmb
    )

    // The dialog is dismissed before the callback runs, so the callback never sees it still open.
    tvBtnPackageDetail.setOnClickListener { dialog.dismiss() ;buttonListener(premiumPackage)  }

    // dont show button if package is not cancelable
    if (premiumPackage is UserPackage) {
        // Only UserPackage is checked here. cancelable must be non-null, because the !! operator
        // throws otherwise. A non-cancelable package hides the button entirely.
        if (!premiumPackage.cancelable!!) {
            tvBtnPackageDetail.isEnabled = false
            tvBtnPackageDetail.visibility = View.GONE
        }
    }

    // Butonu güncelle
    subsDetail?.let { subscriptionInfoResponse ->
        if (subscriptionInfoResponse.cancelled == true) {
            // A cancelled subscription replaces the ownership-based styling set above. Because
            // isEnabled is set to false just before, the disabled text color is the one chosen.
            tvBtnPackageDetail.isEnabled = false
            tvBtnPackageDetail.background = ContextCompat.getDrawable(
                tvBtnPackageDetail.context,
                ResourceR.drawable.selector_goal_claim
            )
            tvBtnPackageDetail.setTextColor(
                ContextCompat.getColor(
                    tvBtnPackageDetail.context,
                    if (!tvBtnPackageDetail.isEnabled)
                        ResourceR.color.goal_mb_claim_disabled
                    else
                        ResourceR.color.main_top_menu_background
                )
            )
        }
    }

    // İptal mesajını güncelle
    subsDetail?.let { subscriptionInfoResponse ->
        val isDateEmpty = subscriptionInfoResponse.cancelMessage.isNullOrEmpty()
        // When subsDetail is null, this block is skipped and tvEndDate keeps its layout
        // visibility.
        if (!isDateEmpty) {
            tvEndDate.visibility = View.VISIBLE
            tvEndDate.text = subscriptionInfoResponse.cancelMessage
        } else {
            tvEndDate.visibility = View.GONE
        }
    }

    dialog.show()
}
