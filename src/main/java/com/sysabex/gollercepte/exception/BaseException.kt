package com.sysabex.gollercepte.exception

/**
 * A failed request: serverMessage is what the server (or the transport) said, messageText the
 * text shown to the user.
 */
open class BaseException(message: String? = null) : Exception(message) {
    var serverMessage: String? = null
    var messageText: String? = null
}
