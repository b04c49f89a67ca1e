/*
 * Declares a fragment-hosting screen for a press article by giving FragmentContainerActivity its
 * layout and fixed title.
 */
package com.sysabex.gollercepte.view.activities

import android.content.Context
import android.content.Intent
import com.sysabex.gollercepte1903.R

class YaaniNewsDetailActivity : FragmentContainerActivity() {

    override val layoutId: Int get() {
        return R.layout.activity_rss_news_detail
    }

    override val myTitle: String get() {
        return "BASINDAN"
    }

    companion object {
        const val ARG_TITLE = "title"

        @JvmStatic
        fun newIntent(
            context: Context,
            url: String,
            title: String,
            source: String? = null
        ): Intent {
            // The extras go under "urlRss", "sourceRss" and ARG_TITLE. A null source is still put,
            // so whatever reads "sourceRss" must handle a null value.
            val intent = Intent(context, YaaniNewsDetailActivity::class.java)
            intent.putExtra("urlRss", url)
            intent.putExtra("sourceRss", source)
            intent.putExtra(ARG_TITLE, title)
            return intent
        }
    }
}
