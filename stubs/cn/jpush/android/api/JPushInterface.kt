// Stand-in for the JPush client (cn.jpush.android): not served by Maven Central, and native (jcore .so). Records state in memory; no push service.
package cn.jpush.android.api

import android.content.Context

object JPushInterface {
    var debugMode = false; private set
    var initialized = false; private set
    /** The alias last set and not deleted since; null when none. */
    var alias: String? = null; private set

    @JvmStatic fun setDebugMode(debug: Boolean) { debugMode = debug }
    @JvmStatic fun init(context: Context?) { initialized = true }
    @JvmStatic fun setAlias(context: Context?, sequence: Int, alias: String?) { this.alias = alias }
    @JvmStatic fun deleteAlias(context: Context?, sequence: Int) { alias = null }
}
