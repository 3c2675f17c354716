// Stand-in for Bugly's CrashReport: the served SDK (crashreport 4.0.4) replaces the JVM's default uncaught-exception handler and leaves upload threads running under Robolectric. Records the call only.
package com.tencent.bugly.crashreport

import android.content.Context

object CrashReport {
    var appId: String? = null; private set
    var debug = false; private set

    @JvmStatic fun initCrashReport(context: Context?, appId: String?, isDebug: Boolean) {
        this.appId = appId
        debug = isDebug
    }
}
