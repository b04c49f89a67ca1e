package com.weltato.sysabexGollerCepte.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

private val TR = Locale("tr", "TR")

/**
 * Rewrites a date from one pattern to another, with Turkish month names:
 * "2024-03-05".reformatDateString("yyyy-MM-dd", "dd MMM.") gives "05 Mar.". Text that does not
 * parse is returned unchanged.
 */
fun String.reformatDateString(from: String, to: String): String = try {
    SimpleDateFormat(to, TR).format(SimpleDateFormat(from, TR).parse(this)!!)
} catch (e: ParseException) {
    this
}

/** The same as a plain function; null gives "". */
@JvmName("reformatDate")
fun reformatDateString(date: String?, from: String, to: String) = date?.reformatDateString(from, to) ?: ""
