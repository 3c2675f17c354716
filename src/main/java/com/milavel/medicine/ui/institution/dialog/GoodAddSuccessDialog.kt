/*
 * Shows a dialog after a good is added, offering back or continue. It shows itself on
 * construction, so callers only create it. Back reports 0 and continue reports 1, and the callback
 * runs before the dialog is dismissed.
 */
package com.milavel.medicine.ui.institution.dialog

import android.content.Context
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.milavel.medicine.R

class GoodAddSuccessDialog(context: Context, CallBack: (Int) -> Unit) :
        AlertDialog(context, R.style.dialog) {

    init {
        val window = this.window!!
        window.setBackgroundDrawableResource(R.color.transparent)
        show()
        setContentView(R.layout.dialog_institution_good_success)
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        window.findViewById<TextView>(R.id.tvBack).setOnClickListener {
            CallBack(0)
            dismiss()
        }

        window.findViewById<TextView>(R.id.tvContinue).setOnClickListener {
            CallBack(1)
            dismiss()
        }
    }

}
