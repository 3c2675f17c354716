// Stand-in for UMeng's UMConfigure: the served SDK (common 9.8.9) fails JVM bytecode verification (VerifyError), so it cannot load off-device. Records calls only.
package com.umeng.commonsdk

import android.content.Context

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1
    var appKey: String? = null; private set
    var logEnabled = false; private set
    /** Null until submitPolicyGrantResult is called. */
    var policyGranted: Boolean? = null; private set

    /**
     * Keeps only appKey; context, channel, deviceType and pushSecret are dropped.
     */
    @JvmStatic fun init(context: Context?, appKey: String?, channel: String?, deviceType: Int, pushSecret: String?) { this.appKey = appKey }
    @JvmStatic fun setLogEnabled(enabled: Boolean) { logEnabled = enabled }
    @JvmStatic fun submitPolicyGrantResult(context: Context?, granted: Boolean) { policyGranted = granted }
}
