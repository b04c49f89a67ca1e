package com.weltato.sysabexGollerCepte.utils

/**
 * Base URLs: under "<gollercepte.backend>" when that system property is set (the stand-in
 * backend), else the app's own hosts. Read on each use, so a change of the property is seen.
 */
object Constants {
    private const val BACKEND = "gollercepte.backend"

    /** REST base of the app's API, ending in "/". */
    @JvmStatic
    val BASE_URL: String
        get() = onBackend("/", "https://api.gollercepte.example/")

    /** Server-sent event streams, ending in "/". */
    val STREAM_BASE_URL: String
        get() = onBackend("/stream/", "https://stream.gollercepte.example/")

    internal fun onBackend(path: String, default: String) =
        System.getProperty(BACKEND)?.let { it + path } ?: default

    /** A lineup position code as shown to the user: "G" gives "Kaleci"; unknown codes stay. */
    fun getPositionToDisplay(position: String) = when (position.uppercase().take(1)) {
        "G" -> "Kaleci"
        "D" -> "Defans"
        "M" -> "Orta Saha"
        "F" -> "Forvet"
        else -> position
    }
}
