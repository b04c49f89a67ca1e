package com.sysabex.gollercepte.viewmodel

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
        _isLoading.postValue(true)
    }

    fun removeLoadingTask(task: String) = synchronized(loadingTasks) {
        loadingTasks.remove(task)
        _isLoading.postValue(loadingTasks.isNotEmpty())
    }
}
