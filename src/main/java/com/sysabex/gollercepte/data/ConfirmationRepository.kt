package com.sysabex.gollercepte.data

import com.weltato.sysabexGollerCepte.network.services.entertainment.CodeConfirmRequest
import com.weltato.sysabexGollerCepte.network.services.entertainment.EntertainmentService
import com.weltato.sysabexGollerCepte.network.services.entertainment.ExtraClaimsConfirmationRequest
import com.weltato.sysabexGollerCepte.network.services.entertainment.PlayGoalConfirmationRequest
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Asks for the SMS code of a paid goal play and plays with it. A null callback sends no request.
 */
class PlayGoalConfirmationRepo(private val service: EntertainmentService) : ConfirmationDataSource {

    override fun getConfirmation(playGoalConfirmationRequest: PlayGoalConfirmationRequest, dataCallback: ConfirmationDataSource.ConfirmationDataCallback?) {
        dataCallback ?: return
        service.getPlayGoalConfirmation(playGoalConfirmationRequest).deliver(dataCallback::onLoadData, dataCallback::onFail)
    }

    override fun confirmAndPlay(codeConfirmRequest: CodeConfirmRequest, dataCallback: ConfirmationDataSource.ConfirmAndPlayCallback?) {
        dataCallback ?: return
        service.confirmAndPlay(codeConfirmRequest).deliver(dataCallback::onLoadData, dataCallback::onFail)
    }
}

/**
 * Asks for the SMS code of an extra-rights package and buys it with that code. A null callback
 * sends no request.
 */
class ExtraClaimConfirmationRepo(private val service: EntertainmentService) : ConfirmationDataSource {

    override fun getConfirmation(extraClaimsConfirmationRequest: ExtraClaimsConfirmationRequest, dataCallback: ConfirmationDataSource.ConfirmationDataCallback?) {
        dataCallback ?: return
        service.getExtraClaimsConfirmation(extraClaimsConfirmationRequest).deliver(dataCallback::onLoadData, dataCallback::onFail)
    }

    override fun confirmAndPay(codeConfirmRequest: CodeConfirmRequest, dataCallback: ConfirmationDataSource.ConfirmAndPlayCallback?) {
        dataCallback ?: return
        service.confirmAndPay(codeConfirmRequest).deliver(dataCallback::onLoadData, dataCallback::onFail)
    }
}

/** A successful body (null when empty) goes to onLoad; an HTTP error or a failure to onFail. */
private fun <T> Call<T>.deliver(onLoad: (T?) -> Unit, onFail: (Throwable?) -> Unit) = enqueue(object : Callback<T> {
    override fun onResponse(call: Call<T>, response: Response<T>) {
        if (response.isSuccessful) onLoad(response.body()) else onFail(HttpException(response))
    }

    override fun onFailure(call: Call<T>, t: Throwable) = onFail(t)
})
