/*
 * Shows the outcome of a payment: the success flag picks both the icon and the message, and the
 * given cancel listener is attached so the caller learns when the user cancels the dialog.
 */
package com.milavel.medicine.ui.greenpass.dialog

import android.content.Context
import android.content.DialogInterface
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog

import com.milavel.medicine.R

class PayResultDialog(context: Context?, success: Boolean, onCancelListener: DialogInterface.OnCancelListener) : AppCompatDialog(context, R.style.dialog) {
    init {
        setContentView(R.layout.dialog_pay_result_tip_layout)
        if (success){
            findViewById<ImageView>(R.id.resultIv)!!.setImageResource(R.mipmap.icon_pay_success)
            findViewById<TextView>(R.id.resultTv)!!.text = "　支付成功！"
        }else{
            findViewById<ImageView>(R.id.resultIv)!!.setImageResource(R.mipmap.icon_pay_failed)
            findViewById<TextView>(R.id.resultTv)!!.text = "　支付失败！"
        }
        // Cancelling, for example with the back key, fires this listener; calling dismiss() on its
        // own does not.
        setOnCancelListener(onCancelListener)
    }
}
