/*
 * Pays for packageId by card under a 3-D session, with its offerId.
 */
package com.weltato.sysabexGollerCepte.network.services.paycell

data class PayRequest(
    val packageId: Int,
    val paymentMethodID: String,
    val threeDSessionId: String,
    val cardToken: String?,
    val offerId: String
)
