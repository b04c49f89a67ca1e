package com.sysabex.gollercepte.viewmodel

import com.sysabex.gollercepte.data.BaseDataCallback

import okhttp3.ResponseBody

import timber.log.Timber

/** The watch-time report needs no answer: success is only logged, a failure by the default. */
class VideoWatchDataCallback : BaseDataCallback<ResponseBody> {
    override fun onDataLoad(data: ResponseBody) {
        Timber.d("video watch data sent")
    }
}
