/*
 * Shows a banner ad row in a RecyclerView: BannerData carries the ad id, and bindTo asks
 * AdvertisementManager to load that ad into the row's container.
 */
package com.weltato.sysabexGollerCepte.adapter

import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.sysabex.gollercepte.interfaces.RecyclerViewItemData
import com.sysabex.gollercepte1903.R

class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var flBannerContainer: FrameLayout = itemView.findViewById(R.id.fl_banner_container)


    fun bindTo(data: RecyclerViewItemData) {
        // Items of any other type are ignored, and the container is left as it was.
        if (data is BannerData) {
            AdvertisementManager.getInstance().showBannerAd(data.adId, itemView.context, flBannerContainer, adapterPosition)
        }
    }

    class BannerData(val adId: String): RecyclerViewItemData
}
