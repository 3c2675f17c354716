/*
 * Drops verbose and debug entries and forwards the rest to FakeCrashLibrary, plus the throwable
 * for warnings and errors; any exception, including a null tag failing at !!, is swallowed.
 */
package com.milavel.base.log

import android.util.Log
import timber.log.Timber

class CrashReportTree : Timber.Tree() {

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (priority == Log.VERBOSE || priority == Log.DEBUG) {
            return
        }

        try {
            FakeCrashLibrary.log(priority, tag!!, message)

            t?.let {
                when (priority) {
                    Log.WARN -> FakeCrashLibrary.logWarning(it)
                    Log.ERROR -> FakeCrashLibrary.logError(it)
                }
            }
        } catch (e: Exception) {
        }

    }
}
