package com.weltato.sysabexGollerCepte.network.services.paycell

/** Paycell's card storage agreement, as HTML. */
class PaycellTermsResponse(val content: String?)
