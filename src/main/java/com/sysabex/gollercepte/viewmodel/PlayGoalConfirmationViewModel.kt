package com.sysabex.gollercepte.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.sysabex.gollercepte.data.ConfirmationDataSource
import com.weltato.sysabexGollerCepte.network.services.entertainment.CodeConfirmRequest
import com.weltato.sysabexGollerCepte.network.services.entertainment.CodeConfirmResponse
import com.weltato.sysabexGollerCepte.network.services.entertainment.ConfirmationResponse
import com.weltato.sysabexGollerCepte.network.services.entertainment.PlayGoalConfirmationRequest

/**
 * A paid "100 MB per goal" play: asks the server to send the SMS code, then plays with the code.
 * A failed request still posts an answer: a confirmation without a remaining time, or a code
 * answer with status false, which the screen shows as an error.
 */
class PlayGoalConfirmationViewModel(private val repo: ConfirmationDataSource) : ViewModel() {

    val confirmationData = MutableLiveData<ConfirmationResponse?>()
    val confirmAndPlayData = MutableLiveData<CodeConfirmResponse?>()

    fun getConfirmationData(request: PlayGoalConfirmationRequest) =
        repo.getConfirmation(request, confirmationCallback(confirmationData))

    fun confirmAndPlay(request: CodeConfirmRequest) = repo.confirmAndPlay(request, codeCallback(confirmAndPlayData))
}

internal fun confirmationCallback(data: MutableLiveData<ConfirmationResponse?>) =
    object : ConfirmationDataSource.ConfirmationDataCallback {
        override fun onLoadData(baseResponse: ConfirmationResponse?) = data.postValue(baseResponse)
        override fun onFail(t: Throwable?) = data.postValue(ConfirmationResponse())
    }

internal fun codeCallback(data: MutableLiveData<CodeConfirmResponse?>) =
    object : ConfirmationDataSource.ConfirmAndPlayCallback {
        override fun onLoadData(baseResponseCode: CodeConfirmResponse?) = data.postValue(baseResponseCode)
        override fun onFail(t: Throwable?) = data.postValue(CodeConfirmResponse().apply { message = "Bir hata oluştu" })
    }
