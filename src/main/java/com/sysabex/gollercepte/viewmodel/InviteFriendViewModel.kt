/*
 * Runs two independent fetches, each wrapped in its own loading task, so isLoading stays true
 * until both have answered. Results go into private MutableLiveData exposed read-only. Both
 * fetches share one error LiveData, so a later failure replaces an earlier message. Every callback
 * uses postValue, so answers may arrive on any thread.
 */
package com.sysabex.gollercepte.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.sysabex.gollercepte.data.BaseDataCallback
import com.sysabex.gollercepte.data.invitefriend.InviteFriendDataSource
import com.sysabex.gollercepte.exception.BaseException
import com.weltato.sysabexGollerCepte.network.services.authentication.BaseResponse
import com.weltato.sysabexGollerCepte.network.services.entertainment.InviteFriendInfo
import com.weltato.sysabexGollerCepte.network.services.entertainment.StoreDownloadChartResponse

/**
 * Texts of the invite card and screen, and the team apps' download counts. A failed fetch posts the
 * server's message (or a general one) to the error message; an answer without data posts nothing.
 */
class InviteFriendViewModel(private val repo: InviteFriendDataSource) : BaseViewModel() {

    /**
     * Stays unset until an answer with data arrives, so observers see nothing before that.
     */
    private val _inviteFriendInfo = MutableLiveData<InviteFriendInfo>()
    val inviteFriendInfo: LiveData<InviteFriendInfo>
        get() = _inviteFriendInfo

    private val storeDownloadData = MutableLiveData<ArrayList<StoreDownloadChartResponse>>()
    private val errorMessage = MutableLiveData<String>()

    fun getStoreDownloadData(): LiveData<ArrayList<StoreDownloadChartResponse>> = storeDownloadData

    fun getErrorMessage(): LiveData<String> = errorMessage

    fun fetchInviteFriendInfo() {
        // The task name is the same on every call. Two overlapping calls share one set entry, and
        // the first answer clears loading while the other is still pending.
        addLoadingTask(INFO_TASK)
        repo.fetchInviteFriendInfo(object : InviteFriendDataSource.InviteFriendInfoCallback {
            override fun onSuccess(response: BaseResponse<InviteFriendInfo>?) {
                removeLoadingTask(INFO_TASK)
                response?.data?.let { _inviteFriendInfo.postValue(it) }
            }

            // A throwable that is not a RuntimeException, or one with a null message, gives
            // GENERAL_ERROR.
            override fun onFail(t: Throwable?) {
                removeLoadingTask(INFO_TASK)
                // Only a server error code comes as a RuntimeException with a text for the user.
                errorMessage.postValue((t as? RuntimeException)?.message ?: GENERAL_ERROR)
            }
        })
    }

    fun fetchStoreDownloadData() {
        addLoadingTask(DOWNLOADS_TASK)
        repo.fetchStoreDownloadData(object : BaseDataCallback<ArrayList<StoreDownloadChartResponse>> {
            override fun onDataLoad(data: ArrayList<StoreDownloadChartResponse>) {
                removeLoadingTask(DOWNLOADS_TASK)
                storeDownloadData.postValue(data)
            }

            override fun onFail(throwable: BaseException?) {
                removeLoadingTask(DOWNLOADS_TASK)
                // Here the text comes from BaseException.messageText. A null exception or a null
                // text falls back to GENERAL_ERROR.
                errorMessage.postValue(throwable?.messageText ?: GENERAL_ERROR)
            }
        })
    }

    private companion object {
        const val INFO_TASK = "inviteFriendInfo"
        const val DOWNLOADS_TASK = "storeDownloadData"
        const val GENERAL_ERROR = "Bir hata oluştu"
    }
}
