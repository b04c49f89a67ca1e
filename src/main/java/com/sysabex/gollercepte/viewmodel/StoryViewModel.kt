package com.sysabex.gollercepte.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysabex.gollercepte.data.VideoRepository
import com.weltato.sysabexGollerCepte.network.services.video.MatchVideo

import kotlinx.coroutines.launch

import retrofit2.Response

/** Posts the raw play-url reply of a story video (403 when not in the user's packages), or null. */
class StoryViewModel(private val repo: VideoRepository) : ViewModel() {

    val storyDetailLiveData = MutableLiveData<Response<MatchVideo>?>()

    fun getStoryDetail(videoId: String) {
        viewModelScope.launch {
            storyDetailLiveData.value = repo.getStoryDetail(videoId)
        }
    }
}
