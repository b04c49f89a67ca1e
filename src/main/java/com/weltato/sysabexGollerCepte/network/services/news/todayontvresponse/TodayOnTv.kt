package com.weltato.sysabexGollerCepte.network.services.news.todayontvresponse

/**
 * A broadcast of today. hour is "HH:mm"; type is "TEKRAR" for a repeat.
 */
data class TodayOnTv(val id: String?, val hour: String, val name: String?, val type: String?, val channel: String?)
