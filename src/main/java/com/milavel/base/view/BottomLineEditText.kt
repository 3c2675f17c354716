/*
 * Draws over the normal edit box: setMaxCount sets the length filter, the bottom padding and the
 * limit to show, and onDraw paints the line at the bottom edge plus the counter aligned to the
 * right padding.
 */
package com.milavel.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.InputFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.milavel.base.utils.TDevice

/**
 * An edit box underlined by a thin line; with [setMaxCount] it limits the length and shows
 * "count/max" at its bottom right.
 */
class BottomLineEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {
    /**
     * 0 means no limit and no counter.
     */
    private var maxCount = 0
    private val linePaint = Paint().apply { color = Color.parseColor("#E5E5E5") }
    private val countPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#999999")
        textAlign = Paint.Align.RIGHT
        textSize = TDevice.spToPx(resources, 12f).toFloat()
    }

    init {
        // Removes the theme's background, so only the line drawn in onDraw shows.
        background = null
    }

    fun setMaxCount(count: Int) {
        maxCount = count
        // A count of 0 or less clears all filters, including any set earlier.
        filters = if (count > 0) arrayOf(InputFilter.LengthFilter(count)) else emptyArray()
        // Room for the counter: 1.6 times its text size. For example, a 36 px text gives 57 px,
        // added to the 6 dp gap.
        val room = if (count > 0) (countPaint.textSize * 1.6f).toInt() else 0
        setPadding(paddingLeft, paddingTop, paddingRight, TDevice.dipToPx(resources, 6f) + room)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The canvas scrolls with the text, so adding scrollY and scrollX keeps the line and
        // counter fixed at the visible bottom.
        val bottom = height + scrollY.toFloat()
        val right = width + scrollX.toFloat() - paddingRight
        canvas.drawRect(scrollX.toFloat(), bottom - TDevice.dipToPx(resources, 1f).coerceAtLeast(1), width + scrollX.toFloat(), bottom, linePaint)
        // The counter's baseline is half a text size above the bottom.
        if (maxCount > 0) canvas.drawText("${text?.length ?: 0}/$maxCount", right, bottom - countPaint.textSize * 0.5f, countPaint)
    }
}
