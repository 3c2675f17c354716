package com.milavel.base.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.shapes.Shape

/**
 * Borders of their own width on each side (left, top, right, bottom of [border], in pixels), in the
 * paint's colour: RectF(0f, 1f, 0f, 0f) draws a 1-pixel line along the top.
 */
class BorderShape(private val border: RectF) : Shape() {
    override fun draw(canvas: Canvas, paint: Paint) {
        val w = width
        val h = height
        if (border.left > 0) canvas.drawRect(0f, 0f, border.left, h, paint)
        if (border.top > 0) canvas.drawRect(0f, 0f, w, border.top, paint)
        if (border.right > 0) canvas.drawRect(w - border.right, 0f, w, h, paint)
        if (border.bottom > 0) canvas.drawRect(0f, h - border.bottom, w, h, paint)
    }
}
