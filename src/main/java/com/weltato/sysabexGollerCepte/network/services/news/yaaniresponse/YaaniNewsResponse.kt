package com.weltato.sysabexGollerCepte.network.services.news.yaaniresponse

/** One page of press news; next is false on the last page. */
data class YaaniNewsResponse(val next: Boolean?, val resultList: List<YaaniNews>?)
