/*
 * Wraps a BottomSheetBar and forwards show, dismiss, the showing state and the typed text to it.
 */
package com.milavel.medicine.view

import android.content.Context
import com.milavel.base.view.BottomSheetBar

/**
 * The bottom bar for asking a question about an order: an edit box and a send button rising with
 * the keyboard. Send calls [commitListener]; the caller reads [commentText].
 */
class BottomContactHealthBar private constructor(context: Context) {

    private val mBar = BottomSheetBar.delegation(context)

    var commitListener: (() -> Unit)? = null

    val commentText: String
        get() = mBar.commentText

    init {
        // The listener is looked up at tap time, so commitListener may be set after construction.
        mBar.setCommitListener { commitListener?.invoke() }
    }

    fun show(hint: String) = mBar.show(hint)

    fun dismiss() = mBar.dismiss()

    fun isShowing() = mBar.isShowing

    companion object {
        @JvmStatic
        fun delegation(context: Context?): BottomContactHealthBar = BottomContactHealthBar(context!!)
    }
}
