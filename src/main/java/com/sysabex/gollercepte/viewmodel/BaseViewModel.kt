package com.sysabex.gollercepte.viewmodel

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Tracks the named requests in flight; isLoading is true while at least one is pending. Tasks may
 * be added and removed from any thread.
 */
open class BaseViewModel : ViewModel() {

    private val loadingTasks = HashSet<String>()
    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean>
        get() = _isLoading

    fun addLoadingTask(task: String) = synchronized(loadingTasks) {
        loadingTasks.add(task)
        post(true)
    }

    fun removeLoadingTask(task: String) = synchronized(loadingTasks) {
        loadingTasks.remove(task)
        post(loadingTasks.isNotEmpty())
    }

    /**
     * Each change reaches the main thread after the values posted before it; postValue would fold it
     * into a post still pending, ahead of them (the feed then drew its rows before its data).
     */
    private fun post(loading: Boolean) {
        Handler(Looper.getMainLooper()).post { _isLoading.value = loading }
    }
}
