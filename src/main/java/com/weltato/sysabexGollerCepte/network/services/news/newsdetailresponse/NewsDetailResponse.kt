package com.weltato.sysabexGollerCepte.network.services.news.newsdetailresponse

/**
 * A news article. Every parameter has a default so Gson builds it through the no-arg constructor
 * and htmlImageList, which is filled while the body is parsed, starts empty. nextNewsId names the
 * article that follows this one, or is null for the last.
 */
data class NewsDetailResponse(
    val newsId: String? = null,
    val title: String? = null,
    val headLine: String? = null,
    val body: String? = null,
    val image: String? = null,
    val thumbnail: String? = null,
    val date: String? = null,
    val video: String? = null,
    val readCount: Int? = null,
    val commentCount: CommentCount? = null,
    val galleryImages: MutableList<String>? = null,
    val newsTtsDTO: NewsTtsDTO? = null,
    val nextNewsId: String? = null,
    val htmlImageList: MutableList<String> = ArrayList()
) {
    data class CommentCount(val count: Int?)

    /** The spoken version of the article: its audio url, active when it can be played. */
    data class NewsTtsDTO(val url: String?, val active: Boolean?)
}
