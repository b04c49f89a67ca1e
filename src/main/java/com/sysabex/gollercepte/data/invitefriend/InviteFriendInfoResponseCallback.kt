/*
 * Turns a Retrofit result for invite-friend info into one of two outcomes on
 * InviteFriendInfoCallback. A transport error, a non-2xx HTTP status or a meta return_code other
 * than "0" goes to onFail, and is logged under the "InviteFriendRepository" tag. Only a "0" code
 * passes the body to onSuccess.
 */
package com.sysabex.gollercepte.data.invitefriend

import com.weltato.sysabexGollerCepte.network.services.authentication.BaseResponse
import com.weltato.sysabexGollerCepte.network.services.entertainment.InviteFriendInfo
import com.weltato.sysabexGollerCepte.utils.Logger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InviteFriendInfoResponseCallback(private val callback: InviteFriendDataSource.InviteFriendInfoCallback) :
    Callback<BaseResponse<InviteFriendInfo>> {

    override fun onFailure(call: Call<BaseResponse<InviteFriendInfo>>, t: Throwable) {
        callback.onFail(t)
        t.printStackTrace()
        Logger.d("onFailure: " + (t.cause ?: "") + " " + (t.message ?: ""), "InviteFriendRepository")
    }

    override fun onResponse(call: Call<BaseResponse<InviteFriendInfo>>, response: Response<BaseResponse<InviteFriendInfo>>) {
        if (!response.isSuccessful) {
            // An HTTP error has no throwable to pass on, so onFail receives null.
            callback.onFail(null)
            Logger.d("onFailure: unsuccessful", "InviteFriendRepository")
            return
        }

        // A null body or missing meta also fails here, because null never equals "0".
        if ("0" != response.body()?.meta?.return_code) {
            // Only a non-empty message_text becomes the exception message; otherwise the message
            // is null.
            val error = if (response.body()?.meta?.message_text?.isNotEmpty()
                == true
            ) response.body()?.meta?.message_text else null
            callback.onFail(RuntimeException(error))
            Logger.d(
                "onFailure: error code: " + response.body()?.meta?.return_code + " " + (error ?: ""),
                "InviteFriendRepository"
            )
            return
        }

        callback.onSuccess(response.body())
    }
}
