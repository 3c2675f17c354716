/*
 * Draws from properties whose setters update a Paint and redraw; the width setters also request a
 * new layout. The ring's square is recomputed on every size change and again on every draw. The
 * arc sweeps the fraction progress over progressMax of a full turn.
 */
package com.milavel.medicine.view

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator

/**
 * A progress ring: a background ring and, over it, an arc from the top clockwise for
 * [progress] out of [progressMax]. Stroke widths are in pixels.
 */
class CircleProgress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val rect = RectF()
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val foregroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }

    var progress = 0f
        set(value) {
            // Values outside 0 to progressMax are clamped; for example, 150 of 100 stores 100.
            field = value.coerceIn(0f, progressMax)
            invalidate()
        }

    var progressMax = 100f
        set(value) {
            // Zero would divide by zero in onDraw and a negative value would reverse the arc, so
            // both fall back to 100.
            field = if (value > 0f) value else 100f
            invalidate()
        }

    var progressBarWidth = 8 * density
        set(value) {
            field = value
            foregroundPaint.strokeWidth = value
            requestLayout()
            invalidate()
        }

    var backgroundProgressBarWidth = 4 * density
        set(value) {
            field = value
            backgroundPaint.strokeWidth = value
            requestLayout()
            invalidate()
        }

    var progressBarColor = Color.parseColor("#4DD4C5")
        set(value) {
            field = value
            foregroundPaint.color = value
            invalidate()
        }

    var backgroundProgressBarColor = Color.parseColor("#E5E5E5")
        set(value) {
            field = value
            backgroundPaint.color = value
            invalidate()
        }

    init {
        // Property initialisers do not call the setters, so the paints take the default widths and
        // colours here.
        foregroundPaint.strokeWidth = progressBarWidth
        foregroundPaint.color = progressBarColor
        backgroundPaint.strokeWidth = backgroundProgressBarWidth
        backgroundPaint.color = backgroundProgressBarColor
    }

    /** Moves the ring from its current value to [progress] over [duration] ms. */
    fun setProgressWithAnimation(progress: Float, duration: Long) {
        // ObjectAnimator drives the progress setter by name, so each frame is clamped and redrawn.
        ObjectAnimator.ofFloat(this, "progress", this.progress, progress).apply {
            this.duration = duration
            interpolator = DecelerateInterpolator()
            start()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateRect(w, h)
    }

    private fun updateRect(w: Int, h: Int) {
        // Inset by half the wider stroke so neither ring is clipped. Example: at 200x100 px with
        // strokes of 16 and 8, stroke is 8 and size is 100, giving a rect from 58,8 to 142,92.
        val stroke = maxOf(progressBarWidth, backgroundProgressBarWidth) / 2
        val size = minOf(w, h).toFloat()
        val left = (w - size) / 2 + stroke
        val top = (h - size) / 2 + stroke
        rect.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Recomputed here as well, so a width change shows up without a size change.
        updateRect(width, height)
        canvas.drawOval(rect, backgroundPaint)
        // -90° starts the arc at the top; progress 25 of 100 sweeps 90°, ending at the right-hand
        // side.
        canvas.drawArc(rect, -90f, 360f * progress / progressMax, false, foregroundPaint)
    }
}
