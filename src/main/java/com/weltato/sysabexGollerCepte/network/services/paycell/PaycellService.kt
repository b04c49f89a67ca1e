/*
 * The calls follow an order: a new card is first turned into a token by getCardToken, which
 * get3dSessionId then takes as cardID, while a saved card goes as cardAlias. The threeDSessionID
 * it returns is used afterwards, either by createPaymentMethod to save the card or by pay to
 * charge the package.
 */
package com.weltato.sysabexGollerCepte.network.services.paycell

import com.weltato.sysabexGollerCepte.network.services.authentication.BaseResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/** Paycell card payments: the user's saved cards, card tokens, 3-D Secure sessions and payment. */
interface PaycellService {

    /** No saved card answers return_code "90012". */
    @GET("paycell/cards")
    fun getCardList(): Call<BaseResponse<CardListResponse>>

    /**
     * The only call here whose answer is not wrapped in a BaseResponse.
     */
    @POST("paycell/card-token")
    fun getCardToken(@Body request: CardTokenRequest): Call<CardTokenResponse>

    @POST("paycell/3d-session")
    fun get3dSessionId(@Body request: Session3dIdRequest): Call<BaseResponse<Session3dIdResponse>>

    @POST("paycell/payment-method")
    fun createPaymentMethod(@Body request: CreatePaymentMethodRequest): Call<BaseResponse<PaymentMethodResponse>>

    @POST("paycell/payment-method/delete")
    fun deletePaymentMethod(@Body request: DeletePaymentMethodRequest): Call<BaseResponse<DeletePaymentMethodResponse>>

    @POST("paycell/pay")
    fun pay(@Body request: PayRequest): Call<BaseResponse<PayResponse>>

    @GET("paycell/terms")
    fun getTerms(): Call<BaseResponse<PaycellTermsResponse>>
}
