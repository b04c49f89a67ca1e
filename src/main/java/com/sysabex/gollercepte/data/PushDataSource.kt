package com.sysabex.gollercepte.data

import com.obsalio.ObsalioPushObject

/**
 * The push inbox kept by the push SDK for this device.
 */
interface PushDataSource {

    /** The pushes not deleted. */
    suspend fun getInboxPushes(callback: BaseDataCallback<List<ObsalioPushObject>>)

    suspend fun getInboxCount(status: PushStatus, callback: BaseDataCallback<Int>)

    suspend fun updateInbox(pushes: List<ObsalioPushObject>, status: PushStatus, callback: BaseDataCallback<List<ObsalioPushObject>>)

    /**
     * Inbox state of a push: a new one is UNREAD until opened; DELETED ones leave the list. code is
     * the server's status bit.
     */
    enum class PushStatus(val code: Int) {
        READ(1),
        UNREAD(2),
        DELETED(4)
    }
}
