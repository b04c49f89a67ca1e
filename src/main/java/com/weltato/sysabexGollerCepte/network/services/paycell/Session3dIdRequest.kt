package com.weltato.sysabexGollerCepte.network.services.paycell

/** For a new card cardID is its token; for a saved one cardAlias is its paymentMethodID. */
data class Session3dIdRequest(val cardID: String? = null, val cardAlias: String? = null, val packageID: Int)
