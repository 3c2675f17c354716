/*
 * Shows a queue-status dialog built from a StartResult: the doctor's name, the queue position and
 * patients ahead, and the estimated wait in minutes. Both buttons go to onClick, which forwards
 * quit with the stored code, or join, to the supplied Callback. The dialog never dismisses itself,
 * so the caller must close it.
 */
package com.milavel.medicine.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.medicine.R
import com.milavel.medicine.ui.user.bean.StartResult

import kotlin.properties.Delegates

class LineUpDialog(context: Context?, data: StartResult, callback: Callback, code: String):AppCompatDialog(context, R.style.dialog),
    View.OnClickListener
{

    private var mCallback : Callback? = null;
    // The notNull delegate throws if read before init assigns it from data.
    private var mData : StartResult by Delegates.notNull();
    private var mCode : String = "";


    init {
        // Skipped if the dialog has no window; soft input resizes the layout and starts hidden.
        window?.apply {
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        mData = data
        mCode = code
        mCallback = callback
        // context is declared nullable but is forced non-null here, so a null context throws at
        // construction.
        val contentView =
            LayoutInflater.from(context!!).inflate(R.layout.dialog_line_up, null)
        val tName = contentView.findViewById<TextView>(R.id.tv_name)
        val tCount = contentView.findViewById<TextView>(R.id.tv_count)
        val tTime= contentView.findViewById<TextView>(R.id.tv_time)
        val btQuit = contentView.findViewById<QMUIRoundButton>(R.id.bt_quit)
        val btJoin = contentView.findViewById<QMUIRoundButton>(R.id.bt_lineup)

        tName.text =  String.format("预约医生： %s",data.name)
        tCount.text = String.format("您目前排在第%s名，您前面还有%s位患者",data.queue,data.num)
        tTime.text = String.format("预计等待时间：%s分钟",data.time)

        btQuit.setOnClickListener(this)
        btJoin.setOnClickListener(this)

        setContentView(contentView);
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.bt_quit->{
                mCallback?.quit(mCode)
            }
            R.id.bt_lineup->{
                mCallback?.join()
            }
        }
    }


}
