/*
 * Holds one remote config value as parsed by Gson, with its raw type string turned into a
 * RemoteConfigEntryType on each read of type.
 */
package com.obsalio

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.obsalio.data.RemoteConfigEntryType

class RemoteConfigEntry {
    @SerializedName("type")
    @Expose
    private val _type: String = ""

    @SerializedName("value")
    @Expose
    val value: Any = ""

    val type: RemoteConfigEntryType
        get() {
            // An unknown string, or a missing one that stays empty, gives UNDEFINED.
            return when(_type){
                RemoteConfigEntryType.STRING.type -> RemoteConfigEntryType.STRING
                RemoteConfigEntryType.NUMBER.type -> RemoteConfigEntryType.NUMBER
                RemoteConfigEntryType.BOOLEAN.type -> RemoteConfigEntryType.BOOLEAN
                else -> RemoteConfigEntryType.UNDEFINED
            }

        }

}
