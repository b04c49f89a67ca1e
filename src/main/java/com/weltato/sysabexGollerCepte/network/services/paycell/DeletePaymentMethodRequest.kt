/*
 * Names the saved card to delete, by its paymentMethodID.
 */
package com.weltato.sysabexGollerCepte.network.services.paycell

data class DeletePaymentMethodRequest(val paymentMethodID: String)
