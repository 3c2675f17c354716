/*
 * Uses the view's width and height at the moment getOutline runs, measured from its top-left
 * corner; a radius of 0 gives square corners.
 */
package com.milavel.base.view

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/** A rounded-rectangle outline with [radius] pixels corners; with clipToOutline it rounds the view. */
class TextureVideoViewOutlineProvider(private val radius: Int) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, radius.toFloat())
    }
}
