/*
 * Card details sent to get a token for a new card.
 */
package com.weltato.sysabexGollerCepte.network.services.paycell

data class CardTokenRequest(val cardNumber: String, val expMonth: String, val expYear: String)
