/*
 * Builds styled text piece by piece, where each append's spans cover only its own text.
 */
package com.sysabex.utils.spannable

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned

/** Joins pieces of text, each with its own spans. */
class SpannableStringCreator {
    private val builder = SpannableStringBuilder()

    fun append(text: CharSequence, spans: Iterable<Any>? = null): SpannableStringCreator {
        val start = builder.length
        builder.append(text)
        // Exclusive-exclusive keeps the spans from spreading onto text appended later.
        spans?.forEach { builder.setSpan(it, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        return this
    }

    /**
     * Returns a copy, so later appends don't change it.
     */
    fun toSpannableString() = SpannableString(builder)
}
