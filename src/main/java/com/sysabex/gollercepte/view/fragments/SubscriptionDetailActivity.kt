/*
 * Reads an OrderDetailInfo from the launching intent and copies its title, price and detail into
 * three text views. layoutId and myTitle override the base activity's values.
 */
package com.sysabex.gollercepte.view.fragments

import android.os.Bundle
import android.widget.TextView

import com.sysabex.gollercepte.view.activities.FragmentContainerActivity
import com.sysabex.gollercepte1903.R
import com.weltato.sysabexGollerCepte.network.services.premium.SubscriptionInfoResponse

/** An owned subscription that can't be cancelled from the app: its order details. */
class SubscriptionDetailActivity : FragmentContainerActivity() {

    override val layoutId: Int = R.layout.activity_subscription_detail
    override val myTitle: String
        get() = "ÜYELİK DETAYI"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra, or one of another type, ends onCreate early. The texts then stay as the
        // layout has them.
        val info = intent.getSerializableExtra(ORDER_DETAIL_INFO) as? SubscriptionInfoResponse.OrderDetailInfo ?: return
        findViewById<TextView>(R.id.tvSubscriptionTitle).text = info.title
        findViewById<TextView>(R.id.tvSubscriptionPrice).text = info.price
        findViewById<TextView>(R.id.tvSubscriptionDetail).text = info.detail
    }

    companion object {
        /**
         * Callers must put the info under this key, and it has to be Serializable to be read back.
         */
        const val ORDER_DETAIL_INFO = "orderDetailInfo"
    }
}
