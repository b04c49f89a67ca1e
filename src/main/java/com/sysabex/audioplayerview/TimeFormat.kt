package com.sysabex.audioplayerview

/** A position or duration in ms as minutes and seconds, e.g. 125_400 gives "02:05". */
fun timestampToFormat(ms: Long): String = String.format("%02d:%02d", ms / 60_000, ms / 1000 % 60)
