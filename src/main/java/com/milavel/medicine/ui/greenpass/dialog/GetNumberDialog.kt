/*
 * Shows a tip dialog that the back key cannot cancel; its pay-now button dismisses the dialog and
 * then calls the caller's payNow.
 */
package com.milavel.medicine.ui.greenpass.dialog

import android.content.Context
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog

import com.milavel.medicine.R

class GetNumberDialog(context: Context?, listener: OnPayNowListener) : AppCompatDialog(context, R.style.dialog) {
    init {
        setContentView(R.layout.dialog_gp_get_number_success_tip)
        setCancelable(false)
        findViewById<TextView>(R.id.payNow)!!.setOnClickListener {
            dismiss()
            listener.payNow()
        }
    }
    /**
     * Implemented by the caller and called once per tap on pay-now.
     */
    interface OnPayNowListener {
        fun payNow()
    }
}
