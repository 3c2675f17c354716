/*
 * PopupWindow set up as a fluent builder. The setPop* calls only store values; create inflates the
 * layout and copies the values onto the window; show places the popup and dims the activity
 * window. The dismiss listener set in create restores full brightness, so the dimming lasts
 * exactly as long as the popup. create must run before show, because show measures the content
 * view.
 */
package com.milavel.base.utils

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * A popup configured by the setPop* calls and then [create]: a layout, a gravity, a size, how much
 * the screen behind dims while it shows, and an optional anchor. [show] puts it above the centre of
 * the anchor, or at the gravity in the window without one.
 */
open class CustomPopupWindow(private val activity: Activity) : PopupWindow(activity) {
    /**
     * Defaults: centred, wrapped to its content, no dimming and no anchor.
     */
    private var layoutId = 0
    private var gravity = Gravity.CENTER
    private var popWidth = ViewGroup.LayoutParams.WRAP_CONTENT
    private var popHeight = ViewGroup.LayoutParams.WRAP_CONTENT
    private var backgroundAlpha = 1f
    private var anchor: View? = null

    fun setPopLayoutId(layoutId: Int) = apply { this.layoutId = layoutId }
    fun setPopGravity(gravity: Int) = apply { this.gravity = gravity }
    fun setPopWidth(width: Int) = apply { popWidth = width }
    fun setPopHeight(height: Int) = apply { popHeight = height }
    /** 1 leaves the screen as it is; 0.5 dims it to half while the popup shows. */
    fun setPopBackgroundAlpha(alpha: Float) = apply { backgroundAlpha = alpha }
    fun setPopAnchor(anchor: View?) = apply { this.anchor = anchor }

    /** Inflates the layout and applies the settings; call it after the setPop* calls. */
    fun create(): CustomPopupWindow {
        // Inflated without a parent, so the size comes from popWidth and popHeight rather than
        // from the layout's root.
        contentView = LayoutInflater.from(activity).inflate(layoutId, null, false)
        width = popWidth
        height = popHeight
        isFocusable = true
        // Being focusable and touchable outside, the popup is dismissed by a tap outside it or by
        // the back key.
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setOnDismissListener { dimBehind(1f) }
        return this
    }

    fun show() {
        // Nothing is shown while the activity is finishing.
        if (activity.isFinishing) return
        val target = anchor
        if (target != null) {
            // Measured without constraints to learn its natural size before placing it.
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            val w = contentView.measuredWidth
            val h = contentView.measuredHeight
            // A drop-down sits below its anchor, so the y offset lifts it by the anchor's height
            // plus its own. An anchor of 200x60 and a popup of 100x40 give x = 50 and y = -100,
            // with the popup's bottom on the anchor's top.
            showAsDropDown(target, (target.width - w) / 2, -(target.height + h))
        } else {
            showAtLocation(activity.window.decorView, gravity, 0, 0)
        }
        dimBehind(backgroundAlpha)
    }

    private fun dimBehind(alpha: Float) {
        val window = activity.window ?: return
        // The alpha applies to the whole activity window, and the attributes must be assigned back
        // for the change to take effect.
        window.attributes = window.attributes.apply { this.alpha = alpha }
    }
}
