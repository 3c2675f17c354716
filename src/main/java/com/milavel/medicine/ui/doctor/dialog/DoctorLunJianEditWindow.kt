/*
 * Bottom-centred popup offering three choices; each tap reports a fixed code to the callback and
 * then closes the popup.
 */
package com.milavel.medicine.ui.doctor.dialog

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import com.milavel.base.utils.CustomPopupWindow
import com.milavel.medicine.R

class DoctorLunJianEditWindow(activity: Activity, val CallBack: (type: Int) -> Unit) : CustomPopupWindow(activity) {
    init {
        setPopLayoutId(R.layout.dialog_doctor_lunjian_edit)
        setPopGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        setPopWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        setPopHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        setPopBackgroundAlpha(1f)
        // create() runs after every setter so the popup is built with them, and initView follows
        // because it looks up views in contentView.
        create()
        initView()
    }

    private fun initView() {
        // Codes sent: 1 for tvQA, 2 for tvVideo, 3 for tvArticle; the callback always runs before
        // dismiss.
        contentView.findViewById<TextView>(R.id.tvQA).setOnClickListener {
            CallBack(1)
            dismiss()
        }
        contentView.findViewById<TextView>(R.id.tvVideo).setOnClickListener {
            CallBack(2)
            dismiss()
        }
        contentView.findViewById<TextView>(R.id.tvArticle).setOnClickListener {
            CallBack(3)
            dismiss()
        }
    }
}
