/*
 * One timestamp is shared by every caller, so a tap on one button also throttles a tap on another.
 */
package com.milavel.medicine.util

/**
 * Throttles repeated taps: [isFastClick] answers true when at least [MIN_CLICK_DELAY_TIME] ms have
 * passed since the previous call, so the caller acts on that tap, and false for a tap that follows
 * too quickly.
 */
object ClickUtils {
    private const val MIN_CLICK_DELAY_TIME = 500L
    private var lastClickTime = 0L

    @JvmStatic
    fun isFastClick(): Boolean {
        val now = System.currentTimeMillis()
        val accepted = now - lastClickTime >= MIN_CLICK_DELAY_TIME
        // Updated even on a rejected tap, so taps 300 ms apart keep being rejected.
        lastClickTime = now
        return accepted
    }
}
