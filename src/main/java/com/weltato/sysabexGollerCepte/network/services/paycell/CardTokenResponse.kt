package com.weltato.sysabexGollerCepte.network.services.paycell

/** Answered by the tokenisation service itself: operationResultCode "0" is success. */
data class CardTokenResponse(
    val token: String?,
    val operationResultCode: String?,
    val operationResultDescription: String?
)
