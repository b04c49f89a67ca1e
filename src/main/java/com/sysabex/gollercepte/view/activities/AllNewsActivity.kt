/*
 * Opens a news screen whose navigation graph starts at a page index given by the caller.
 */
package com.sysabex.gollercepte.view.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.navigation.Navigation

import com.sysabex.gollercepte1903.R

import kotlin.jvm.JvmStatic

class AllNewsActivity : VideoActivity() {

    companion object {

        @JvmStatic
        fun newIntent(context: Context, startingPageIndex: Int): Intent {
            return Intent(context, AllNewsActivity::class.java).apply {
                putExtra("pageIndex", startingPageIndex)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_news)
        intent?.let { intent ->
            val startingPageIndex = intent.getIntExtra("pageIndex", 0)
            val bundle = Bundle()
            bundle.putInt("pageIndex", startingPageIndex)
            // The graph is set here rather than in the layout so that its start destination
            // receives the index as its arguments.
            Navigation.findNavController(this, R.id.all_news_nav).setGraph(R.navigation.all_news_nav, bundle)
        }
    }

    fun updateTitle(pageTitle: String) {
        // If the layout has no title view, the call does nothing.
        findViewById<TextView?>(R.id.tvVideoTitle)?.text = pageTitle
    }
}
