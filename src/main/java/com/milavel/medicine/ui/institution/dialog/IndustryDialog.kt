/*
 * Lists labels in a RecyclerView and returns the tapped one. It shows itself on construction.
 * Choosing an item calls the callback and then dismisses, while the cancel icon dismisses without
 * calling it.
 */
package com.milavel.medicine.ui.institution.dialog

import android.content.Context
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.milavel.medicine.R
import com.milavel.medicine.ui.doctor.adapter.DeppartmentSecondAdapter
import com.milavel.medicine.ui.qa.bean.QALabel

class IndustryDialog(context: Context, list: List<QALabel>, CallBack: (item: QALabel) -> Unit) :
        AlertDialog(context, R.style.dialog) {

    init {
        val window = this.window!!
        window.setBackgroundDrawableResource(R.color.transparent)
        show()
        setContentView(R.layout.dialog_industry)
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        val adapter = DeppartmentSecondAdapter(context, 0)
        window.findViewById<RecyclerView>(R.id.recording_second).adapter = adapter
        adapter.resetItem(list)
        // The position indexes the list passed in, so the adapter must keep its items in that
        // list's order.
        adapter.setOnItemClickListener { position, _ ->
            CallBack.invoke(list[position])
            dismiss()
        }

        window.findViewById<ImageView>(R.id.ivCancel).setOnClickListener {
            dismiss()
        }
    }

}
