/*
 * onMeasure and onLayout derive the same cell side from the width, so measured and placed sizes
 * agree. Children that are GONE take no cell, and the children after them move up.
 */
package com.milavel.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.milavel.base.utils.TDevice

/**
 * Lays its visible children out as equal squares, [columnCount] to a row, [spacing] pixels apart;
 * the base of the picture grids.
 */
open class SquareGridLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {
    var columnCount = 3
        set(value) {
            // Values below 1 become 1, which keeps the divisions in cell and in the row count from
            // dividing by zero.
            field = value.coerceAtLeast(1)
            requestLayout()
        }
    var spacing = TDevice.dipToPx(context.resources, 6f)

    private fun shown() = (0 until childCount).map { getChildAt(it) }.filter { it.visibility != View.GONE }

    /**
     * Example: a width of 330, no padding, spacing of 6 px and 3 columns gives (330 − 12) / 3 =
     * 106 px a side.
     */
    private fun cell(width: Int) = ((width - paddingLeft - paddingRight - spacing * (columnCount - 1)) / columnCount).coerceAtLeast(0)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val side = cell(width)
        val children = shown()
        val spec = MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY)
        children.forEach { it.measure(spec, spec) }
        // Rows round up: 7 children in 3 columns make 3 rows, so the height is 3 × 106 + 2 × 6 =
        // 330 before padding.
        val rows = (children.size + columnCount - 1) / columnCount
        val height = if (rows == 0) 0 else rows * side + (rows - 1) * spacing
        setMeasuredDimension(width, resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val side = cell(r - l)
        shown().forEachIndexed { i, child ->
            val left = paddingLeft + i % columnCount * (side + spacing)
            val top = paddingTop + i / columnCount * (side + spacing)
            child.layout(left, top, left + side, top + side)
        }
    }
}
