/*
 * Adapts the Retrofit response for creating a payment method into calls on PaymentMethodCallback.
 * Transport errors, non-2xx HTTP replies and meta return codes outside the repository's allowed
 * set all end in onFail. Only an allowed code passes the whole body to onLoadData. The repository
 * is read only for allowedResultCodes, at the moment each response arrives.
 */
package com.sysabex.gollercepte.data.paycell

import com.weltato.sysabexGollerCepte.network.services.authentication.BaseResponse
import com.weltato.sysabexGollerCepte.network.services.paycell.PaymentMethodResponse
import com.weltato.sysabexGollerCepte.utils.Logger

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreatePaymentMethodCallback(
        private val callback: PaycellDataSource.PaymentMethodCallback,
        private val repository:PaycellRepository
): Callback<BaseResponse<PaymentMethodResponse>> {
    /**
     * Retrofit calls this for network or conversion errors. The consumer is told first, then the
     * cause and message are logged, each printed blank when null.
     */
    override fun onFailure(call: Call<BaseResponse<PaymentMethodResponse>>, t: Throwable) {
        callback.onFail(t)
        Logger.d("onFailure: ${t.cause ?: ""} ${t.message ?: ""}","PaycellRepository")
    }

    override fun onResponse(
            call: Call<BaseResponse<PaymentMethodResponse>>,
            response: Response<BaseResponse<PaymentMethodResponse>>
    ) {
        if(response.isSuccessful) {
            if(repository.allowedResultCodes.contains(response.body()?.meta?.return_code)) {
                callback.onLoadData(response.body())
            } else {
                val error = if(response.body()?.meta?.message_text.isNullOrEmpty()) null else response.body()?.meta?.message_text
                callback.onFail(RuntimeException(error))
                Logger.d("onFailure: error code: ${response.body()?.meta?.return_code} ${error ?: ""}", "PaycellRepository")
            }
        } else {
            callback.onFail(null)
            Logger.d("onFailure: unsuccessful","PaycellRepository")
        }
    }

}
