package com.sysabex.audioplayermedia.android_uamp_helpers.exts

import android.net.Uri

/** The string as a Uri; null gives Uri.EMPTY. */
fun String?.toUri(): Uri = this?.let { Uri.parse(it) } ?: Uri.EMPTY
