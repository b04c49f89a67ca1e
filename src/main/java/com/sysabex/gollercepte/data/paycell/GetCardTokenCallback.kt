/*
 * Adapts a card token response, which, unlike the other Paycell callbacks, is not wrapped in
 * BaseResponse and does not consult the repository. Success means operationResultCode is exactly
 * the string "0". Any other or missing code fails with operationResultDescription as the exception
 * message, and non-2xx replies fail with null.
 */
package com.sysabex.gollercepte.data.paycell

import com.weltato.sysabexGollerCepte.network.services.paycell.CardTokenResponse
import com.weltato.sysabexGollerCepte.utils.Logger

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetCardTokenCallback(
    private val callback: PaycellDataSource.CardTokenDataCallback
): Callback<CardTokenResponse> {
    override fun onFailure(call: Call<CardTokenResponse>, t: Throwable) {
        callback.onFail(t)
        Logger.d("onFailure: ${t.cause ?: ""}", "PaycellRepository")
    }

    override fun onResponse(
        call: Call<CardTokenResponse>,
        response: Response<CardTokenResponse>
    ) {
        if(response.isSuccessful) {
            // Putting "0" on the left keeps the test false, rather than throwing, when the body or
            // code is null.
            if("0" == response.body()?.operationResultCode) {
                callback.onLoadData(response.body())
            } else {
                val error = if(response.body()?.operationResultDescription.isNullOrEmpty()) null else response.body()?.operationResultDescription
                callback.onFail(RuntimeException(error))
                Logger.d("onFailure: error code: ${response.body()?.operationResultCode} ${error ?: ""}", "PaycellRepository")
            }
        } else {
            callback.onFail(null)
            Logger.d("onFailure: unsuccessful", "PaycellRepository")
        }
    }

}
