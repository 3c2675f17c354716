/*
 * A FrameLayout meant to host the layout_view_number tree. init inflates that layout and adds it
 * as a child. setDatas looks up the iv_item image and the tv_dot text view by id among this view's
 * children.
 */
package com.milavel.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.milavel.base.R

class NumberView : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private fun init(){
        val view = LayoutInflater.from(context).inflate(R.layout.layout_view_number, null, false)
        addView(view)
    }

    fun setDatas(){
        val ivItem = findViewById<ImageView>(R.id.iv_item)
        val tvDot = findViewById<TextView>(R.id.tv_dot)

    }
}
