/*
 * Collects a courier name and a tracking number for sending an order. The name is picked from an
 * IndustryDialog over the given labels rather than typed, and the number is typed with the
 * keyboard forced up. Confirm passes both as text once neither is empty.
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
import com.milavel.medicine.ui.qa.bean.QALabel

class OrderSendDialog(context: Activity, list: List<QALabel>, CallBack: (name: String, code: String) -> Unit) :
        AlertDialog(context, R.style.dialog) {

    init {
        val window = this.window!!
        window.setBackgroundDrawableResource(R.color.transparent)
        show()
        setContentView(R.layout.dialog_institution_order_send)
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        setOnDismissListener { KeyboardUtils.hide(context) }

        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        val nameTextView = window.findViewById<TextView>(R.id.tvName)
        val codeEditText = window.findViewById<EditText>(R.id.etCode)

        // Hide this dialog while the courier list is open, then reopen it with the chosen name
        nameTextView.setOnClickListener {
            // dismiss only hides this dialog, keeping its views and any typed number for the later
            // show(). It also fires the dismiss listener, so the keyboard is hidden while the list
            // is open.
            dismiss()
            IndustryDialog(context, list) { item ->
                nameTextView.text = item.name
                show()
            }
        }

        window.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }

        window.findViewById<TextView>(R.id.tvSure).setOnClickListener {
            // The name is read back from the TextView, so it stays empty until a label has been
            // picked. The name check runs before the code check.
            val name = nameTextView.absValue()
            val code = codeEditText.absValue()
            if (TextUtils.isEmpty(name)) {
                SimpleToast.show("请选择快递名称")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(code)) {
                SimpleToast.show("请输入快递单号")
                return@setOnClickListener
            }
            CallBack.invoke(name, code)
            dismiss()
        }
    }

}
