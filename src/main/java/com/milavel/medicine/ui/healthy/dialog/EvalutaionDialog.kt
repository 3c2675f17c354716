/*
 * Shows a tip dialog whose text is the given content. The cancel button only closes it, and the
 * start button opens the self medical records screen and then closes it. All setup runs in the
 * constructor, so the dialog is ready to show once it is built.
 */
package com.milavel.medicine.ui.healthy.dialog

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.medicine.R
import com.milavel.medicine.ui.medicalrecords.activity.SelfMedicalRecordsActivity

class EvalutaionDialog(context: Context, content: String, id: String) : AppCompatDialog(context, R.style.dialog) {

    init {
        val window = window
        if (window != null) {
            // Keeps the soft keyboard hidden when the dialog appears, and lets the window resize
            // if the keyboard does open.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_evalution_tip, null)
        // The !! makes the constructor throw if the layout has no tv_content, instead of showing
        // an empty dialog.
        val tvContent = view.findViewById<TextView>(R.id.tv_content)!!
        tvContent.text = content
        val dialog = this
        view.findViewById<QMUIRoundButton>(R.id.bt_cancel)!!.setOnClickListener{
            dialog.dismiss()
        }
        view.findViewById<QMUIRoundButton>(R.id.bt_start)!!.setOnClickListener {

            // The activity is started from the context passed to the constructor, before the
            // dialog is dismissed.
            context.startActivity(Intent(context,SelfMedicalRecordsActivity::class.java))
            dialog.dismiss()
        }
        setContentView(view)
    }
}
