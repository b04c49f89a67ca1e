package com.sysabex.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp

/**
 * A TextView whose compound drawables (left, top, right, bottom) are images loaded from URLs
 * through the app's Picasso.
 */
class PicassoTargetableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyle) {

    private val drawables = arrayOfNulls<Drawable>(4)

    // Picasso keeps its targets weakly, so the view holds one for each side.
    private val targets = Array(4) { side ->
        object : Target {
            override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) = show(side, BitmapDrawable(resources, bitmap))
            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) = show(side, errorDrawable)
            override fun onPrepareLoad(placeHolderDrawable: Drawable?) = show(side, placeHolderDrawable)
        }
    }

    /** A null or empty URL leaves that side without an image. */
    fun load(left: String?, top: String?, right: String?, bottom: String?) {
        val picasso = GollerCepteBaseApp.getInstance().picasso
        listOf(left, top, right, bottom).forEachIndexed { side, url ->
            picasso.cancelRequest(targets[side])
            drawables[side] = null
            if (!url.isNullOrEmpty()) picasso.load(url).into(targets[side])
        }
        show(0, drawables[0])
    }

    private fun show(side: Int, drawable: Drawable?) {
        drawables[side] = drawable
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3])
    }
}
