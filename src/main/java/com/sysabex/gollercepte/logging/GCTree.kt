package com.sysabex.gollercepte.logging

import android.content.Context
import timber.log.Timber
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * A Timber tree that appends every log line to a file in the app's storage, so the log can be
 * zipped and uploaded from the contact screen.
 */
class GCTree private constructor(private val logFile: File) : Timber.Tree() {

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    @Synchronized
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // The file starts over once it passes MAX_SIZE, so it never grows without bound.
        if (logFile.length() > MAX_SIZE) logFile.delete()
        val level = "??VDIWEA".getOrElse(priority) { '?' }
        logFile.appendText("${dateFormat.format(Date())} $level/${tag ?: "GC"}: $message\n")
        // Timber already appends the stack trace of t to message.
    }

    companion object {
        private const val MAX_SIZE = 512 * 1024L
        private var tree: GCTree? = null

        /** Plants the file tree once; later calls keep the first one. */
        @JvmStatic
        fun init(context: Context) {
            if (tree != null) return
            val dir = File(context.filesDir, "logs").apply { mkdirs() }
            tree = GCTree(File(dir, "gc.log")).also { Timber.plant(it) }
        }

        /**
         * The current log zipped into logs.zip beside it, or null when nothing has been logged
         * (or init was never called).
         */
        @JvmStatic
        val zipFile: File?
            get() {
                val t = tree ?: return null
                synchronized(t) {
                    val log = t.logFile
                    if (!log.exists() || log.length() == 0L) return null
                    val zip = File(log.parentFile, "logs.zip")
                    ZipOutputStream(FileOutputStream(zip)).use {
                        it.putNextEntry(ZipEntry(log.name))
                        log.inputStream().use { input -> input.copyTo(it) }
                        it.closeEntry()
                    }
                    return zip
                }
            }
    }
}
