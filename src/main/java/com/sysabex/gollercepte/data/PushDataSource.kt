package com.sysabex.gollercepte.data

/**
 * The push inbox kept by the push SDK for this device.
 */
interface PushDataSource {

    /** Inbox state of a push: a new one is UNREAD until opened; DELETED ones leave the list. */
    enum class PushStatus {
        READ,
        UNREAD,
        DELETED
    }
}
