package com.weltato.sysabexGollerCepte.network.services.paycell

/** The cards saved at Paycell; the default one is preselected. */
data class CardListResponse(val cards: ArrayList<Card>?) {

    data class Card(
        val paymentMethodID: String?,
        val alias: String?,
        val paymentMethodNumber: String?,
        val issuerBankDescription: String?,
        val isDefault: Boolean?
    )
}
