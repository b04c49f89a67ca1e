/*
 * Packages screen built on FragmentContainerActivity. On creation it logs the event "Paketler" and
 * copies the optional "from" extra into a public field. The companion exposes request codes and
 * subscription type names for use outside this class.
 */
package com.sysabex.gollercepte.view.activities

import android.os.Bundle
import android.view.MenuItem

import com.sysabex.gollercepte1903.R

class PremiumPackagesActivity : FragmentContainerActivity() {
    var from: String? = null

    companion object {
        const val REQUEST_CODE_FOR_PACKAGES: Int = 13
        const val REQUEST_CODE_FOR_SUBSCRIBE: Int = 69
        const val SUBSCRIPTION_TYPE_SYSABEX: String = "SOM"
        const val SUBSCRIPTION_TYPE_GOOGLE: String = "GOOGLE"
    }

    override val myTitle: String?
        get() = resources.getString(com.sysabex.resourcemodule.R.string.title_premium_packages)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logEvent("Paketler")
        // With no extras, from stays null.
        intent.extras?.run {
            from = this.getString("from")
        }
    }

    /**
     * Returns true for every item, so all menu selections count as handled, but only the home item
     * goes back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

    override val layoutId: Int
        get() = R.layout.activity_premium_packages
}
