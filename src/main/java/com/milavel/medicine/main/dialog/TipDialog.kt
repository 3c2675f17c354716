/*
 * Shows a general dialog whose title, message and two buttons are each hidden when their string is
 * empty, and shown with that text otherwise. It builds and shows itself in the constructor. The
 * cancel button reports 0 and the confirm button reports 1 to the callback before the dialog
 * closes.
 */
package com.milavel.medicine.main.dialog

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.milavel.medicine.R

class TipDialog(
    context: Context,
    title: String,
    message: String,
    cancelInfo: String,
    sureInfo: String,
    CallBack: (index: Int) -> Unit
) :
    AlertDialog(context, R.style.dialog) {

    init {
        window!!.setBackgroundDrawableResource(R.color.transparent)
        show()
        setContentView(R.layout.dialog_tip)
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The title id comes from the base module's R, unlike the other three views.
        val tvTitle = window!!.findViewById<TextView>(com.milavel.base.R.id.tvTitle)
        val tvMessage = window!!.findViewById<TextView>(R.id.tvMessage)
        val tvCancel = window!!.findViewById<TextView>(R.id.tvCancel)
        val tvSure = window!!.findViewById<TextView>(R.id.tvSure)
        // The parameters are non-null, so isEmpty is true only for "". A string of spaces still
        // shows the view.
        if (TextUtils.isEmpty(title)) {
            tvTitle.visibility = View.GONE
        } else {
            tvTitle.visibility = View.VISIBLE
            tvTitle.text = title
        }
        if (TextUtils.isEmpty(message)) {
            tvMessage.visibility = View.GONE
        } else {
            tvMessage.visibility = View.VISIBLE
            tvMessage.text = message
        }
        if (TextUtils.isEmpty(cancelInfo)) {
            tvCancel.visibility = View.GONE
        } else {
            tvCancel.visibility = View.VISIBLE
            tvCancel.text = cancelInfo
            // A listener is attached only when the button is shown, so a hidden button never fires
            // the callback.
            tvCancel.setOnClickListener {
                CallBack(0)
                dismiss()
            }
        }
        // If both button texts are empty, no button can close the dialog. Cancelability is left at
        // its default, and closing the dialog that way does not call CallBack.
        if (TextUtils.isEmpty(sureInfo)) {
            tvSure.visibility = View.GONE
        } else {
            tvSure.visibility = View.VISIBLE
            tvSure.text = sureInfo
            tvSure.setOnClickListener {
                CallBack(1)
                dismiss()
            }
        }
    }
}
