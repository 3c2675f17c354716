/*
 * Shows the current price and asks for a new one, returning it as text. It displays itself on
 * construction with the soft keyboard forced visible, and hides the keyboard on any dismissal.
 */
package com.milavel.medicine.ui.institution.dialog

import android.app.Activity
import android.text.TextUtils
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.milavel.base.utils.KeyboardUtils
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.absValue
import com.milavel.medicine.R

class GoodPriceEditDialog(context: Activity, price: String, CallBack: (price: String) -> Unit) :
        AlertDialog(context, R.style.dialog) {

    init {
        val window = this.window!!
        window.setBackgroundDrawableResource(R.color.transparent)
        show()
        setContentView(R.layout.dialog_institution_price_edit)
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        setOnDismissListener { KeyboardUtils.hide(context) }

        // Clearing this flag lets the price field raise the soft keyboard inside the AlertDialog.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        window.findViewById<TextView>(R.id.tvContent).text = "当前价格为￥$price"
        val codeEditText = window.findViewById<EditText>(R.id.etPrice)

        window.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }

        window.findViewById<TextView>(R.id.tvSure).setOnClickListener {
            // An empty entry shows a prompt and keeps the dialog open. Otherwise the new text
            // reaches the callback before dismissal, with no numeric check here.
            val newPrice = codeEditText.absValue()
            if (TextUtils.isEmpty(newPrice)) {
                SimpleToast.show("请输入价格")
                return@setOnClickListener
            }
            CallBack.invoke(newPrice)
            dismiss()
        }
    }

}
