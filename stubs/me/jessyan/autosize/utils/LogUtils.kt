// Stand-in for AndroidAutoSize's LogUtils (me.jessyan.autosize): not served by Maven Central.
package me.jessyan.autosize.utils

import android.util.Log

object LogUtils {
    /**
     * Always logs, unlike AutoSize, which logs only when debug is on.
     */
    @JvmStatic fun e(message: String) { Log.e("AndroidAutoSize", message) }
}
