/*
 * Collects spans for one piece of text from font, color and click settings. Being Iterable, it can
 * be passed straight to SpannableStringCreator.append, which lays each span over the text it
 * appends.
 */
package com.sysabex.utils.spannable

import android.content.Context
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.MetricAffectingSpan
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.FontRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

/** The spans of one piece of text, built from resources. */
class ResSpans(private val context: Context) : Iterable<Any> {
    private val spans = ArrayList<Any>()

    override fun iterator() = spans.iterator()

    fun font(@FontRes font: Int) {
        // A font that can't be loaded adds no span.
        ResourcesCompat.getFont(context, font)?.let { spans.add(TypefaceSpan(it)) }
    }

    fun color(@ColorRes color: Int) {
        spans.add(ForegroundColorSpan(ContextCompat.getColor(context, color)))
    }

    /** Makes the text a link (the view needs a LinkMovementMethod), underlined or not. */
    fun click(underline: Boolean, onClick: () -> Unit) {
        spans.add(object : ClickableSpan() {
            override fun onClick(widget: View) = onClick()

            override fun updateDrawState(ds: TextPaint) {
                // Not calling super leaves the text color as it is instead of the link color; only
                // the underline is decided here.
                ds.isUnderlineText = underline
            }
        })
    }

    private class TypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {
        /**
         * Drawing and measuring set the same typeface, so the measured width matches the drawn
         * text.
         */
        override fun updateDrawState(paint: TextPaint) = updateMeasureState(paint)

        override fun updateMeasureState(paint: TextPaint) {
            paint.typeface = typeface
        }
    }
}
