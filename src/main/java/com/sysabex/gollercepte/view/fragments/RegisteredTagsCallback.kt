package com.sysabex.gollercepte.view.fragments

import com.weltato.sysabexGollerCepte.fragment.PushNotificationManager
import com.weltato.sysabexGollerCepte.network.services.obsalio.ObsalioPushTagResponse

/**
 * Hands the fetched tags to the settings screen, which then loads what they name. A failed fetch
 * is asked again while retryLimit allows; nothing happens once the screen's view is gone.
 */
class RegisteredTagsCallback(
    private val retryLimit: Int,
    private val fragment: NotificationSettingsFragment
) : PushNotificationManager.OnRemotePushTagsReceiveListener {

    override fun onSuccess(pushTagResponse: ObsalioPushTagResponse) {}

    override fun onSuccess(
        teams: HashMap<String, ArrayList<String>>,
        matches: HashMap<String, ArrayList<String>>,
        tvs: HashMap<String, ArrayList<String>>
    ) {
        fragment.dismissProgresses(fragment.obsalioSettingsRegisteredEventIDsProgressMerger)
        if (fragment.view == null) return
        fragment.teamTags = teams
        fragment.matchTags = matches
        fragment.tvTags = tvs
        fragment.fetchRegisteredTagDetails()
    }

    override fun onFailure(t: Throwable?) {
        fragment.dismissProgresses(fragment.obsalioSettingsRegisteredEventIDsProgressMerger)
        if (fragment.view != null && retryLimit > 1) fragment.getRegisteredTags(retryLimit - 1)
    }
}
