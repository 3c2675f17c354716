/*
 * Shows paid video orders in a RecyclerView by filling BaseRecyclerAdapter's default view-holder
 * hooks. Each row is inflated from item_list_video_order and wrapped in the nested ViewHolder.
 * Binding then fills the row's views straight from one VideoOrder: order code, title, pay time,
 * payment method, price, duration and cover image. Views are looked up by id on every bind rather
 * than cached in the holder.
 */
package com.milavel.medicine.ui.user.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.R
import com.milavel.medicine.ui.user.bean.VideoOrder

class VideoOrderAdapter(context: Context, mode: Int): BaseRecyclerAdapter<VideoOrder>(context, mode) {

    override fun onCreateDefaultViewHolder(parent: ViewGroup?, type: Int): RecyclerView.ViewHolder {
        val inflater = mInflater.inflate(R.layout.item_list_video_order, parent, false)
        return ViewHolder(inflater)
    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder?, item: VideoOrder?, position: Int) {
        // This cast holds because onCreateDefaultViewHolder only creates this nested ViewHolder,
        // which shadows the same-named top-level class in this package.
        val viewHolder = holder as ViewHolder
        val itemView = viewHolder.itemView
        if (itemView != null && item != null) {
            itemView.findViewById<TextView>(R.id.tv_ordercode).text = "订单编号："+item.order_code
            itemView.findViewById<TextView>(R.id.tv_title).text = item.title
            itemView.findViewById<TextView>(R.id.tv_time).text = "支付时间："+ StringUtils.stampToDate(item.pay_time)

            val findViewById = itemView.findViewById<TextView>(R.id.tv_type)
            // pay_class is matched as a string, so "1" shows WeChat, "2" shows Alipay, and any
            // other value falls back to the unknown label.
            when(item.pay_class){
                "1"->{findViewById.text = "支付方式：微信"}
                "2"->{findViewById.text = "支付方式：支付宝"}
                else->{findViewById.text = "支付方式：未知"}
            }

            itemView.findViewById<TextView>(R.id.tv_money).text = "￥"+ item.price

            itemView.findViewById<QMUIRoundButton>(R.id.tv_video_duration).text = StringUtils.getFormatTime(item.time_span)

            val findViewById1 = itemView.findViewById<RoundedImageView>(R.id.iv_item)
            GlideUtitls.loadPhoto(mContext,findViewById1,item.pic,true)

        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
