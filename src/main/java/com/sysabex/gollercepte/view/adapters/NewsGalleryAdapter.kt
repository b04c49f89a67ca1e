/*
 * Supplies one ViewPager page per string in galleryItems, inflating the layout whose id is itemId
 * and loading that string as an image with loadWithGlide. The view instantiateItem adds to the
 * container is also the page key it returns, so isViewFromObject matches by identity and
 * destroyItem removes it. Tapping any page's image calls galleryListener when one was given.
 */
package com.sysabex.gollercepte.view.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.sysabex.gollercepte1903.R
import com.sysabex.utils.loadWithGlide

class NewsGalleryAdapter(
        context: Context,
        private val itemId: Int,
        private var galleryItems: List<String>,
        private val galleryListener: (() -> Unit)? = null
) : PagerAdapter() {

    internal var inflater: LayoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return galleryItems.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Not attached here because addView attaches it below.
        val itemView = inflater.inflate(itemId, container, false)
        val title = itemView.findViewById<TextView>(R.id.gallery_desc)
        val image = itemView.findViewById<ImageView>(R.id.gallery_image)

        image.setOnClickListener { galleryListener?.invoke() }

        val galleryItem = galleryItems[position]

        image.loadWithGlide(galleryItem);

       container.addView(itemView)
       return itemView
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }
}
