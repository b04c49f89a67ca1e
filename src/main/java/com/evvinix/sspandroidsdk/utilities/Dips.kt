/*
 * Converts between density-independent pixels and physical pixels using a Context's display
 * metrics, and reports screen size in dips. Every method returns null when the context is null.
 * Integer results round by adding 0.5 and then truncating.
 */
package com.evvinix.sspandroidsdk.utilities

import android.content.Context
import android.util.TypedValue

object Dips {
    /**
     * Example: 10 dips at density 2.625 gives 26.25 px; adding 0.5 gives 26.75, which truncates to
     * 26.
     */
    @JvmStatic
    fun asIntPixels(dips: Float, context: Context?): Int? {
        return if (context == null) {
            null
        } else {
            (asFloatPixels(dips, context)!! + 0.5f).toInt()
        }
    }

    private fun getDensity(context: Context?): Float? {
        return context?.resources?.displayMetrics?.density
    }

    /**
     * Goes through TypedValue.applyDimension, while dipsToFloatPixels multiplies by density
     * directly; for dip units both give dips × density.
     */
    fun asFloatPixels(dips: Float, context: Context?): Float? {
        val displayMetrics = context?.resources?.displayMetrics ?: return null
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, displayMetrics)
    }

    fun dipsToFloatPixels(dips: Float, context: Context?): Float? {
        return if (context == null) {
            null
        } else {
            val density = getDensity(context)
            dips * density!!
        }
    }

    fun dipsToIntPixels(dips: Int, context: Context?): Int? = dipsToIntPixels(dips.toFloat(), context)

    fun dipsToIntPixels(dips: Float, context: Context?): Int? {
        return if (context == null) {
            null
        } else {
            return (dipsToFloatPixels(dips, context)!! + 0.5f).toInt()
        }
    }

    fun pixelsToFloatDips(pixels: Float, context: Context?): Float? {
        return if (context == null) {
            null
        } else {
            val density = getDensity(context)
            pixels / density!!
        }
    }

    /**
     * Example: 1080 px at density 2.625 is about 411.43 dips; adding 0.5 gives 411.93, which
     * truncates to 411.
     */
    fun pixelsToIntDips(pixels: Float, context: Context?): Int? {
        return if (context == null) {
            null
        } else {
            (pixelsToFloatDips(pixels, context)!! + 0.5f).toInt()
        }
    }

    fun screenHeightAsIntDips(context: Context?): Int? {
        return if (context == null) {
            null
        } else {
            val displayMetrics = context.resources!!
                .displayMetrics
            // Pixel height is converted back to dips, e.g. 2340 px at density 2.75 is 850.9 dips,
            // which rounds to 851.
            pixelsToIntDips(displayMetrics.heightPixels.toFloat(), context)
        }
    }

    fun screenWidthAsIntDips(context: Context?): Int? {
        return if (context == null) {
            null
        } else {
            val displayMetrics = context.resources.displayMetrics
            pixelsToIntDips(displayMetrics.widthPixels.toFloat(), context)
        }
    }
}
