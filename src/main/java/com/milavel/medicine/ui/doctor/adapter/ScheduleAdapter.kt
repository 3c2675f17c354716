/*
 * Binds ScheduleBean items to item_list_schedule rows and picks one of three layouts from the
 * item's type and source fields. onCreateDefaultViewHolder inflates a row. onBindDefaultViewHolder
 * fills the text, enables the apply button by comparing lock_num with num, and restyles the
 * button's QMUIRoundButtonDrawable. Each bound row's button posts an ApplyEvent carrying its item
 * to the default EventBus, so booking is left to whatever subscribes.
 */
package com.milavel.medicine.ui.doctor.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.utils.BitmapUtils
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.R
import com.milavel.medicine.ui.doctor.bean.ApplyEvent
import com.milavel.medicine.ui.doctor.bean.ScheduleBean

import kotlinx.android.synthetic.main.item_list_schedule.view.*

import org.greenrobot.eventbus.EventBus

class ScheduleAdapter(context: Context?, type: Int) : BaseRecyclerAdapter<ScheduleBean>(context, type) {


    /**
     * Inflating with attachToRoot false lets RecyclerView attach the row itself, while parent
     * still supplies the layout params.
     */
    override fun onCreateDefaultViewHolder(parent: ViewGroup?, type: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.item_list_schedule, parent, false)
        return ViewHolder(view)
    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder?, item: ScheduleBean?, position: Int) {
        // The cast smart-casts holder for the rest of the method, and a holder of any other class
        // would throw ClassCastException here.
        holder as ViewHolder
        val view=holder.itemView
        //type 1 线上问诊，source 2 门诊预约，type 2 义诊，type 3 医疗顾问
        view.tv_type.visibility=View.GONE
        // Rows are recycled, so tv_type is hidden first and only this branch shows it again.
        // Because source is tested with OR, an item with source "2" lands here whatever its type;
        // type "2" with source "2" is shown as an outpatient booking, not as a free clinic.
        if(item?.type=="1"||item?.source=="2"){
            view.tv_type.visibility=View.VISIBLE
            // source wins over type for the label, so source "2" with type "1" gets the outpatient
            // label.
            view.tv_type.text=if(item?.source=="2")"门诊预约：" else "线上问诊："
                // The !! operators throw NullPointerException when start_time or end_time is null.
                view.tv_date.text = StringUtils.stampToDateDuration(item?.start_time!!, item?.end_time!!)
                view. tv_money.text = String.format("%s￥/次", item?.money)
                view.tv_apply_count.text = String.format("/%s人", item?.num)
                view. tv_unapply_count.text = item?.lock_num.toString()
                 // The button is enabled only while lock_num is below num: 3 of 5 enables it, and
                 // 5 of 5 disables it. A null on either side throws.
                 view.bt_apply.isEnabled = item?.lock_num!! < item.num!!
                var bgData = view.bt_apply.background as QMUIRoundButtonDrawable
                // Only exact equality selects the greyed "taken" style. With lock_num 6 and num 5
                // the button is disabled by the line above but keeps the active colours.
                if (item?.lock_num == item.num) {
                    view.bt_apply.text = "被抢完了"
                    view.bt_apply.setTextColor(Color.parseColor("#777777"))
                    view. tv_date.setTextColor(Color.parseColor("#777777"))
                    view.tv_money.setTextColor(Color.parseColor("#777777"))
                    view.tv_apply_count.setTextColor(Color.parseColor("#777777"))
                    view.tv_label00.setTextColor(Color.parseColor("#777777"))
                    view.tv_unapply_count.setTextColor(Color.parseColor("#777777"))
                    // The same colour goes into all four arguments, so the button fill does not
                    // change between its states.
                    bgData.setBgData(BitmapUtils.createColorStateList(Color.parseColor("#E4E4E4"), Color.parseColor("#E4E4E4"), Color.parseColor("#E4E4E4"), Color.parseColor("#E4E4E4")))
                } else {
                    view.bt_apply.text = "立即预约"
                    view.bt_apply.setTextColor(Color.parseColor("#FFFFFF"))
                    view.tv_date.setTextColor(Color.parseColor("#333333"))
                    view.tv_money.setTextColor(Color.parseColor("#FF0000"))
                    view.tv_apply_count.setTextColor(Color.parseColor("#333333"))
                    view.tv_label00.setTextColor(Color.parseColor("#333333"))
                    view.tv_unapply_count.setTextColor(Color.parseColor("#333333"))
                    bgData.setBgData(BitmapUtils.createColorStateList(Color.parseColor("#4DD4C5"), Color.parseColor("#4DD4C5"), Color.parseColor("#4DD4C5"), Color.parseColor("#4DD4C5")))
                }
                // This assigns back the same drawable object that was read and modified above.
                view. bt_apply.background = bgData
        }else if(item?.type=="2"){
            // In the free-clinic branch tv_type stays hidden and the money field shows a fixed
            // label in place of a price. The capacity rules match the branch above.
            view.tv_date.text = StringUtils.stampToDateDuration(item?.start_time!!, item?.end_time!!)
            view.tv_money.text = "义诊"
            view.tv_apply_count.text = String.format("/%s人", item?.num)
            view. tv_unapply_count.text = item?.lock_num.toString()
            view.bt_apply.isEnabled = item?.lock_num!! < item.num!!
            var bgData = view.bt_apply.background as QMUIRoundButtonDrawable
            if (item?.lock_num == item.num) {
                view.bt_apply.text = "被抢完了"
                view.bt_apply.setTextColor(Color.parseColor("#777777"))
                view. tv_date.setTextColor(Color.parseColor("#777777"))
                view.tv_money.setTextColor(Color.parseColor("#777777"))
                view.tv_apply_count.setTextColor(Color.parseColor("#777777"))
                view.tv_label00.setTextColor(Color.parseColor("#777777"))
                view.tv_unapply_count.setTextColor(Color.parseColor("#777777"))
                bgData.setBgData(BitmapUtils.createColorStateList(Color.parseColor("#E4E4E4"), Color.parseColor("#E4E4E4"), Color.parseColor("#E4E4E4"), Color.parseColor("#E4E4E4")))
            } else {
                view.bt_apply.text = "立即预约"
                view.bt_apply.setTextColor(Color.parseColor("#FFFFFF"))
                view.tv_date.setTextColor(Color.parseColor("#333333"))
                view.tv_money.setTextColor(Color.parseColor("#FF0000"))
                view.tv_apply_count.setTextColor(Color.parseColor("#333333"))
                view.tv_label00.setTextColor(Color.parseColor("#333333"))
                view.tv_unapply_count.setTextColor(Color.parseColor("#333333"))
                // Unlike the online and outpatient branch, the active button here is filled with
                // "#FF0000" instead of "#4DD4C5".
                bgData.setBgData(BitmapUtils.createColorStateList(Color.parseColor("#FF0000"), Color.parseColor("#FF0000"), Color.parseColor("#FF0000"), Color.parseColor("#FF0000")))
            }
            view. bt_apply.background = bgData
        }else if(item?.type=="3"){
            // The medical-advisor row has fixed description text and no capacity check.
            view.tv_date.text = "医疗顾问（适合慢性病患者，跟踪服务一个月）"
            view.tv_money.text = String.format("%s￥/月", item?.money)
            // tv_apply_count is cleared so that a recycled row does not keep a "/N人" count from an
            // earlier bind.
            view.tv_apply_count.text = ""
            view. tv_unapply_count.text = item?.lock_num.toString()
            // The button stays enabled even when lock_num has reached num.
            view.bt_apply.isEnabled = true
            val bgData = view.bt_apply.background as QMUIRoundButtonDrawable
            view.bt_apply.text = "立即预约"
            view.bt_apply.setTextColor(Color.parseColor("#FFFFFF"))
            view.tv_date.setTextColor(Color.parseColor("#333333"))
            view.tv_money.setTextColor(Color.parseColor("#FF0000"))
            view.tv_apply_count.setTextColor(Color.parseColor("#333333"))
            view.tv_label00.setTextColor(Color.parseColor("#333333"))
            view.tv_unapply_count.setTextColor(Color.parseColor("#333333"))
            bgData.setBgData(BitmapUtils.createColorStateList(Color.parseColor("#4DD4C5"), Color.parseColor("#4DD4C5"), Color.parseColor("#4DD4C5"), Color.parseColor("#4DD4C5")))
            view. bt_apply.background = bgData
        }
        // This runs for every row, including types that match no branch, whose text and colours
        // are left from the previous bind. It replaces any listener set on the recycled view, and
        // it captures item, which may be null.
        holder.itemView.bt_apply.setOnClickListener { v ->
            EventBus.getDefault().post(ApplyEvent(item)) }
    }
    /**
     * The holder adds nothing, and views are reached through the synthetic accessors on itemView.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
 }
