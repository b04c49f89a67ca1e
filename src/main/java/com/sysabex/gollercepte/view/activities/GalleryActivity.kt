/*
 * Shows a list of image URLs as swipeable pages in a full-screen gallery.
 */
package com.sysabex.gollercepte.view.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.sysabex.gollercepte.view.adapters.NewsGalleryAdapter
import com.sysabex.gollercepte1903.R

import java.util.ArrayList

class GalleryActivity : AppCompatActivity() {

    companion object {
        const val KEY_IMAGES = "galleryImages"

        /**
         * A null list is stored as a null extra, and onCreate reads it as an empty list, so the
         * gallery shows no pages.
         */
        fun newIntent(context: Context, images: ArrayList<String>?): Intent {
            val intent = Intent(context, GalleryActivity::class.java)
            intent.putStringArrayListExtra(KEY_IMAGES, images)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)
        // Each page uses the news_gallery layout through NewsGalleryAdapter.
        findViewById<ViewPager>(R.id.vpGallery).adapter =
            NewsGalleryAdapter(this, R.layout.news_gallery, intent.getStringArrayListExtra(KEY_IMAGES) ?: arrayListOf())
    }
}
