/*
 * Shared pool created on first use: three threads run tasks at once, and further tasks queue until
 * a thread is free.
 */
package com.milavel.base.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object AppOperator {
    private val executor: ExecutorService by lazy { Executors.newFixedThreadPool(3) }

    /** Runs the work on a background thread. */
    @JvmStatic
    fun runOnThread(runnable: Runnable) {
        executor.execute(runnable)
    }
}
