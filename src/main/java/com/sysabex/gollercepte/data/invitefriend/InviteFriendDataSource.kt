package com.sysabex.gollercepte.data.invitefriend

import com.sysabex.gollercepte.data.BaseDataCallback
import com.weltato.sysabexGollerCepte.network.services.authentication.BaseResponse
import com.weltato.sysabexGollerCepte.network.services.entertainment.InviteFriendInfo
import com.weltato.sysabexGollerCepte.network.services.entertainment.StoreDownloadChartResponse

interface InviteFriendDataSource {

    fun fetchInviteFriendInfo(callback: InviteFriendInfoCallback)

    /** Download counts of the team apps; only an answer with return code "0" and data is loaded. */
    fun fetchStoreDownloadData(callback: BaseDataCallback<ArrayList<StoreDownloadChartResponse>>)

    /** onSuccess gets only answers with return code "0"; see InviteFriendInfoResponseCallback. */
    interface InviteFriendInfoCallback {
        fun onSuccess(response: BaseResponse<InviteFriendInfo>?)
        fun onFail(t: Throwable?)
    }
}
