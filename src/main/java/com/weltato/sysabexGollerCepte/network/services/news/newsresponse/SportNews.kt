package com.weltato.sysabexGollerCepte.network.services.news.newsresponse

/**
 * One row of the news list. dateValue is the news date as the server sends it; with newsId it is
 * the cursor for the next page.
 */
data class SportNews(val newsId: String, val title: String, val image: String?, val dateValue: String)
