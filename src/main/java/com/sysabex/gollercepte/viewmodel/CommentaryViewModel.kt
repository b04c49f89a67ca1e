package com.sysabex.gollercepte.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysabex.gollercepte.data.FixtureRepository
import com.weltato.sysabexGollerCepte.network.services.fixture.livecommentaryresponse.LiveCommentaryResponse

import kotlinx.coroutines.launch

/**
 * The live commentary of the match set by the host activity. Each getComments posts the lines,
 * newest first, or null when the request fails.
 */
class CommentaryViewModel(private val repo: FixtureRepository) : ViewModel() {

    private var matchId = ""

    val commentList = MutableLiveData<List<LiveCommentaryResponse>?>()

    fun setMatchId(matchId: String) {
        this.matchId = matchId
    }

    fun getComments() {
        viewModelScope.launch {
            commentList.value = repo.getLiveCommentary(matchId)?.body()
        }
    }
}
