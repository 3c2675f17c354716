/*
 * Converts dp to pixels through TDevice, taking a Context that may be null.
 */
package com.milavel.base.media

import android.content.Context
import com.milavel.base.utils.TDevice

/** Unit conversion for the media screens. */
object Util {
    fun dipTopx(context: Context?, dp: Float): Int = TDevice.dipToPx(context?.resources, dp)
}
