package com.sysabex.gollercepte.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.sysabex.gollercepte.data.ConfirmationDataSource
import com.weltato.sysabexGollerCepte.network.services.entertainment.CodeConfirmRequest
import com.weltato.sysabexGollerCepte.network.services.entertainment.CodeConfirmResponse
import com.weltato.sysabexGollerCepte.network.services.entertainment.ConfirmationResponse
import com.weltato.sysabexGollerCepte.network.services.entertainment.ExtraClaimsConfirmationRequest

/**
 * Buying an extra-rights package: asks the server to send the SMS code, then pays with the code.
 * Failures are posted as in PlayGoalConfirmationViewModel.
 */
class ExtraClaimConfirmationViewModel(private val repo: ConfirmationDataSource) : ViewModel() {

    val confirmationData = MutableLiveData<ConfirmationResponse?>()
    val confirmAndPay = MutableLiveData<CodeConfirmResponse?>()

    fun getConfirmationData(request: ExtraClaimsConfirmationRequest) =
        repo.getConfirmation(request, confirmationCallback(confirmationData))

    fun confirmAndPay(request: CodeConfirmRequest) = repo.confirmAndPay(request, codeCallback(confirmAndPay))
}
