/*
 * Blends two colour resources after resolving them to colours with ContextCompat.
 */
package com.milavel.base.utils

import android.animation.ArgbEvaluator
import android.content.Context
import androidx.core.content.ContextCompat
import com.milavel.base.basic.BaseApplication

/** Colour blending. */
object ColorUtil {
    /** The colour between two colour resources at [fraction] (0 gives the start, 1 the end). */
    fun getNewColorByStartEndColor(context: Context?, fraction: Float, startColor: Int, endColor: Int): Int {
        // A null context falls back to the application instance.
        val ctx = context ?: BaseApplication.mInstance
        // Out-of-range fractions are clamped: 1.5 gives the end colour, and -0.2 gives the start
        // colour.
        val f = fraction.coerceIn(0f, 1f)
        return ArgbEvaluator().evaluate(f, ContextCompat.getColor(ctx, startColor), ContextCompat.getColor(ctx, endColor)) as Int
    }
}
