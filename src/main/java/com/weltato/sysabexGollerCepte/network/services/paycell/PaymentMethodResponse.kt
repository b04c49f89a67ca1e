/*
 * Answer to saving a card: its new paymentMethodID.
 */
package com.weltato.sysabexGollerCepte.network.services.paycell

data class PaymentMethodResponse(val paymentMethodID: String?)
