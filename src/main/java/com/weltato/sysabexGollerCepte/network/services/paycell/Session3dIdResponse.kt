/*
 * A 3-D session's id and amount, the values a ThreeDRequest holds.
 */
package com.weltato.sysabexGollerCepte.network.services.paycell

data class Session3dIdResponse(val threeDSessionID: String?, val amount: String?)
