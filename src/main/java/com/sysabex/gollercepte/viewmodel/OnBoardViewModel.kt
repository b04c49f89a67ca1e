/*
 * Fetches onboarding data from OnBoardingRepo and exposes the response as LiveData for a screen to
 * observe.
 */
package com.sysabex.gollercepte.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.sysabex.gollercepte.data.onboarding.OnBoardingRepo
import com.sysabex.gollercepte.data.onboarding.OnBoardingResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class OnBoardViewModel(val repo: OnBoardingRepo) : ViewModel() {
    var onBoardLiveData = MutableLiveData<OnBoardingResponse>()
    fun getOnBoard() {
        GlobalScope.launch(Dispatchers.Main) {
            // postValue lets the callback deliver its response on any thread.
            repo.fetchOnBoardingData { response ->
                onBoardLiveData.postValue(response)
            }

        }
    }

}
