/*
 * Routes the outcome of a payment request to PaymentCallback. It checks, in order, the transport,
 * the HTTP status and whether the meta return code is in repository.allowedResultCodes.
 */
package com.sysabex.gollercepte.data.paycell

import com.weltato.sysabexGollerCepte.network.services.authentication.BaseResponse
import com.weltato.sysabexGollerCepte.network.services.paycell.PayResponse
import com.weltato.sysabexGollerCepte.utils.Logger

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DoPayCallback(
        private val callback: PaycellDataSource.PaymentCallback,
        private val repository:PaycellRepository
) :Callback<BaseResponse<PayResponse>>{
    override fun onFailure(call: Call<BaseResponse<PayResponse>>, t: Throwable) {
        callback.onFail(t)
        Logger.d("onFailure: ${t.cause ?: ""}","PaycellRepository")
    }

    override fun onResponse(
            call: Call<BaseResponse<PayResponse>>,
            response: Response<BaseResponse<PayResponse>>
    ) {
        if(response.isSuccessful) {
            // The whole BaseResponse, meta included, is handed on, not just the PayResponse
            // payload.
            if(repository.allowedResultCodes.contains(response.body()?.meta?.return_code)) {
                callback.onLoadData(response.body())
            } else {
                // An empty message text is turned into null. A body whose message_text is ""
                // therefore yields RuntimeException(null), and the log line shows only the return
                // code.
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
