package com.weltato.sysabexGollerCepte.network.services.news.yaaniresponse

/**
 * A press article. displayURL names its source (the site it was taken from), and sources are
 * remembered and filtered by it; pubDate is "dd.MM.yyyy HH:mm:ss".
 */
data class YaaniNews(
    val title: String?,
    val summary: String?,
    val thumbnail: String?,
    val pubDate: String?,
    val displayURL: String,
    val url: String?
)
