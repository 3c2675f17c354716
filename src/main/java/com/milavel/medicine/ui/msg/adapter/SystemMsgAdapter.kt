/*
 * Binds system message rows from SystemMsg items: message_type chooses a label and an icon, status
 * decides whether the unread dot shows, and content fills the body text. A null item is still
 * bound and falls through to the fallback label, a visible dot and empty text.
 */
package com.milavel.medicine.ui.msg.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.medicine.R
import com.milavel.medicine.ui.msg.bean.SystemMsg

class SystemMsgAdapter(context: Context, type: Int) : BaseRecyclerAdapter<SystemMsg>(context, type) {
    private var mIndex = 0

    override fun onCreateDefaultViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.item_list_system_msg, parent, false)
        return ViewHolder(view)
    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder, item: SystemMsg?, position: Int) {
        (holder as ViewHolder).let {
            // Any type other than 1 to 5, including 7 and null, gets the fallback label; type 3 is
            // labelled with different text from its title in MsgTabListAdapter.
            it.itemView.findViewById<TextView>(R.id.tv_apply_label).text = when (item?.message_type) {
                "1" -> {
                    "系统消息"
                }
                "2" -> {
                    "预约通知"
                }
                "3" -> {
                    "排班提醒"
                }
                "4" -> {
                    "订单通知"
                }
                "5" -> {
                    "消息提醒"
                }
                else -> {
                    "不确定"
                }
            }
            // Only status "1" hides the dot. Any other value, or a missing one, shows it; for
            // example, status "0" keeps it visible.
            if ("1" == item?.status) {
                it.itemView.findViewById<TextView>(R.id.tv_dot).visibility = View.GONE
            } else {
                it.itemView.findViewById<TextView>(R.id.tv_dot).visibility = View.VISIBLE
            }
            // A type with no branch here leaves the icon from the row's previous bind.
            when (item?.message_type) {
                "1" -> {
                    it.itemView.findViewById<ImageView>(R.id.iv_apply).setImageResource(R.mipmap.ic_msg_system_type)

                }
                "2" -> {
                    it.itemView.findViewById<ImageView>(R.id.iv_apply).setImageResource(R.mipmap.ic_msg_apply_type)

                }
                "3" -> {
                    it.itemView.findViewById<ImageView>(R.id.iv_apply).setImageResource(R.mipmap.ic_msg_schedule_type)
                }
                "4" -> {
                    it.itemView.findViewById<ImageView>(R.id.iv_apply).setImageResource(R.mipmap.ic_msg_order_type)
                }
                "5" -> {
                    it.itemView.findViewById<ImageView>(R.id.iv_apply).setImageResource(R.mipmap.ic_msg_system_type)
                }
            }
            // When item or content is null this sets null text, which the TextView shows as empty.
            it.itemView.findViewById<TextView>(R.id.tv_apply_content).text = item?.content

        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
