/*
 * Implements PaycellDataSource by enqueuing the matching PaycellService call for each operation,
 * so every method returns at once and the answer comes later on the callback class built for that
 * call. Each callback class gets the caller's callback, and all but the card-token one also get
 * this repository, where allowedResultCodes lives.
 */
package com.sysabex.gollercepte.data.paycell

import com.weltato.sysabexGollerCepte.network.api.ServiceGenerator
import com.weltato.sysabexGollerCepte.network.services.paycell.CardTokenRequest
import com.weltato.sysabexGollerCepte.network.services.paycell.CreatePaymentMethodRequest
import com.weltato.sysabexGollerCepte.network.services.paycell.DeletePaymentMethodRequest
import com.weltato.sysabexGollerCepte.network.services.paycell.PayRequest
import com.weltato.sysabexGollerCepte.network.services.paycell.PaycellService
import com.weltato.sysabexGollerCepte.network.services.paycell.Session3dIdRequest

class PaycellRepository : PaycellDataSource {

    /** The return_codes the callbacks take as success. */
    val allowedResultCodes = setOf("0")

    /**
     * Each repository instance builds its own service through ServiceGenerator.
     */
    private val service: PaycellService = ServiceGenerator.createService(PaycellService::class.java)

    /**
     * The card list is read through GetCardListCallback, which is given this repository as well as
     * the caller's callback.
     */
    override fun getCardList(callback: PaycellDataSource.CardListDataCallback) =
        service.getCardList().enqueue(GetCardListCallback(callback, this))

    /**
     * GetCardTokenCallback is not given the repository, so allowedResultCodes does not reach it.
     */
    override fun getCardToken(request: CardTokenRequest, callback: PaycellDataSource.CardTokenDataCallback) =
        service.getCardToken(request).enqueue(GetCardTokenCallback(callback))

    override fun get3dSessionId(request: Session3dIdRequest, callback: PaycellDataSource.Session3dDataCallback) =
        service.get3dSessionId(request).enqueue(Get3dSessionIdCallback(callback, this))

    override fun createPaymentMethod(request: CreatePaymentMethodRequest, callback: PaycellDataSource.PaymentMethodCallback) =
        service.createPaymentMethod(request).enqueue(CreatePaymentMethodCallback(callback, this))

    override fun deletePaymentMethod(request: DeletePaymentMethodRequest, callback: PaycellDataSource.DeletePaymentMethodCallback) =
        service.deletePaymentMethod(request).enqueue(DeletePaymentMethodCallback(callback, this))

    override fun doPay(request: PayRequest, callback: PaycellDataSource.PaymentCallback) =
        service.pay(request).enqueue(DoPayCallback(callback, this))

    override fun getPaycellTerms(callback: PaycellDataSource.AgreementCallback) =
        service.getTerms().enqueue(GetPaycellTermsCallback(callback, this))
}
