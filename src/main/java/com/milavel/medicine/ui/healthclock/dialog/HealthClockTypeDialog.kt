/*
 * Bottom dialog offering four clock types. Tapping a type dismisses the dialog, then passes a
 * fixed code to OnClockTypeListener. All wiring happens in init, so the listener is fixed at
 * construction.
 */
package com.milavel.medicine.ui.healthclock.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.milavel.base.view.BottomDialog
import com.milavel.medicine.R

class HealthClockTypeDialog(context: Context, listener: OnClockTypeListener) : BottomDialog(context, true) {

    interface OnClockTypeListener {
        fun clockType(type: String)
    }

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_healclock_type_layout, null)
        view.findViewById<View>(R.id.bloodPressure).setOnClickListener {
            dismiss()
            // Codes are strings tied to the buttons: bloodPressure is 1, bloodGlucose 2, bloodFat
            // 3 and weightManage 4.
            listener.clockType("1")
        }
        view.findViewById<View>(R.id.bloodGlucose).setOnClickListener {
            dismiss()
            listener.clockType("2")
        }
        view.findViewById<View>(R.id.bloodFat).setOnClickListener {
            dismiss()
            listener.clockType("3")
        }
        view.findViewById<View>(R.id.weightManage).setOnClickListener {
            dismiss()
            listener.clockType("4")
        }

        // Cancel dismisses without calling the listener, so no type is reported.
        view.findViewById<View>(R.id.cancel).setOnClickListener {
            dismiss()
        }
        setContentView(view)
    }

}
