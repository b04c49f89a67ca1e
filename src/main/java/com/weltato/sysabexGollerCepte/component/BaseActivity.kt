/*
 * Provides shared behaviour for activities: creation records the concrete class name in
 * GCGlobalsBase.from, every setContentView is followed by the onFindViews hook, and resuming
 * requests audio focus for four media and game screens. Loading indicators go through two
 * channels: the GeneralLoadingProgress singleton for a single spinner, and APITaskManager for
 * progress entries keyed by a task id, which setShowProgresses adds and dismissProgresses removes.
 * Subclasses customise behaviour through the open hooks onFailCreate, onFindViews and
 * onMsisdnFound.
 */
package com.weltato.sysabexGollerCepte.component

import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.analytics.FirebaseAnalytics
import com.weltato.sysabexGollerCepte.service.task.APITaskManager
import com.weltato.sysabexGollerCepte.utils.GCGlobalsBase
import com.weltato.sysabexGollerCepte.utils.GeneralLoadingProgress
import com.weltato.sysabexGollerCepte.utils.Logger
import com.sysabex.audioplayermedia.android_uamp_helpers.AudioHelper
import com.sysabex.gollercepte.view.activities.GameActivity
import com.sysabex.gollercepte.view.activities.StoryDetailActivity
import com.sysabex.gollercepte.view.activities.VideoDetailActivity
import com.sysabex.gollercepte.view.activities.WebGameActivity
import com.sysabex.utils.sendScreenViewEvent

/**
 * Base class for all activites
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Starts null and is never assigned in this class.
     */
    var mFirebaseAnalytics: FirebaseAnalytics? = null

    private fun handleAudioFocus() {

        // Only these four screens request audio focus; other activities make no focus request on
        // resume.
        if (this@BaseActivity is WebGameActivity || this@BaseActivity is GameActivity
                || this@BaseActivity is VideoDetailActivity || this@BaseActivity is StoryDetailActivity) {

            // API 26 and later takes the overload with extra arguments, all passed as null here;
            // older releases use the deprecated two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioHelper.requestAudioFocus(this, null, null, null)
            } else {
                @Suppress("DEPRECATION")
                AudioHelper.requestAudioFocus(this, null)
            }
        }
    }

    open fun onFailCreate(isOK: Boolean) {}

    open fun onFindViews() {}

    open fun onMsisdnFound() {
        Logger.warn("${this@BaseActivity::class.java.simpleName} onMsisdnFound")
    }

    fun dismissProgress() {
        GeneralLoadingProgress.getInstance().dismissProgress()
    }

    /**
     * Locks on the activity instance, so concurrent showProgress calls on one activity run one at
     * a time.
     */
    @Synchronized
    open fun showProgress() {
        GeneralLoadingProgress.getInstance().showProgress(this)
    }

    open override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // BaseFragment.onCreate writes the same field, so it holds whichever activity or fragment
        // was created last.
        GCGlobalsBase.from = this@BaseActivity::class.java.simpleName

    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // Called after super so the inflated views already exist when subclasses look them up in
        // onFindViews.
        onFindViews()
    }

    override fun onResume() {
        super.onResume()
        handleAudioFocus()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onSaveInstanceState(savedState: Bundle) {
        super.onSaveInstanceState(savedState)
    }

    /**
     * The callback fires only when removeProgress returns 0, and that same count is returned to
     * the caller either way.
     */
    internal fun dismissProgresses(taskId: String, allProgressesDismissedCallback: (() -> Unit)? = null): Int {
        val size = APITaskManager.getInstance().removeProgress(taskId)
        if (size == 0 && allProgressesDismissedCallback != null) {
            allProgressesDismissedCallback.invoke()
        }
        return size
    }

    internal fun setShowProgresses(taskId: String) {
        // A finishing activity gets no progress entry.
        if (!isFinishing) {
            APITaskManager.getInstance().addProgress(this@BaseActivity, taskId)
        }
    }

    fun logEvent(eventName: String?) {
        // eventName must not be null; a null value throws from the !! check.
        this@BaseActivity.sendScreenViewEvent(eventName!!, null)
    }
}
