/*
 * Asks for a discount and an inventory count for a batch edit and passes both back as text. The
 * dialog shows itself on construction with the keyboard raised. Confirm closes it only once both
 * fields are filled.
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

class GoodBatchEditDialog(context: Activity, CallBack: (discount: String, inventory: String) -> Unit) :
        AlertDialog(context, R.style.dialog) {

    init {
        val window = this.window!!
        window.setBackgroundDrawableResource(R.color.transparent)
        show()
        setContentView(R.layout.dialog_institution_batch_edit)
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        setOnDismissListener { KeyboardUtils.hide(context) }

        // AlertDialog sets this flag when it is built without input views, which blocks the soft
        // keyboard. Clearing it lets the EditTexts raise the keyboard, and the mode on the next
        // line shows the keyboard when the window gets focus.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        val discountEditText = window.findViewById<EditText>(R.id.etDiscount)
        val inventoryEditText = window.findViewById<EditText>(R.id.etCount)

        window.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }

        window.findViewById<TextView>(R.id.tvSure).setOnClickListener {
            // Discount is checked first, so with both fields empty only the discount prompt
            // appears. On any empty field the dialog stays open and the callback is not run. Both
            // values reach the callback unparsed.
            val discount = discountEditText.absValue()
            val inventory = inventoryEditText.absValue()
            if (TextUtils.isEmpty(discount)) {
                SimpleToast.show("请输入折扣")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(inventory)) {
                SimpleToast.show("请输入库存")
                return@setOnClickListener
            }
            CallBack.invoke(discount, inventory)
            dismiss()
        }

    }

}
