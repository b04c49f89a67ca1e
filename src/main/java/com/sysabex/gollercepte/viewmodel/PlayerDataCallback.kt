/*
 * Implements the player request callback by writing into three LiveData of PlayerViewModel, all
 * through postValue, so any thread may call it.
 */
package com.sysabex.gollercepte.viewmodel

import com.sysabex.gollercepte.data.BaseDataCallback
import com.sysabex.gollercepte.data.BaseResponseK
import com.sysabex.gollercepte.data.player.PlayerData
import com.sysabex.gollercepte.exception.BaseException

/** Hands a player card (or the failure text) to the PlayerViewModel and ends its progress. */
class PlayerDataCallback(private val model: PlayerViewModel) : BaseDataCallback<BaseResponseK<PlayerData>> {

    override fun onDataLoad(data: BaseResponseK<PlayerData>) {
        // An answer without data posts no card but still ends the progress.
        data.data?.let { model.playerLiveData.postValue(it) }
        model.progressStatus.postValue(false)
    }

    override fun onFail(throwable: BaseException?) {
        // The default onFail handling runs first, before the error text is posted.
        super.onFail(throwable)
        model.errorLiveMessage.postValue(throwable?.messageText ?: "Bir hata oluştu.")
        model.progressStatus.postValue(false)
    }
}
