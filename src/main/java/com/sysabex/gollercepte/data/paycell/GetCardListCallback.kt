/*
 * Hands a card list response to CardListDataCallback. It widens the accepted return codes by
 * adding "90012" to repository.allowedResultCodes for this call only. A body with that code
 * therefore goes to onLoadData rather than onFail, just like a body with an allowed code.
 */
package com.sysabex.gollercepte.data.paycell

import com.weltato.sysabexGollerCepte.network.services.authentication.BaseResponse
import com.weltato.sysabexGollerCepte.network.services.paycell.CardListResponse
import com.weltato.sysabexGollerCepte.utils.Logger

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetCardListCallback(
        private val dataCallback: PaycellDataSource.CardListDataCallback,
        private val repository:PaycellRepository
):Callback<BaseResponse<CardListResponse>>{
    override fun onFailure(
            call: Call<BaseResponse<CardListResponse>>,
            t: Throwable
    ) {
        dataCallback.onFail(t)
        Logger.d("onFailure: ${t.cause ?: ""} ${t.message ?: ""}","PaycellRepository")
    }

    override fun onResponse(
            call: Call<BaseResponse<CardListResponse>>,
            response: Response<BaseResponse<CardListResponse>>
    ) {
        if (response.isSuccessful) {
            // plus returns a new collection on every response, so the repository's own
            // allowedResultCodes is never modified by this check.
            if (repository.allowedResultCodes.plus("90012").contains(response.body()?.meta?.return_code)) {
                dataCallback.onLoadData(response.body())
            } else {
                // Blank or missing message text becomes null, giving the RuntimeException no
                // message.
                val error = if(response.body()?.meta?.message_text.isNullOrEmpty()) null else response.body()?.meta?.message_text
                dataCallback.onFail(RuntimeException(error))
                Logger.d("onFailure: error code: ${response.body()?.meta?.return_code} ${error ?: ""}", "PaycellRepository")
            }
        } else {
            // A non-2xx status gives onFail a null argument and logs only "unsuccessful".
            dataCallback.onFail(null)
            Logger.d("onFailure: unsuccessful","PaycellRepository")
        }

    }
}
