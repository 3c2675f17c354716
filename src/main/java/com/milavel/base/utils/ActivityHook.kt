/*
 * Called from an activity's onCreate, it resets by reflection the orientation stored in the
 * activity's ActivityInfo, so the platform check does not throw.
 */
package com.milavel.base.utils

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Build

/**
 * Android 8.0 refuses a fixed orientation on a translucent activity ("Only fullscreen opaque
 * activities can request orientation"). Called before super.onCreate, this clears the requested
 * orientation of such an activity on that release so it can start.
 */
object ActivityHook {
    fun hookOrientation(activity: Activity) {
        // Only API 26 exactly, and only for windows that are translucent or floating.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O || !isTranslucent(activity)) return
        try {
            // This is a private platform field; if it is missing or cannot be reached, the
            // exception is swallowed and the activity starts unchanged.
            val field = Activity::class.java.getDeclaredField("mActivityInfo")
            field.isAccessible = true
            (field.get(activity) as? ActivityInfo)?.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } catch (ignored: Exception) {
        }
    }

    private fun isTranslucent(activity: Activity): Boolean {
        val a = activity.obtainStyledAttributes(intArrayOf(android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating))
        val result = a.getBoolean(0, false) || a.getBoolean(1, false)
        // The styled attributes are recycled after both values are read.
        a.recycle()
        return result
    }
}
