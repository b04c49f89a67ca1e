/*
 * Wraps a server reply as optional meta status plus payload, with a null-tolerant message text.
 */
package com.sysabex.gollercepte.data

data class BaseResponseK<T>(val meta: Meta?, val `data`: T?) {

    fun getMessageText(): String {
        return if (meta == null || meta.message_text == null) {
            ""
        } else meta.message_text
    }

    data class Meta(val return_code: String, val message: String, val message_text: String)
}
