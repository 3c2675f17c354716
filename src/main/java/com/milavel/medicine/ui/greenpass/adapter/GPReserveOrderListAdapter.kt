/*
 * Binds each MyApply order to a reservation row with doctor, hospital and department, time slot
 * and amount, then chooses action buttons and a state icon from the refund and status fields. Each
 * bind first hides every button, the close-time label and the icon, then the branch for the
 * order's state reveals only what that state needs. Recycled holders therefore never keep buttons
 * from a previous order.
 */
package com.milavel.medicine.ui.greenpass.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.R
import com.milavel.medicine.ui.user.bean.MyApply

class GPReserveOrderListAdapter(data: MutableList<MyApply>) : BaseQuickAdapter<MyApply, BaseViewHolder>(R.layout.item_gp_my_reserve_order_list_layout, data) {

    init {
        // Registering these ids lets the adapter's child-click listener receive taps on the five
        // action buttons; whether each is visible is decided per row in convert.
        addChildClickViewIds(R.id.refundDetail,R.id.comment,R.id.pay,R.id.cancelOrder,R.id.inquiry)
    }

    override fun convert(holder: BaseViewHolder, item: MyApply) {
        holder.setText(com.milavel.base.R.id.name,item.doctor_name)
        holder.setText(R.id.hospitalDepartment,item.hos_name+"|"+item.dep_name)
        // The duration is formatted only when both timestamps are nonzero; otherwise the
        // placeholder text is shown.
        if(item.start_time != 0L && item.end_time != 0L)  holder.setText(R.id.startTime,StringUtils.stampToDateDuration(item.start_time,item.end_time))
        else holder.setText(R.id.startTime ,"待确定")

        holder.setText(R.id.money, "¥${item.money}")
        // Reset all optional views to hidden before the state branch runs.
        holder.setGone(R.id.cancelOrder,true)
        holder.setGone(R.id.inquiry,true)
        holder.setGone(R.id.refundDetail,true)
        holder.setGone(R.id.pay,true)
        holder.setGone(R.id.comment,true)
        holder.setImageResource(R.id.typeIv,R.color.transparent)
        holder.setGone(R.id.closeTime,true)
        // Conditions are tested in order, so refund "1" wins over any status; a refunding order in
        // status "1" shows only the refund detail button.
        when{
            item.refund == "1" -> {
                holder.setVisible(R.id.refundDetail,true)
                holder.setImageResource(R.id.typeIv,R.mipmap.ic_order_state_refunding)
            }
            item.status == "1" -> {
                // add_time is treated as seconds: the deadline is five minutes after it, in
                // milliseconds. With add_time 1000 and now at 1,200,000 ms, (1000+300)*1000 -
                // 1,200,000 leaves 100,000 ms to show.
                val cancelStamp = ((item.add_time+5*60)*1000) - System.currentTimeMillis()
                // The remaining time is computed only at bind time, so the text stays fixed until
                // the row is rebound.
                if(cancelStamp>0){
                    val showText = String.format("%s后自动关闭",StringUtils.formatDateTime(cancelStamp))
                    holder.setText(R.id.closeTime,showText)
                    holder.setVisible(R.id.cancelOrder,true)
                    holder.setVisible(R.id.pay,true)
                    holder.setImageResource(R.id.typeIv,R.mipmap.ic_order_state_payment)
                    holder.setVisible(R.id.closeTime,true)
                }else{
                    holder.setVisible(R.id.closeTime,true)
                    holder.setText(R.id.closeTime,"订单已关闭") //自动关闭
                }
            }
            // Statuses "2", "3" and "6" share one icon and show no action buttons.
            item.status == "2" || item.status == "3" || item.status == "6"-> {
                holder.setImageResource(R.id.typeIv,R.mipmap.ic_order_state_unused)
            }
            item.status == "5" -> {
                holder.setVisible(R.id.inquiry,true)
                holder.setImageResource(R.id.typeIv,R.mipmap.ic_order_state_cancelled)
            }
            item.status == "4" -> {
                holder.setVisible(R.id.inquiry,true)
                holder.setImageResource(R.id.typeIv,R.mipmap.ic_order_state_completed)
                // A comment button and a different icon are shown only when is_comment is
                // "0".
                if(item.is_comment == "0"){
                    holder.setVisible(R.id.comment,true)
                    holder.setImageResource(R.id.typeIv,R.mipmap.ic_order_state_comment)
                }
            }
            else -> {
                holder.setVisible(R.id.closeTime,true)
                holder.setText(R.id.closeTime,"订单已关闭")
            }
        }
    }
}
