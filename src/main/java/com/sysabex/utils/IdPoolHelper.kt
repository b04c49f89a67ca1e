/*
 * Sets up the shared id pool with its server, keys and the current user, then runs one
 * produce-and-submit pass.
 */
package com.sysabex.utils

import android.content.Context
import com.sysabex.idpool.android.sdk.IdPool
import com.sysabex.idpool.android.sdk.core.producer.ProduceMethod
import com.sysabex.idpool.android.sdk.core.submitter.SubmitMethod
import com.weltato.sysabexGollerCepte.network.AuthenticationManager
import com.weltato.sysabexGollerCepte.utils.Constants

/** The app's use of the id pool: its server and keys, the logged-in user, then produce and submit. */
object IdPoolHelper {
    fun configureIdPool(context: Context) {
        // The application context is passed, so no screen's context reaches the pool.
        val pool = IdPool.get(context.applicationContext)
        pool.setLogLevel(IdPool.LOG_LEVEL_ERROR)
        pool.metadata().setUrl(Constants.onBackend("", "https://idpool.gollercepte.example"))
        pool.metadata().setProfileKey("gollercepte")
        pool.metadata().setPlatformKey("android")
        // Without a logged-in user name no reference is set here.
        AuthenticationManager.getInstance().session.userName?.let { pool.data().setUserReference(it) }
        // Switching both infos to on-demand production and submission happens before
        // produceAndSubmit, so that pass runs with these settings.
        for (info in listOf(pool.configure().androidId(), pool.configure().userReference()))
            info.setProduceMethod(ProduceMethod.ON_DEMAND).setSubmitMethod(SubmitMethod.ON_DEMAND)
        pool.produceAndSubmit()
    }
}
