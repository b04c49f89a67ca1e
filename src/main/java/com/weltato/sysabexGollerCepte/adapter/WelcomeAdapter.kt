/*
 * Serves onboarding pages to a ViewPager from a mutable list of Item. Each page is inflated fresh,
 * given the item's description and title, and given an image that depends on the runtime type of
 * imageUrl: a String is loaded through Glide and an Int is used as a drawable resource. The page's
 * own view serves as the pager's key object, which isViewFromObject compares against. refresh
 * replaces the list contents in place.
 */
package com.weltato.sysabexGollerCepte.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.weltato.sysabexGollerCepte.R
import com.sysabex.gollercepte.data.onboarding.Item
import com.sysabex.utils.loadWithGlide

class WelcomeAdapter(context: Context, val images: MutableList<Item> = mutableListOf<Item>()) : PagerAdapter() {

    var inflater: LayoutInflater

    init {
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the inflated view itself, so a page matches only its own view.
        return view == `object`
    }

    override fun getCount(): Int {
        return this.images.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = images[position]
        val view: View = inflater.inflate(R.layout.nd_welcome_item, container, false)
        val titleText = view.findViewById<TextView>(R.id.w_desc)
        val descText = view.findViewById<TextView>(R.id.w_title)
        val imageView = view.findViewById<ImageView>(R.id.w_img)
        titleText.text = item.description
        descText.text = item.title

        // An imageUrl of any other type, including null, leaves the layout's default image.
        when (val thumb = item.imageUrl) {
            is String -> imageView.loadWithGlide(thumb)
            is Int -> imageView.setImageResource(thumb)
        }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The cast requires the root of nd_welcome_item to be a LinearLayout.
        container.removeView(`object` as LinearLayout)
    }

    /**
     * images is the same list object passed to the constructor, so clearing and refilling it also
     * changes the caller's list.
     */
    fun refresh(list: List<Item>) {
        this.images.clear()
        this.images.addAll(list)
        notifyDataSetChanged()
    }

}
