/*
 * Delivers the response of a 3D session id request to Session3dDataCallback, splitting it into
 * success or failure. onFailure covers transport errors, while onResponse checks HTTP success and
 * then whether meta.return_code is in repository.allowedResultCodes.
 */
package com.sysabex.gollercepte.data.paycell

import com.weltato.sysabexGollerCepte.network.services.authentication.BaseResponse
import com.weltato.sysabexGollerCepte.network.services.paycell.Session3dIdResponse
import com.weltato.sysabexGollerCepte.utils.Logger

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Get3dSessionIdCallback(
        private val callback: PaycellDataSource.Session3dDataCallback,
        private val repository:PaycellRepository
): Callback<BaseResponse<Session3dIdResponse>> {
    override fun onFailure(call: Call<BaseResponse<Session3dIdResponse>>, t: Throwable) {
        callback.onFail(t)
        Logger.d("onFailure: ${t.cause ?: ""} ${t.message ?: ""}","PaycellRepository")
    }

    override fun onResponse(
            call: Call<BaseResponse<Session3dIdResponse>>,
            response: Response<BaseResponse<Session3dIdResponse>>
    ) {
        if(response.isSuccessful) {
            // allowedResultCodes is read when the response arrives, not when this callback is
            // built.
            if(repository.allowedResultCodes.contains(response.body()?.meta?.return_code)) {
                callback.onLoadData(response.body())
            } else {
                val error = if(response.body()?.meta?.message_text.isNullOrEmpty()) null else response.body()?.meta?.message_text
                callback.onFail(RuntimeException(error))
                Logger.d("onFailure: error code: ${response.body()?.meta?.return_code} ${error ?: ""}", "PaycellRepository")
            }
        } else {
            // Unsuccessful HTTP replies reach onFail as null, and the error body is never read.
            callback.onFail(null)
            Logger.d("onFailure: unsuccessful","PaycellRepository")
        }
    }
}
