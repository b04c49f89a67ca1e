package com.sysabex.utils

import android.content.Context
import com.weltato.sysabexGollerCepte.utils.Constants

/** Web links to the app's content, for sharing. */
object ShareContentHelper {
    enum class UrlType(val path: String) {
        NEWS("haber")
    }

    fun createShareUrl(context: Context, type: UrlType, id: String) =
        Constants.onBackend("/web/", "https://www.gollercepte.example/") + type.path + "/" + id
}
