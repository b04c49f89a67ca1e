package com.weltato.sysabexGollerCepte.component

import android.os.Handler

/**
 * A fragment its host can ask to load its content again (onRefreshFragment), with a handler for
 * its delayed work.
 */
abstract class RefreshableFragment : BaseFragment() {

    /** BaseFragment's handler, made on first use on the main thread. */
    protected val mHandler: Handler
        get() = handler

    abstract fun onRefreshFragment()
}
