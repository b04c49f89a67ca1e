package com.weltato.sysabexGollerCepte.utils

/**
 * Web pages the app opens: under "<gollercepte.backend>/web/" when that property is set, else
 * the app's own site.
 */
object URLs {
    private val WEB: String
        get() = Constants.onBackend("/web/", "https://www.gollercepte.example/")

    val TERMS_URL get() = WEB + "kullanici-sozlesmesi"
    val PRIVACY get() = WEB + "gizlilik-politikasi"
    val SALES_AGREEMENT get() = WEB + "mesafeli-satis-sozlesmesi"
    val FORUM_RULES get() = WEB + "forum-kurallari"
    val PACKAGE_INFO get() = WEB + "paket-bilgileri"
    val PACKAGE_CANCEL_INFO get() = WEB + "paket-iptal"
    val CAMPAIGN_TERMS_URL get() = WEB + "kampanya-kosullari"
    val HOW_TO_GAIN_POINTS_URL get() = WEB + "puan-kazanma"

    /** Followed by the lowercased short team name. */
    val IPHONE_CAMPAIGN get() = WEB + "kampanya/iphone/"
}
