package com.sysabex.gollercepte.view

import com.weltato.sysabexGollerCepte.utils.GeneralLoadingProgress

/** Setup of the fun screens' tests, on top of AccountScreens: what the fun screens keep between tests. */
object FunScreens {
    /** As a fresh process: these settings, new view models, no spinner of an earlier screen, no recent click. */
    fun reset(vararg flags: String) {
        AccountScreens.reset(*flags)
        GeneralLoadingProgress::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        com.sysabex.utils.mLastClickTime = 0L
    }
}
