/*
 * Each inbox call goes through request, which launches a coroutine in viewModelScope and runs its
 * block while holding one Mutex, optionally inside a named loading task. callback turns a lambda
 * into a BaseDataCallback that keeps the interface's default failure handling.
 * getRegisteredMatches skips the mutex and asks PushNotificationManager directly.
 */
package com.sysabex.gollercepte.viewmodel

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.obsalio.ObsalioPushObject
import com.sysabex.gollercepte.data.BaseDataCallback
import com.sysabex.gollercepte.data.PushDataSource
import com.sysabex.gollercepte.data.PushRepository
import com.weltato.sysabexGollerCepte.fragment.PushNotificationManager
import com.weltato.sysabexGollerCepte.network.api.ServiceGenerator
import com.weltato.sysabexGollerCepte.network.services.obsalio.ObsalioPushTagResponse
import com.weltato.sysabexGollerCepte.network.services.obsalio.ObsalioService

import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The push inbox (list, unread count, status changes) and the matches the user gets pushes for.
 * Inbox requests run one after another, so a list asked for after a status change shows it.
 */
class PushViewModel(
    private val pushRepo: PushDataSource = PushRepository(ServiceGenerator.createService(ObsalioService::class.java))
) : BaseViewModel() {

    val inboxPushes = MutableLiveData<List<ObsalioPushObject>>()
    val inboxCount = MutableLiveData<Int>()
    /** Match id to its registered event codes; empty when the tags could not be fetched. */
    val registeredMatches = MutableLiveData<HashMap<String, ArrayList<String>>>()
    /**
     * Held for each request's whole block, so no two blocks run at once.
     */
    private val requests = Mutex()

    /** Newest first. Only the first load (refresh false) counts as loading. */
    fun getInboxPushes(refresh: Boolean) = request(if (refresh) null else "inboxPushes") {
        // This assigns value rather than calling postValue, so the callback must be invoked on the
        // main thread, or LiveData throws.
        pushRepo.getInboxPushes(callback { inboxPushes.value = it.sortedWith(PushIdDescendingComparator()) })
    }

    fun fetchInboxCount(status: PushDataSource.PushStatus) = request(null) {
        pushRepo.getInboxCount(status, callback { inboxCount.value = it })
    }

    fun updateInbox(push: ObsalioPushObject, status: PushDataSource.PushStatus) = updateInbox(listOf(push), status)

    /**
     * The empty callback ignores the answer. Fetch the count or the list again afterwards to see
     * the change.
     */
    fun updateInbox(pushes: List<ObsalioPushObject>, status: PushDataSource.PushStatus) = request(null) {
        pushRepo.updateInbox(pushes, status, callback { })
    }

    fun getRegisteredMatches(context: Context) {
        // Runs outside request, so it neither waits for the mutex nor counts as loading.
        PushNotificationManager.fetchAndSaveObsalioPushTags(context, object : PushNotificationManager.OnRemotePushTagsReceiveListener {
            override fun onSuccess(pushTagResponse: ObsalioPushTagResponse) {}

            override fun onSuccess(
                teams: HashMap<String, ArrayList<String>>,
                matches: HashMap<String, ArrayList<String>>,
                tvs: HashMap<String, ArrayList<String>>
            ) {
                registeredMatches.value = matches
            }

            override fun onFailure(t: Throwable) {
                // This also sets value directly, so the listener must be called on the main
                // thread.
                registeredMatches.value = HashMap()
            }
        })
    }

    private fun request(task: String?, block: suspend () -> Unit) {
        viewModelScope.launch {
            requests.withLock {
                task?.let { addLoadingTask(it) }
                block()
                task?.let { removeLoadingTask(it) }
            }
        }
    }

    /**
     * Only onDataLoad is overridden; failures take BaseDataCallback's default handling.
     */
    private fun <T> callback(onData: (T) -> Unit) = object : BaseDataCallback<T> {
        override fun onDataLoad(data: T) = onData(data)
    }
}
