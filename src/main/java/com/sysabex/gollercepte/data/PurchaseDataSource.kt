package com.sysabex.gollercepte.data

import com.android.billingclient.api.Purchase
import com.google.firebase.analytics.FirebaseAnalytics
import com.sysabex.gollercepte.view.fragments.GamePackageFragment
import com.weltato.sysabexGollerCepte.network.services.premium.SubscriptionPackage

/** Buying packages: charged to the bill, the game's life packs, and Play receipts for the server. */
interface PurchaseDataSource {

    suspend fun claimPackWithSysabex(
        subscriptionPackage: SubscriptionPackage,
        callback: BaseDataCallback<BaseResponseK<PurchaseResponse>>
    )

    suspend fun fetchBuGibiPackages(
        payProvider: GamePackageFragment.PAY_PROVIDER,
        baseDataCallback: BaseDataCallback<List<SubscriptionPackage>>
    )

    /** isRenew posts to the renewal endpoint; skuType "inapp" marks the receipt consumable. */
    suspend fun sendPurchaseData(
        purchase: Purchase,
        analytics: FirebaseAnalytics?,
        callback: BaseDataCallback<BaseResponseK<PurchaseResponse>>,
        isRenew: Boolean,
        skuType: String?
    )
}
