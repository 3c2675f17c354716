/*
 * Shows a two-level picker built from the given QALabel list: the first list shows every label,
 * the second shows the children of the label picked in the first. Tapping a first-level row
 * records its index and refills the second list. Tapping a second-level row passes both the parent
 * label and the chosen child to the callback, then closes the dialog.
 */
package com.milavel.medicine.ui.doctor.dialog

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.milavel.medicine.R
import com.milavel.medicine.ui.doctor.adapter.DeppartmentFirstAdapter
import com.milavel.medicine.ui.doctor.adapter.DeppartmentSecondAdapter
import com.milavel.medicine.ui.qa.bean.QALabel

class DepartmentDialog(
    context: Context,
    list: List<QALabel>,
    CallBack: (QALabel, QALabel) -> Unit
) : AlertDialog(context, R.style.dialog) {

    init {
        window!!.setBackgroundDrawableResource(R.color.transparent)
        // The dialog is shown before its content is set, so the view lookups below search the
        // layout set on the next line.
        show()
        setContentView(R.layout.dialog_department)
        val w: Int = ViewGroup.LayoutParams.MATCH_PARENT
        val h: Int = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.setLayout(w, h)

        val adapterFirst = DeppartmentFirstAdapter(context, 0)
        val firstRecycler: RecyclerView = window!!.findViewById(R.id.recycler_first)
        firstRecycler.adapter = adapterFirst
        adapterFirst.resetItem(list)

        val adapterSecond = DeppartmentSecondAdapter(context, 0)
        val secondRecycler: RecyclerView = window!!.findViewById(R.id.recording_second)
        secondRecycler.adapter = adapterSecond
        // The list must not be empty: the second list opens with the first label's children.
        adapterSecond.resetItem(list[0].child)
        adapterFirst.setOnItemClickListener { pos, _ ->
            adapterFirst.setIndex(pos)
            adapterSecond.resetItem(list[pos].child)
        }
        adapterSecond.setOnItemClickListener { pos, _ ->
            CallBack(
                list[adapterFirst.getIndex()],
                list[adapterFirst.getIndex()].child!![pos]
            )
            dismiss()
        }

        val default: ImageView = window!!.findViewById(R.id.ivCancel)
        default.setOnClickListener {
            dismiss()
        }
    }
}
