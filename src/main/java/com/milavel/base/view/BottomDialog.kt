/*
 * Makes a Dialog sit at the bottom of the screen. The constructor lets one flag govern both the
 * back key and taps outside, and onCreate sets the window's gravity, white background and size
 * once the dialog is created.
 */
package com.milavel.base.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup

/**
 * A dialog that sits at the bottom of the screen across its whole width.
 */
open class BottomDialog(context: Context, cancelable: Boolean = true) : Dialog(context) {

    init {
        setCancelable(cancelable)
        setCanceledOnTouchOutside(cancelable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A MATCH_PARENT width spans the screen, and a WRAP_CONTENT height lets the content
        // decide.
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
