package com.milavel.base.log

/**
 * Placeholder crash reporter; every call is currently a no-op.
 */
object FakeCrashLibrary {
    fun log(priority: Int, tag: String, message: String) {
    }

    fun logWarning(t: Throwable) {
    }

    fun logError(t: Throwable) {
    }

    /**
     * This is a plain private method, not a constructor, and nothing calls it.
     */
    private fun FakeCrashLibrary() {
        throw AssertionError("No instances.")
    }

}
