package com.sysabex.gollercepte.view.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import com.weltato.sysabexGollerCepte.component.TtsActivity
import com.sysabex.gollercepte.view.fragments.VideoListFragment
import com.sysabex.gollercepte1903.R

/**
 * One video category on a screen of its own, for category lists shown where no navigation graph
 * leads to the list. The intent's extras are the list's arguments.
 */
class VideoListActivity : TtsActivity() {

    companion object {
        fun createInstance(context: Context, bundle: Bundle): Intent =
            Intent(context, VideoListActivity::class.java).putExtras(bundle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_list)
        findViewById<ImageView>(R.id.back_icon).setOnClickListener { onBackPressed() }
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, VideoListFragment().apply { arguments = intent.extras })
                .commit()
        }
    }
}
