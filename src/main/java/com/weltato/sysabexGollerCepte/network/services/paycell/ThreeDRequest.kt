package com.weltato.sysabexGollerCepte.network.services.paycell

/** What the 3-D Secure page is opened with, and what its result leads to. */
data class ThreeDRequest(val type: ThreeDRequestType, val amount: String, val threeDSessionId: String) {

    enum class ThreeDRequestType { PAY, CREATE_CARD }
}
