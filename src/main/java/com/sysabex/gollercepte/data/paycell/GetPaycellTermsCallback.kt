/*
 * Reports the result of a Paycell terms request to AgreementCallback. onLoadData gets the full
 * body when meta.return_code is among repository.allowedResultCodes. Otherwise onFail gets the
 * Throwable, a RuntimeException built from meta.message_text, or null for a non-2xx reply.
 */
package com.sysabex.gollercepte.data.paycell

import com.weltato.sysabexGollerCepte.network.services.authentication.BaseResponse
import com.weltato.sysabexGollerCepte.network.services.paycell.PaycellTermsResponse
import com.weltato.sysabexGollerCepte.utils.Logger

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetPaycellTermsCallback(
        private val callback: PaycellDataSource.AgreementCallback,
        private val repository:PaycellRepository
):Callback<BaseResponse<PaycellTermsResponse>> {
    override fun onFailure(call: Call<BaseResponse<PaycellTermsResponse>>, t: Throwable) {
        // The consumer is notified before logging, and only the throwable's cause is written to
        // the log.
        callback.onFail(t)
        Logger.d("onFailure: ${t.cause ?: ""}","PaycellRepository")
    }

    override fun onResponse(
            call: Call<BaseResponse<PaycellTermsResponse>>,
            response: Response<BaseResponse<PaycellTermsResponse>>
    ) {
        if(response.isSuccessful) {
            if(repository.allowedResultCodes.contains(response.body()?.meta?.return_code)) {
                callback.onLoadData(response.body())
            } else {
                // Blank and missing message text both become null, so the RuntimeException has no
                // message rather than an empty one.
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
