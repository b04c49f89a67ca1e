/*
 * Declares confirmation calls with empty default bodies, so implementers override only those they
 * support; results return through callbacks.
 */
package com.sysabex.gollercepte.data

import com.weltato.sysabexGollerCepte.network.services.entertainment.CodeConfirmRequest
import com.weltato.sysabexGollerCepte.network.services.entertainment.CodeConfirmResponse
import com.weltato.sysabexGollerCepte.network.services.entertainment.ConfirmationResponse
import com.weltato.sysabexGollerCepte.network.services.entertainment.ExtraClaimsConfirmationRequest
import com.weltato.sysabexGollerCepte.network.services.entertainment.PlayGoalConfirmationRequest

interface ConfirmationDataSource {

    /**
     * An overload that is not overridden does nothing and never calls its callback.
     */
    fun getConfirmation(extraClaimsConfirmationRequest: ExtraClaimsConfirmationRequest, dataCallback: ConfirmationDataCallback?) {}
    fun getConfirmation(playGoalConfirmationRequest: PlayGoalConfirmationRequest, dataCallback: ConfirmationDataCallback?) {}

    /**
     * confirmAndPlay and confirmAndPay share one request type and report through
     * ConfirmAndPlayCallback.
     */
    fun confirmAndPlay(codeConfirmRequest: CodeConfirmRequest, dataCallback: ConfirmAndPlayCallback?) {}
    fun confirmAndPay(codeConfirmRequest: CodeConfirmRequest, dataCallback: ConfirmAndPlayCallback?) {}


    interface ConfirmationDataCallback {
        fun onLoadData(baseResponse: ConfirmationResponse?)
        fun onFail(t: Throwable?)
    }

    interface ConfirmAndPlayCallback {

        fun onLoadData(baseResponseCode: CodeConfirmResponse?)
        fun onFail(t: Throwable?)
    }
}
