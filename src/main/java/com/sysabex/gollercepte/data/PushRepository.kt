/*
 * Reads and updates this device's push inbox on the push server through ObsalioService. Every
 * request is keyed by the device id, which is read again for each call. Each method is a suspend
 * function that hands its request to BaseRepo's doDataProcess, so the caller chooses the coroutine
 * context.
 */
package com.sysabex.gollercepte.data

import com.obsalio.ObsalioPushObject
import com.sysabex.gollercepte.exception.BaseException
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.fragment.PushNotificationManager
import com.weltato.sysabexGollerCepte.network.services.obsalio.ObsalioInboxCount
import com.weltato.sysabexGollerCepte.network.services.obsalio.ObsalioInboxStatusRequest
import com.weltato.sysabexGollerCepte.network.services.obsalio.ObsalioService

/**
 * The inbox of the push user (PushNotificationManager's external id) on the push server.
 */
class PushRepository(@JvmField val obsalioService: ObsalioService) : BaseRepo(), PushDataSource {

    /**
     * A getter, so every request reads the current external id.
     */
    private val device: String
        get() = PushNotificationManager.getObsalioExternalId(GollerCepteBaseApp.getContext())

    override suspend fun getInboxPushes(callback: BaseDataCallback<List<ObsalioPushObject>>) =
        doDataProcess(callback, {
            // READ or UNREAD gives 1 or 2 = 3, so both are fetched and DELETED (4) is left out.
            obsalioService.getInbox(device, PushDataSource.PushStatus.READ.code or PushDataSource.PushStatus.UNREAD.code)
        })

    override suspend fun getInboxCount(status: PushDataSource.PushStatus, callback: BaseDataCallback<Int>) =
        doDataProcess(object : BaseDataCallback<ObsalioInboxCount> {
            // Only the response's count field reaches the caller.
            override fun onDataLoad(data: ObsalioInboxCount) = callback.onDataLoad(data.count)

            override fun onFail(throwable: BaseException?) = callback.onFail(throwable)
        }, { obsalioService.getInboxCount(device, status.code) })

    override suspend fun updateInbox(
        pushes: List<ObsalioPushObject>,
        status: PushDataSource.PushStatus,
        callback: BaseDataCallback<List<ObsalioPushObject>>
    ) = doDataProcess(callback, {
        // Only the push ids are sent, with one status for all of them.
        obsalioService.updateInboxStatus(device, ObsalioInboxStatusRequest(pushes.map { it.pushId }, status.code))
    })
}
