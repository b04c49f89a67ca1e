/*
 * Shared base for fragments that logs a screen-view event when the fragment becomes visible,
 * mapping each known fragment type to a screen path, and that keeps the match push tags fetched
 * from the remote push service. setUserVisibleHint triggers chooseEvent, which retries every 300
 * ms until the fragment has an activity, then builds the event name, sometimes prefixed with the
 * comesFrom intent extra. fetchRegisteredPushTagsOnRemote fills registeredMatchTags, calls the
 * onPushSuccess hook and clears progress entries keyed by fetchRegisteredPushTagsOnRemoteMerger.
 * Attach and detach are reported to a host implementing FragmentCommunicator.
 */
package com.weltato.sysabexGollerCepte.component

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.weltato.sysabexGollerCepte.fragment.LiveScoreFragment
import com.weltato.sysabexGollerCepte.fragment.MatchStaffFragment
import com.weltato.sysabexGollerCepte.fragment.New_NewDesignNews
import com.weltato.sysabexGollerCepte.fragment.PanoramaFragment
import com.weltato.sysabexGollerCepte.fragment.PushNotificationManager
import com.weltato.sysabexGollerCepte.interfaces.FragmentCommunicator
import com.weltato.sysabexGollerCepte.network.services.obsalio.ObsalioPushTagResponse
import com.weltato.sysabexGollerCepte.utils.GCGlobalsBase
import com.weltato.sysabexGollerCepte.utils.GeneralLoadingProgress
import com.weltato.sysabexGollerCepte.utils.PrefsEncrypted
import com.weltato.sysabexGollerCepte.utils.Validate
import com.sysabex.gollercepte.view.activities.AllNewsActivity
import com.sysabex.gollercepte.view.fragments.AllVideosFragment
import com.sysabex.gollercepte.view.fragments.CommentaryFragment
import com.sysabex.gollercepte.view.fragments.FixtureFragment
import com.sysabex.gollercepte.view.fragments.FunFragment
import com.sysabex.gollercepte.view.fragments.MatchAnalysisFragment
import com.sysabex.gollercepte.view.fragments.MatchEventsFragment
import com.sysabex.gollercepte.view.fragments.ProfileFragment
import com.sysabex.gollercepte.view.fragments.RecentNewsFragment
import com.sysabex.gollercepte.view.fragments.Settings
import com.sysabex.gollercepte.view.fragments.SettingsFragment
import com.sysabex.gollercepte.view.fragments.StandingFragment
import com.sysabex.gollercepte.view.fragments.TodayOnTvFragment
import com.sysabex.gollercepte.view.widgets.BaseView
import com.sysabex.utils.dismissProgresses
import com.sysabex.utils.sendScreenViewEvent

/**
 * Base class for all fragments
 */
abstract class BaseFragment : Fragment(), BaseView {

    private var mHandler: Handler? = null
    /**
     * Counts attempts made while no activity is attached; reset to 0 once one is found.
     */
    private var tryCount = 0
    private val simpleName: String
        get() = this.javaClass.simpleName

    /**
     * Ad unit names exposed to subclasses; nothing in this class reads them.
     */
    val adEntityMatchDetail = "Gollercepte-Macdetay-360x150"
    val adEntityNews = "Gollercepte-Haberalani-117x96"
    val adEntityFixture = "Gollercepte-Fikstur-303x140"
    private var communicator: FragmentCommunicator? = null
    /**
     * Match push tags from the last successful fetch, keyed by string to tag lists; starts as an
     * empty map.
     */
    var registeredMatchTags: HashMap<String, ArrayList<String>>? = HashMap()
    /**
     * Task id used when removing progress entries for the push tag fetch.
     */
    val fetchRegisteredPushTagsOnRemoteMerger = "fetchRegisteredPushTagsOnRemoteProgressMerger"

    private fun chooseEvent() {

        // Gives up after six attempts without an activity: tryCount goes 1 to 6, and the seventh
        // posted call sees 6 > 5 and returns, so about 1.5 s of waiting in total.
        if (tryCount > 5) {
            return
        }

        tryCount++

        val activity = activity
        if (activity != null) {

            // Retries are only counted while waiting for the activity to be attached
            tryCount = 0

            // Read once and reused by the branches that prefix the path, so a comesFrom value P
            // yields an event such as "P/Maç Detay/Özet".
            val comesfrom = getComesFrom(activity)

            // Types are tested in order and the first match wins, so a subclass of a listed
            // fragment logs under the earliest type it matches; unlisted fragments log nothing.
            when (this@BaseFragment) {
                is AllVideosFragment -> if (activity is AllNewsActivity) logEvent("Güncel/Tüm Haberler/Videolar", activity)
                is New_NewDesignNews -> logEvent("Güncel/Tüm Haberler/Haberler", activity)
                is RecentNewsFragment -> logEvent("Güncel", activity)
                is TodayOnTvFragment -> when {
                    // Other hosts log only when a comesFrom extra exists.
                    activity is AllNewsActivity -> logEvent("Güncel/Tüm Haberler/TV'de Bugün", activity)
                    comesfrom != null -> logEvent("$comesfrom/TV'de Bugün", activity)
                }
                is LiveScoreFragment -> logEvent("Canlı Skor", activity)
                is FixtureFragment -> logEvent("Fikstür Puan/Fikstür", activity)
                is StandingFragment -> logEvent("Fikstür Puan/Puan Durumu", activity)
                is PanoramaFragment -> logEvent("Fikstür Puan/Panorama", activity)
                is FunFragment -> logEvent("Eğlence", activity)
                is ProfileFragment -> logEvent("Profil/Üyelik", activity)
                is SettingsFragment -> logEvent("Profil/Bildirim", activity)
                is Settings -> logEvent("Profil/Yardım", activity)
                is MatchEventsFragment -> if (comesfrom != null) logEvent("$comesfrom/Maç Detay/Özet", activity)
                is MatchAnalysisFragment -> if (comesfrom != null) logEvent("$comesfrom/Maç Detay/Analiz", activity)
                is CommentaryFragment -> if (comesfrom != null) logEvent("$comesfrom/Maç Detay/Anlatım", activity)
                is MatchStaffFragment -> if (comesfrom != null) logEvent("$comesfrom/Maç Detay/Kadro", activity)
            }
        } else {
            // Reposts itself on the current thread's looper; tryCount carries across these posts,
            // which is what bounds the retries.
            Handler().postDelayed({ chooseEvent() }, 300)
        }
    }

    /**
     * Returns null when the activity, its intent or the extras are missing, or when the extras
     * hold no "comesFrom" string.
     */
    private fun getComesFrom(fragmentActivity: FragmentActivity?): String? {
        if (fragmentActivity != null) {
            val intent = fragmentActivity.intent
            if (intent != null) {
                val extras = intent.extras
                if (extras != null) {
                    return extras.getString("comesFrom")
                }
            }
        }
        return null
    }

    /**
     * Creates one Handler on first access and returns that same instance afterwards.
     */
    val handler: Handler
        get() {
            if (mHandler == null) {
                mHandler = Handler()
            }
            return mHandler!!
        }

    fun dismissProgress() {
        GeneralLoadingProgress.getInstance().dismissProgress()
    }

    open fun onFailCreate(isOK: Boolean) {

    }

    override fun showSuccessDialog(msg: String, eventListener: (() -> Unit)?) {
        super.showSuccessDialog(msg, eventListener)
    }

    override fun showErrorMessage(msg: String?) {
        super.showErrorMessage(msg)
    }

    override fun softKeyboardShowed(view: View?, isShowed: Boolean) {
        super.softKeyboardShowed(view, isShowed)
    }

    open fun onPushSuccess() {

    }

    open fun fetchRegisteredPushTagsOnRemote() {
        // Every callback removes the fetchRegisteredPushTagsOnRemoteMerger entry; failure also
        // removes the "mainProgressMerger" entry.
        PushNotificationManager.fetchAndSaveObsalioPushTags(activity, object : PushNotificationManager.OnRemotePushTagsReceiveListener {
            // This response-only success path leaves registeredMatchTags unchanged and does not
            // call onPushSuccess.
            override fun onSuccess(pushTagResponse: ObsalioPushTagResponse) {
                dismissProgresses(fetchRegisteredPushTagsOnRemoteMerger)
            }

            override fun onFailure(t: Throwable?) {
                dismissProgresses(fetchRegisteredPushTagsOnRemoteMerger)
                dismissProgresses("mainProgressMerger")
            }

            // Only the matches map is kept; teams and tvs are not stored here.
            override fun onSuccess(teams: HashMap<String, ArrayList<String>>, matches: HashMap<String, ArrayList<String>>, tvs: HashMap<String, ArrayList<String>>) {
                // When Validate.isNullOrEmpty reports false, the existing map is cleared and
                // refilled in place, keeping the same object; otherwise the field takes the
                // matches map itself.
                if (!Validate.isNullOrEmpty(registeredMatchTags)) {
                    registeredMatchTags?.clear()
                    registeredMatchTags?.putAll(matches)
                } else {
                    registeredMatchTags = matches
                }
                // Runs before the progress entry is dismissed, so subclasses already see the
                // updated registeredMatchTags.
                onPushSuccess()
                dismissProgresses(fetchRegisteredPushTagsOnRemoteMerger)
            }
        })

    }

    fun isActivityAlive(): Boolean {
        // True only when attached to an activity that is not finishing.
        return !(activity == null) && !(activity?.isFinishing ?: false)
    }

    fun onNotificationCancel() {
        // Shows the spinner, then after 600 ms starts the fetch and dismisses the spinner right
        // away, without waiting for the fetch callbacks.
        showProgress()
        android.os.Handler().postDelayed({
            fetchRegisteredPushTagsOnRemote()
            dismissProgress()
        }, 600)
    }

    @Synchronized
    fun showProgress() {
        // Passes the host activity, which is null while the fragment is not attached.
        GeneralLoadingProgress.getInstance().showProgress(activity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GCGlobalsBase.from = javaClass.simpleName
        // Every fragment creation marks the app as not being on the main page.
        PrefsEncrypted.putBoolean("isMainPage", false)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Only a change to visible logs, and the event is sent again each time the hint turns
        // true.
        if (isVisibleToUser)
            chooseEvent()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host is kept only when it implements FragmentCommunicator, and onDetach reports
        // detaching to that same host before super runs.
        if (context is FragmentCommunicator) {
            communicator = context
            communicator!!.fragmentAttached(this)
        }
    }

    override fun onDetach() {
        if (communicator != null)
            communicator!!.fragmentDetached(this)
        super.onDetach()
    }

    fun logEvent(eventName: String?, fragmentActivity: FragmentActivity?) {
        // A null name or activity skips the event without error.
        if (eventName != null && fragmentActivity != null) {
            fragmentActivity.sendScreenViewEvent(eventName)
        }
    }

    fun logEvent(eventName: String?) {
        // Uses the current host activity, so nothing is logged while detached.
        logEvent(eventName, activity)
    }
}
