/*
 * Lists the type strings that RemoteConfigEntry matches, with UNDEFINED as the fallback.
 */
package com.obsalio.data

enum class RemoteConfigEntryType(val type: String) {
    STRING("STRING"),
    NUMBER("NUMBER"),
    BOOLEAN("BOOLEAN"),
    UNDEFINED("")
}
