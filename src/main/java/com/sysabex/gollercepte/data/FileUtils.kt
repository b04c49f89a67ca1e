/*
 * Reads and writes a whole file as text; Kotlin's readText and writeText use UTF-8, and writing
 * replaces existing content.
 */
package com.sysabex.gollercepte.data

import java.io.File
import java.io.IOException

class FileUtils {

    companion object {

        @Throws(IOException::class)
        fun readFileToString(file: File): String {
            return file.readText()
        }

        @Throws(IOException::class)
        fun writeJson(file: File, json: String) {
           file.writeText(json)
        }
    }
}
