package com.weltato.sysabexGollerCepte.network.services.premium

import com.sysabex.gollercepte.data.BaseResponseK
import com.sysabex.gollercepte.data.PurchaseResponse
import com.weltato.sysabexGollerCepte.network.services.authentication.BaseResponse
import com.weltato.sysabexGollerCepte.network.services.entertainment.ExtraClaimsConfirmationRequest
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface PremiumService {

    @GET("premium/packages")
    fun getSubscriptionPackages(): Call<BaseResponse<List<SubscriptionPackage>>>

    /** The package's price for each payment method it can be bought with. */
    @GET("premium/packages/{packageId}/methods")
    fun getSubscriptionPackageMethodAndPrices(@Path("packageId") packageId: String): Call<BaseResponse<List<PackageMethodPrice>>>

    @POST("premium/subscription/info")
    fun getSubscriptionInfo(@Body request: SubscriptionRequest): Call<BaseResponse<SubscriptionInfoResponse>>

    @POST("premium/subscription/cancel")
    fun cancelSubscription(@Body request: SubscriptionRequest): Call<BaseResponse<CancelSubscriptionResponse>>

    /** A Google Play purchase, for the server to validate and grant. */
    @POST("premium/receipt")
    suspend fun sendPurchaseReceipt(@Body receipt: PurchaseReceipt): Response<BaseResponseK<PurchaseResponse>>

    /** A purchase Play already reports as owned (restore, renewal). */
    @POST("premium/receipt/renew")
    suspend fun sendRenewPurchaseReceipt(@Body receipt: PurchaseReceipt): Response<BaseResponseK<PurchaseResponse>>

    /** Buys the package by charging it to the phone bill. */
    @POST("premium/claim")
    suspend fun claimPackageWithSysabex(@Body request: ExtraClaimsConfirmationRequest): Response<BaseResponseK<PurchaseResponse>>

    /** The game's life packs sold through the given provider. */
    @GET("premium/bugibi")
    suspend fun fetchBuGibi(@Query("provider") provider: String): Response<List<SubscriptionPackage>>
}
