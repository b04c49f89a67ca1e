package com.sysabex.gollercepte.viewmodel

import com.sysabex.gollercepte.data.BaseDataCallback
import com.weltato.sysabexGollerCepte.network.services.video.VideoAll

/** Posts every video category to the view model's list; a failure is only logged, by the default. */
class AllVideosCallback(private val viewModel: VideoViewModel) : BaseDataCallback<List<VideoAll>> {
    override fun onDataLoad(data: List<VideoAll>) {
        viewModel.videoListLiveData.postValue(data)
    }
}
