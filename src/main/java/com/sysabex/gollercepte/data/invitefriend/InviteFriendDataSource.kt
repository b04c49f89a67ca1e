package com.sysabex.gollercepte.data.invitefriend

import com.weltato.sysabexGollerCepte.network.services.authentication.BaseResponse
import com.weltato.sysabexGollerCepte.network.services.entertainment.InviteFriendInfo

interface InviteFriendDataSource {

    fun fetchInviteFriendInfo(callback: InviteFriendInfoCallback)

    /** onSuccess gets only answers with return code "0"; see InviteFriendInfoResponseCallback. */
    interface InviteFriendInfoCallback {
        fun onSuccess(response: BaseResponse<InviteFriendInfo>?)
        fun onFail(t: Throwable?)
    }
}
