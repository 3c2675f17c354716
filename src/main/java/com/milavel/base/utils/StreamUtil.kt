package com.milavel.base.utils

import java.io.Closeable

object StreamUtil {
    /** Closes quietly; a null stream is skipped. */
    @JvmStatic
    fun close(vararg closeables: Closeable?) {
        for (c in closeables) try { c?.close() } catch (ignored: Exception) { }
    }
}
