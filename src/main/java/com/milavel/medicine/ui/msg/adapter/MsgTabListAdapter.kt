/*
 * Builds the message-category rows of the message tab on BaseQuickAdapter, which calls convert for
 * each bound SystemMsg. message_type picks both a fixed title and an icon, empty content falls
 * back to placeholder text, and a count badge shows only for a positive num.
 */
package com.milavel.medicine.ui.msg.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.milavel.medicine.R
import com.milavel.medicine.ui.msg.bean.SystemMsg

class MsgTabListAdapter(data: MutableList<SystemMsg>) : BaseQuickAdapter<SystemMsg, BaseViewHolder>(R.layout.item_list_head_msg) {


    override fun convert(holder: BaseViewHolder, item: SystemMsg) {
        // A type outside 1 to 5 and 7, for example "6", leaves the title empty and skips
        // setImageResource, so a recycled row keeps its previous icon.
        var title = ""
        when (item.message_type) {
            "1" -> {
                title = "系统消息"
            }
            "2" -> {
                title = "预约通知"
            }
            "3" -> {
                title = "放号通知"
            }
            "4" -> {
                title = "订单通知"
            }
            "5" -> {
                title = "消息提醒"
            }
            "7" -> {
                title = "在线客服"
            }
        }
        holder.setText(R.id.tv_title, title)
        when (item.message_type) {
            "1" -> {
                holder.setImageResource(R.id.iv_pic, R.mipmap.ic_msg_system_type)

            }
            "2" -> {
                holder.setImageResource(R.id.iv_pic, R.mipmap.ic_msg_apply_type)

            }
            "3" -> {
                holder.setImageResource(R.id.iv_pic, R.mipmap.ic_msg_schedule_type)
            }
            "4" -> {
                holder.setImageResource(R.id.iv_pic, R.mipmap.ic_msg_order_type)
            }
            "5" -> {
                // Type 5 reuses the system-message icon from type 1.
                holder.setImageResource(R.id.iv_pic, R.mipmap.ic_msg_system_type)
            }
            "7" -> {
                holder.setImageResource(R.id.iv_pic, R.mipmap.ic_msg_service_type)
            }
        }
        //设置内容
        holder.setText(R.id.tv_apply_content, getContent(item.content))
        //设置消息数量
        if (item.num > 0) {
            // setGone with false makes the badge visible; for example, num 3 shows it with the
            // text "3", while 0 or a negative count hides it.
            holder.setGone(R.id.tv_dot, false)
            holder.setText(R.id.tv_dot, item.num.toString())
        } else {
            holder.setGone(R.id.tv_dot, true)
        }
    }

    private fun getContent(content: String?): String? {
        // Both null and empty content get the placeholder text.
        return if (content.isNullOrEmpty()) "暂无消息" else content
    }


}
