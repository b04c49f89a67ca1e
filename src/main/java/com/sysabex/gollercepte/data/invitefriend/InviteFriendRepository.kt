package com.sysabex.gollercepte.data.invitefriend

import com.weltato.sysabexGollerCepte.network.services.entertainment.EntertainmentService

class InviteFriendRepository(private val service: EntertainmentService) : InviteFriendDataSource {

    override fun fetchInviteFriendInfo(callback: InviteFriendDataSource.InviteFriendInfoCallback) {
        service.getInviteFriendInfo().enqueue(InviteFriendInfoResponseCallback(callback))
    }
}
