package com.weltato.sysabexGollerCepte.network.services.paycell

/** Saves the card of cardID (its token) under cardAlias once its 3-D session is passed. */
data class CreatePaymentMethodRequest(val threeDSessionId: String, val cardAlias: String?, val cardID: String?)
