package com.sysabex.utils

/** Kind of app alert: picks the icon, and the title when the caller gives none. */
enum class DialogType(val title: String) {
    INFO("Bilgi"),
    WARNING("Uyarı"),
    ERROR("Hata"),
    CUSTOM("")
}
