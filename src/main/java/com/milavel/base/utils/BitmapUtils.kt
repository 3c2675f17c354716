package com.milavel.base.utils

import android.content.res.ColorStateList

/** Colour and drawable helpers. */
object BitmapUtils {
    /** A state list: pressed, focused, disabled, and the normal colour for every other state. */
    fun createColorStateList(normal: Int, pressed: Int, focused: Int, unable: Int): ColorStateList =
        ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_pressed, android.R.attr.state_enabled),
                intArrayOf(android.R.attr.state_focused, android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf()
            ),
            intArrayOf(pressed, focused, unable, normal)
        )
}
