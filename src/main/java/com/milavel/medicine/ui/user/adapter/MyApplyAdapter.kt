/*
 * Binds each MyApply order to a row of item_list_myapply. Its string status codes become a state
 * label, a fee text, a payment countdown and up to three action buttons. onBindDefaultViewHolder
 * first hides all three buttons, then the status branch shows and styles only the ones that apply
 * through setButton, so a row recycled from another status keeps no stale buttons. All buttons
 * share one click listener that picks the Callback method from the button's current text, so the
 * labels passed to setButton and the strings matched in the listener must stay identical.
 */
package com.milavel.medicine.ui.user.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.utils.BitmapUtils
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.R
import com.milavel.medicine.ui.user.bean.MyApply
import de.hdodenhof.circleimageview.CircleImageView

class MyApplyAdapter(context: Context?, type: Int, callback: Callback) : BaseRecyclerAdapter<MyApply>(context, type) {
    /**
     * Used by the click listener built in each bind, and every row action goes out through it.
     */
    private val mCallback: Callback? = callback

    override fun onCreateDefaultViewHolder(parent: ViewGroup?, type: Int): RecyclerView.ViewHolder {
        return ViewHolder(mInflater.inflate(R.layout.item_list_myapply, parent, false))
    }

    /**
     * When item is null nothing is touched, and the recycled row keeps whatever it showed before.
     */
    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder?, item: MyApply?, position: Int) {
        val viewHolder = holder as ViewHolder
        item?.also {
            // Resets all buttons to hidden before the status branch, and several cases rely on
            // this to show no buttons: status 1 with patient_id "0", status 2 without a time
            // change, and any status code not handled below.
            viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.GONE
            viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle).visibility = View.GONE
            viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_left).visibility = View.GONE
            viewHolder.itemView.findViewById<TextView>(R.id.tv_id).text = item.order_code
            // Status 1 splits on whether a patient has been chosen (patient_id "0" means none),
            // status 2 on whether change_time is "1", and status 6 on whether media is "2". Any
            // code outside 1 to 7 gets the fallback label.
            viewHolder.itemView.findViewById<TextView>(R.id.tv_state).text = when (item.status) {
                "1" -> if ("0" == item.patient_id) {
                    "待选择患者"
                } else {
                    "待支付"
                }
                "2" -> if ("1" == item.change_time) {
                    "医生已修改预约时间"
                } else {
                    "待医生确认"
                }
                "3" -> "等待问诊"
                "4" -> "已完成"
                "5" -> "已取消"
                "6" -> if ("2" == item.media) "等待医生联系" else "进行中"
                "7" -> "已关闭"
                else -> "不确定"
            }
            viewHolder.itemView.findViewById<TextView>(R.id.tv_name).text = item.doctor_name
            viewHolder.itemView.findViewById<TextView>(R.id.tv_relation).text = String.format("%s（%s）", item.patient_name, item.patient_relation)
            GlideUtitls.loadPhoto(mContext, viewHolder.itemView.findViewById<CircleImageView>(R.id.iv_portrait), item.doctor_pic, false)
            // The first matching case wins, so a type "2" order always shows the free-clinic label
            // even if it has a refund state. Otherwise, money "50" with refund "2" shows
            // "50￥（已退款）", and with no refund code it shows just "50￥".
            when {
                "2".equals(item.type, ignoreCase = true) -> viewHolder.itemView.findViewById<TextView>(R.id.tv_fee).text = "义诊"
                "1" == item.refund -> viewHolder.itemView.findViewById<TextView>(R.id.tv_fee).text = String.format("%s￥（退款中）", item.money)
                "2" == item.refund -> viewHolder.itemView.findViewById<TextView>(R.id.tv_fee).text = String.format("%s￥（已退款）", item.money)
                else -> viewHolder.itemView.findViewById<TextView>(R.id.tv_fee).text = String.format("%s￥", item.money)
            }
            viewHolder.itemView.findViewById<TextView>(R.id.tv_date).text = StringUtils.stampToDateDuration(item.start_time, item.end_time)
            // The countdown appears only for an unpaid order that already has a patient, which is
            // the same case that gets the pay button below.
            if ("1" == item.status && "0" != item.patient_id) {
                viewHolder.itemView.findViewById<TextView>(R.id.tv_label_06).visibility = View.VISIBLE
                viewHolder.itemView.findViewById<TextView>(R.id.tv_pay_date).visibility = View.VISIBLE
                // Remaining payment time: five minutes after the order was added
                val use = (item.add_time + 300) * 1000 - System.currentTimeMillis()
                viewHolder.itemView.findViewById<TextView>(R.id.tv_pay_date).text = String.format("%s", StringUtils.formatDateTime(use))
            } else {
                viewHolder.itemView.findViewById<TextView>(R.id.tv_pay_date).visibility = View.GONE
                viewHolder.itemView.findViewById<TextView>(R.id.tv_label_06).visibility = View.GONE
            }
            // Status codes with no case here keep the all-hidden state set at the top of the bind.
            when (item.status) {
                "1" -> if ("0" != item.patient_id) {
                    viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.VISIBLE
                    viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle).visibility = View.VISIBLE
                    viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_left).visibility = View.GONE
                    setButton(viewHolder.itemView.findViewById(R.id.bt_middle), "取消预约", Color.parseColor("#777777"),
                            Color.parseColor("#E4E4E4"))
                    setButton(viewHolder.itemView.findViewById(R.id.bt_right), "立即支付", Color.parseColor("#FFFFFF"),
                            Color.parseColor("#4DD4C5"))
                }
                "2" -> if ("1" == item.change_time) {
                    viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.VISIBLE
                    viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle).visibility = View.GONE
                    viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_left).visibility = View.GONE
                    setButton(viewHolder.itemView.findViewById(R.id.bt_right), "确定预约", Color.parseColor("#ffffff"),
                            Color.parseColor("#ff0000"))
                }
                "3" -> {
                    viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.GONE
                    viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle).visibility = View.GONE
                    viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_left).visibility = View.GONE
                }
                "4" -> {
                    viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.VISIBLE
                    viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle).visibility = View.VISIBLE
                    viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_left).visibility = View.GONE
                    // An order that has already been reviewed (is_comment "1") hides the review
                    // button instead of labelling it.
                    if ("1" == item.is_comment) {
                        viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.GONE
                    } else {
                        setButton(viewHolder.itemView.findViewById(R.id.bt_right), "评价医生", Color.parseColor("#FFFFFF"),
                                Color.parseColor("#4DD4C5"))
                    }
                    setButton(viewHolder.itemView.findViewById(R.id.bt_middle), "查看处方", Color.parseColor("#FFFFFF"),
                            Color.parseColor("#539CFB"))
                    setButton(viewHolder.itemView.findViewById(R.id.bt_left), "投诉", Color.parseColor("#777777"),
                            Color.parseColor("#E4E4E4"))
                }
                "5", "7" -> {
                    viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.VISIBLE
                    viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle).visibility = View.GONE
                    viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_left).visibility = View.GONE
                    setButton(viewHolder.itemView.findViewById(R.id.bt_right), "删除", Color.parseColor("#FFFFFF"),
                            Color.parseColor("#4DD4C5"))
                }
                "6" -> {
                    // The right button's label for status 6 depends on media and type. Media "1"
                    // gives the image-text label, media "0" with type "1" gives the video label,
                    // and anything else gives the generic start label. Media "2" hides the button
                    // altogether.
                    viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).visibility = if ("2" == item.media) View.GONE else View.VISIBLE
                    viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle).visibility = View.GONE
                    viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_left).visibility = View.GONE
                    setButton(viewHolder.itemView.findViewById(R.id.bt_right), if ("1" == item.media) "图文问诊" else if ("0" == item.media && "1" == item.type) "视频问诊" else "开始问诊",
                            Color.parseColor("#FFFFFF"), Color.parseColor("#4DD4C5"))
                }
            }
            // The listener is rebuilt on every bind so that it captures this row's item. The cast
            // holds because the listener is attached only to the three QMUIRoundButtons. A label
            // that is not listed, or a null callback, does nothing.
            val callback = View.OnClickListener {
                when ((it as QMUIRoundButton).text) {
                    "投诉" -> mCallback?.complain(item)
                    "查看处方" -> mCallback?.scan(item.is_prescribe, item.doctor_accepts_time_id)
                    "评价医生" -> mCallback?.comment(item)
                    "删除" -> mCallback?.delete(item.order_code)
                    "取消预约" -> mCallback?.cancel(item)
                    "确定预约" -> mCallback?.confirm(item)
                    "立即支付" -> mCallback?.pay(item)
                    "图文问诊", "视频问诊", "开始问诊" -> mCallback?.start(item)
                }
            }
            viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).setOnClickListener(callback)
            viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle).setOnClickListener(callback)
            viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_left).setOnClickListener(callback)
        }
    }

    /**
     * Reuses the button's existing background drawable, so the background must still be a
     * QMUIRoundButtonDrawable or the cast throws. backColor is passed for all four colour-state
     * arguments, so the fill gets one colour throughout.
     */
    private fun setButton(button: QMUIRoundButton, text: String, textColor: Int, backColor: Int) {
        val drawable = button.background as QMUIRoundButtonDrawable
        button.text = text
        button.setTextColor(textColor)
        drawable.setBgData(BitmapUtils.createColorStateList(backColor, backColor, backColor, backColor))
        button.background = drawable
    }

    /**
     * delete receives only the order code and scan receives two fields, while every other action
     * receives the full MyApply.
     */
    interface Callback {
        fun scan(is_prescribe: String, id: String)
        fun complain(item: MyApply)
        fun comment(item: MyApply)
        fun delete(code: String)
        fun cancel(item: MyApply)
        fun pay(item: MyApply)
        fun confirm(item: MyApply)
        fun start(item: MyApply)
    }
}
