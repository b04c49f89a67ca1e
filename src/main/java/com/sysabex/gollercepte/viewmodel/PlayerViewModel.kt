/*
 * Holds one player's data in LiveData for a screen. getPlayerData turns progress on and asks the
 * repository, handing its callback this view model. onClick opens an info dialog for a tapped stat
 * and logs an event. onSelectItem publishes the tournament entry at a chosen position. Both read
 * whatever playerLiveData holds: they fall back to empty text, or do nothing, while it is null.
 */
package com.sysabex.gollercepte.viewmodel

import android.os.Bundle
import android.view.View

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.weltato.sysabexGollerCepte.component.BaseActivity
import com.sysabex.gollercepte.data.player.PlayerData
import com.sysabex.gollercepte.data.player.PlayerInfoWithTournaments
import com.sysabex.gollercepte.data.player.PlayerRepo
import com.sysabex.gollercepte.view.fragments.PlayerInfoFragmentDialog
import com.sysabex.gollercepte1903.R
import com.sysabex.utils.FirebaseEventHelper
import com.sysabex.utils.checkLastClickTime
import com.sysabex.utils.sendEventWithExtraBundle

import kotlinx.coroutines.launch

class PlayerViewModel : ViewModel() {

    private var playerDataSource: PlayerRepo = PlayerRepo()
    var playerLiveData: MutableLiveData<PlayerData> = MutableLiveData()
    /**
     * Starts as true, so observers see a loading state before any request is made.
     */
    var progressStatus = MutableLiveData<Boolean>().apply { value = true }
    var errorLiveMessage = MutableLiveData<String>().apply { value = "00" }
    var tournamentsLiveData: MutableLiveData<PlayerInfoWithTournaments?> = MutableLiveData()

    fun getPlayerData(playerId: String) {
        viewModelScope.launch {
            // Progress is turned on again for every request, even after an earlier load.
            progressStatus.postValue(true)
            playerDataSource.getPlayerDataById(playerId, PlayerDataCallback(this@PlayerViewModel))
        }
    }

    fun onClick(v: View) {
        // The tap is ignored when checkLastClickTime(500) returns true.
        if (checkLastClickTime(500)) return
        var label: String? = null
        // Empty text is the fallback when no player is loaded or the chosen field is null, so the
        // dialog still opens.
        var value = ""
        // Null when the view's context is not a BaseActivity; the dialog still shows then, but no
        // event is sent.
        val activity = v.context as? BaseActivity
        when (v.id) {
            R.id.info_goal -> {
                label = "Gol"
                value = playerLiveData.value?.goalInfo ?: value
            }
            R.id.info_first_eleven -> {
                label = "İlk 11"
                value = playerLiveData.value?.firstElevenInfo ?: value
            }
            R.id.info_time -> {
                label = "Oyun Süresi"
                value = playerLiveData.value?.matchTimeInfo ?: value
            }
        }
        PlayerInfoFragmentDialog.showNewInstance(v.context, value)
        // The label is stored on the shared PLAYER_INFO event type before the event is sent, so
        // the event carries the name of the stat that was tapped.
        FirebaseEventHelper.EventType.PLAYER_INFO.label = label!!
        activity?.let {
            val bundle = Bundle()
            // For example, name X and id 7 give "X | 7"; with no player loaded, both parts print
            // as null.
            bundle.putString("playerName", "${playerLiveData.value?.playerName} | ${playerLiveData.value?.playerId}")
            it.sendEventWithExtraBundle(FirebaseEventHelper.EventType.PLAYER_INFO, bundle)
        }
    }

    fun onSelectItem(pos: Int) {
        // A null player or tournament list leaves tournamentsLiveData unchanged.
        val list = playerLiveData.value?.playerInfoWithTournaments?.get(pos)
        list?.let { tournamentsLiveData.postValue(it) }
    }
}
