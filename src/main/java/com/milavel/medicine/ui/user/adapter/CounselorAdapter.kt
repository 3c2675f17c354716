/*
 * Lists the user's counselor orders, showing the order code, status text, doctor name and photo,
 * patient with relation, fee and service period for each CounselorBean. Binding first hides all
 * three action buttons. A status switch then re-shows only the right one, for status "6", restyled
 * as a contact button. Tapping it hands the item's hx_username to MyCounselorActivity.hXLogin, so
 * the adapter needs that activity as its context.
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
import com.milavel.medicine.ui.user.activity.MyCounselorActivity
import com.milavel.medicine.ui.user.bean.CounselorBean

import de.hdodenhof.circleimageview.CircleImageView

class CounselorAdapter(context: Context?, type: Int) : BaseRecyclerAdapter<CounselorBean>(context, type) {
    override fun onCreateDefaultViewHolder(parent: ViewGroup?, type: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.item_list_myapply, parent, false)
        return ViewHolder(view)
    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder?, item: CounselorBean?, position: Int) {
        val viewHolder = holder as ViewHolder
        if (item != null) {
            // All buttons start hidden so a recycled row never keeps buttons from another status.
            // The switch below re-shows only what the current status needs.
            viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.GONE
            viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle).visibility = View.GONE
            viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_left).visibility = View.GONE
            viewHolder.itemView.findViewById<TextView>(R.id.tv_id).text = item.order_code
            // Only "4" and "6" have their own labels. Any other status, including the "1" tested
            // below, shows the fallback text.
            viewHolder.itemView.findViewById<TextView>(R.id.tv_state).text = when (item.status) {
                "4" -> "已结束"
                "6" -> "进行中"
                else -> "不确定"
            }
            viewHolder.itemView.findViewById<TextView>(R.id.tv_name).text = item.doctor_name
            // A patient name X and relation Y render as "X（Y）" with full-width brackets.
            viewHolder.itemView.findViewById<TextView>(R.id.tv_relation).text = String.format("%s（%s）", item.patient_name, item.patient_relation)
            GlideUtitls.loadPhoto(mContext, viewHolder.itemView.findViewById<CircleImageView>(R.id.iv_portrait), item.doctor_pic, false)
            // The currency sign follows the amount here, so a money value of 50 shows as "50￥".
            viewHolder.itemView.findViewById<TextView>(R.id.tv_fee).text = String.format("%s￥", item.money)
            viewHolder.itemView.findViewById<TextView>(R.id.tv_date).text = StringUtils.stampToDateDuration2(item.start_time, item.end_time)

            // The pay-date label and value are shown together only for status "1" and hidden
            // together otherwise. Both branches are needed to reset recycled rows.
            if ("1".equals(item.status)) {
                viewHolder.itemView.findViewById<TextView>(R.id.tv_label_06).visibility = View.VISIBLE
                viewHolder.itemView.findViewById<TextView>(R.id.tv_pay_date).visibility = View.VISIBLE
            } else {
                viewHolder.itemView.findViewById<TextView>(R.id.tv_pay_date).visibility = View.GONE
                viewHolder.itemView.findViewById<TextView>(R.id.tv_label_06).visibility = View.GONE
            }

            when (item.status) {
                "4" -> {
                    //已结束
                    // 无按钮
                    viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.GONE
                    viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle).visibility = View.GONE
                    viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_left).visibility = View.GONE
                }
                "6" -> {
                    //进行中
                    viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).visibility = View.VISIBLE
                    viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_middle).visibility = View.GONE
                    viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_left).visibility = View.GONE
                    // Restyles the right button on each bind as "立即联系" with white text on a solid
                    // background colour.
                    setButton(viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right), "立即联系", Color.parseColor("#FFFFFF"), Color.parseColor("#4DD4C5"))
                }

            }

            // setOnClickListener replaces the previous listener on each bind, so the tap always
            // uses the current item. A null hx_username makes the tap do nothing, and the cast
            // throws if mContext is not a MyCounselorActivity.
            viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).setOnClickListener {
                val hxUsername = item.hx_username
                if (hxUsername != null) {
                    (mContext as MyCounselorActivity).hXLogin(hxUsername)
                }
            }
        }
    }

    /**
     * The button's existing background must already be a QMUIRoundButtonDrawable or the cast
     * throws. The same colour is passed in all four arguments of BitmapUtils.createColorStateList,
     * and the modified drawable is then set back on the button.
     */
    private fun setButton(button: QMUIRoundButton, s: String, color: Int, background: Int) {
        val drawable = button.background as QMUIRoundButtonDrawable
        button.text = s
        button.setTextColor(color)
        drawable.setBgData(BitmapUtils.createColorStateList(background, background, background, background))
        button.background = drawable
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
