package com.milavel.medicine.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps of the size [dimenRes] between the cells of a grid (none on the outer edges), painted
 * with [colorRes].
 */
class GridDividerDecoration(
    context: Context,
    @ColorRes colorRes: Int,
    @DimenRes dimenRes: Int
) : RecyclerView.ItemDecoration() {

    private val mSpace = context.resources.getDimensionPixelSize(dimenRes)
    private val mPaint = Paint().apply { color = ContextCompat.getColor(context, colorRes) }

    private fun spanCount(parent: RecyclerView): Int =
        (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val spans = spanCount(parent)
        val column = position % spans
        // Each cell gives up the same width, so cells stay equal.
        outRect.left = column * mSpace / spans
        outRect.right = mSpace - (column + 1) * mSpace / spans
        outRect.top = if (position >= spans) mSpace else 0
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (mPaint.alpha == 0) return
        val spans = spanCount(parent)
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) continue
            if (position % spans != spans - 1) {
                c.drawRect(child.right.toFloat(), child.top.toFloat(),
                    (child.right + mSpace).toFloat(), child.bottom.toFloat(), mPaint)
            }
            if (position >= spans) {
                c.drawRect(child.left.toFloat(), (child.top - mSpace).toFloat(),
                    (child.right + mSpace).toFloat(), child.top.toFloat(), mPaint)
            }
        }
    }
}
