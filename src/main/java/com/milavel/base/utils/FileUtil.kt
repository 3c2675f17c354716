/*
 * Stateless helpers over java.io.File: the Base64 text of a file, the recursive size of a folder,
 * a readable size string, and clearing a folder's contents.
 */
package com.milavel.base.utils

import android.util.Base64
import java.io.File
import java.text.DecimalFormat

/** File helpers: Base64 encoding and folder sizes. */
object FileUtil {
    /** The bytes of [file] in Base64 without line breaks, or "" when it cannot be read. */
    fun fileToBase64(file: File?): String =
        try {
            // The whole file is read into memory before encoding.
            if (file == null || !file.isFile) "" else Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
        } catch (e: Exception) {
            ""
        }

    /** The total size in bytes of the files under [dir]; 0 for a missing folder. */
    fun getDirSize(dir: File?): Long {
        if (dir == null || !dir.exists()) return 0
        if (dir.isFile) return dir.length()
        // Recursive; a folder that cannot be listed adds 0.
        return dir.listFiles()?.sumOf { getDirSize(it) } ?: 0
    }

    /** A readable size: 512 gives "512B", 2048 gives "2.00KB", 3 145 728 gives "3.00MB". */
    fun formatFileSize(size: Long): String {
        val df = DecimalFormat("#0.00")
        return when {
            // Boundaries: 1023 gives "1023B", and 1024 gives "1.00KB".
            size < 1024 -> "${size}B"
            size < 1024 * 1024 -> df.format(size / 1024.0) + "KB"
            size < 1024 * 1024 * 1024 -> df.format(size / (1024.0 * 1024)) + "MB"
            else -> df.format(size / (1024.0 * 1024 * 1024)) + "GB"
        }
    }

    /** Deletes what is inside [dir], keeping the folder itself. */
    fun clearDir(dir: File?) {
        // A null dir or a folder that cannot be listed leaves everything as it is.
        dir?.listFiles()?.forEach { it.deleteRecursively() }
    }
}
