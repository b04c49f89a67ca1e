/*
 * Fetches invite-friend info and store download counts from EntertainmentService with Retrofit's
 * enqueue, so both calls return at once and answer later on the callbacks. Handling of the invite
 * info is delegated to InviteFriendInfoResponseCallback; the download data is checked inline here.
 */
package com.sysabex.gollercepte.data.invitefriend

import com.sysabex.gollercepte.data.BaseDataCallback
import com.sysabex.gollercepte.exception.BaseException
import com.weltato.sysabexGollerCepte.network.services.authentication.BaseResponse
import com.weltato.sysabexGollerCepte.network.services.entertainment.EntertainmentService
import com.weltato.sysabexGollerCepte.network.services.entertainment.StoreDownloadChartResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InviteFriendRepository(private val service: EntertainmentService) : InviteFriendDataSource {

    override fun fetchInviteFriendInfo(callback: InviteFriendDataSource.InviteFriendInfoCallback) {
        // InviteFriendInfoResponseCallback wraps the caller's callback and decides between
        // onSuccess and onFail.
        service.getInviteFriendInfo().enqueue(InviteFriendInfoResponseCallback(callback))
    }

    /** A failure carries the server's message_text, when there is one, as messageText. */
    override fun fetchStoreDownloadData(callback: BaseDataCallback<ArrayList<StoreDownloadChartResponse>>) {
        service.getStoreDownloadData().enqueue(object : Callback<BaseResponse<ArrayList<StoreDownloadChartResponse>>> {
            override fun onResponse(
                call: Call<BaseResponse<ArrayList<StoreDownloadChartResponse>>>,
                response: Response<BaseResponse<ArrayList<StoreDownloadChartResponse>>>
            ) {
                val body = response.body()
                val data = body?.data
                // All three must hold. An HTTP 200 reply with return_code "5" goes to onFail
                // carrying the server's message_text. An HTTP 500 reply has a null body in
                // Retrofit, so its messageText is null.
                if (response.isSuccessful && body?.meta?.return_code == "0" && data != null) callback.onDataLoad(data)
                else callback.onFail(BaseException().apply { messageText = body?.meta?.message_text })
            }

            // A transport failure: the exception's message is the throwable's message, and
            // messageText stays null.
            override fun onFailure(call: Call<BaseResponse<ArrayList<StoreDownloadChartResponse>>>, t: Throwable) =
                callback.onFail(BaseException(t.message))
        })
    }
}
