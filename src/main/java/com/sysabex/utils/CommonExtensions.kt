package com.sysabex.utils

import android.view.View

fun String?.emptyIfNull() = this ?: ""

/** Collects views to act on together: `a and b and c`. */
infix fun <T : View> T.and(other: T) = mutableListOf(this, other)

infix fun <T : View> MutableList<T>.and(other: T) = apply { add(other) }

fun Iterable<*>.containsInstance(type: Class<*>) = any { type.isInstance(it) }

/** The text before the first delimiter (all of it when there is none). */
fun CharSequence.subSequenceBefore(delimiter: String): CharSequence =
    indexOf(delimiter).let { if (it < 0) this else subSequence(0, it) }

/** The text after the first delimiter (empty when there is none). */
fun CharSequence.subSequenceAfter(delimiter: String): CharSequence =
    indexOf(delimiter).let { if (it < 0) "" else subSequence(it + delimiter.length, length) }

/** Analytics parameter values are limited to 100 characters. */
fun String.toEventParameter() = take(100)
