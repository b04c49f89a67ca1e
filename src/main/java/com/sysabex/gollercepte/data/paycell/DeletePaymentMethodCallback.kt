/*
 * Turns the result of a delete-payment-method request into one onLoadData or one onFail call on
 * DeletePaymentMethodCallback for each response. The return code in the body's meta decides which:
 * a code in repository.allowedResultCodes delivers the body, and any other code becomes a
 * RuntimeException carrying the server's message text.
 */
package com.sysabex.gollercepte.data.paycell

import com.weltato.sysabexGollerCepte.network.services.authentication.BaseResponse
import com.weltato.sysabexGollerCepte.network.services.paycell.DeletePaymentMethodResponse
import com.weltato.sysabexGollerCepte.utils.Logger

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DeletePaymentMethodCallback(
        private val callback: PaycellDataSource.DeletePaymentMethodCallback,
        private val repository: PaycellRepository
): Callback<BaseResponse<DeletePaymentMethodResponse>> {
    override fun onFailure(call: Call<BaseResponse<DeletePaymentMethodResponse>>, t: Throwable) {
        callback.onFail(t)
        // Only the throwable's cause is logged here, not its message.
        Logger.d("onFailure: ${t.cause ?: ""}","PaycellRepository")
    }

    override fun onResponse(
            call: Call<BaseResponse<DeletePaymentMethodResponse>>,
            response: Response<BaseResponse<DeletePaymentMethodResponse>>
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
            // A non-2xx HTTP status reports null instead of a Throwable, so the consumer's onFail
            // must accept null.
            callback.onFail(null)
            Logger.d("onFailure: unsuccessful","PaycellRepository")
        }
    }

}
