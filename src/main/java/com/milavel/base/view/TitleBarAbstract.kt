/*
 * The status bar height is added once, in init, on top of whatever top padding the layout
 * attributes set.
 */
package com.milavel.base.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The holder of a title bar drawn under a transparent status bar: it pads its top by the status
 * bar height, so its content starts below it while its background (which screens fade in as the
 * page scrolls) runs behind it.
 */
open class TitleBarAbstract @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    init {
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        // The height comes from the platform's status_bar_height dimension. Where that resource is
        // missing, the id is 0 and no padding is added.
        val statusBar = if (id > 0) resources.getDimensionPixelSize(id) else 0
        setPadding(paddingLeft, paddingTop + statusBar, paddingRight, paddingBottom)
    }
}
