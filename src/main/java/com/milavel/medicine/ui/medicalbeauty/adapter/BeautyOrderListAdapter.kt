/*
 * Shows the user's beauty-service orders. convert fills in the order number, item picture, name
 * and paid amount, then picks a state label and the visible action buttons from the refund, status
 * and is_comment strings. The seven button ids are registered in init as child-click targets, so
 * taps reach whatever OnItemChildClickListener the screen sets, and that listener can tell the
 * buttons apart by id.
 */
package com.milavel.medicine.ui.medicalbeauty.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.R
import com.milavel.medicine.ui.medicalbeauty.bean.BeautyOrderItem

class BeautyOrderListAdapter(data: MutableList<BeautyOrderItem>) :
    BaseQuickAdapter<BeautyOrderItem, BaseViewHolder>(R.layout.item_mb_beauty_order_list_layout, data) {

    init {
        addChildClickViewIds(R.id.cancelOrder, R.id.delete, R.id.orderRefund, R.id.buyAgain, R.id.goPay, R.id.showCouponCode, R.id.service)
    }

    override fun convert(holder: BaseViewHolder, item: BeautyOrderItem) {
        holder.setText(R.id.hospitalName, "订单编号：${item.order_num}")
        GlideUtitls.loadPhoto(context, holder.getView<RoundedImageView>(R.id.itemPic), StringUtils.getPhoto(item.item_pic), false)
        holder.setText(R.id.itemName, item.item_name)
        holder.setText(R.id.itemPrice, item.pay_amount)
        //隐藏所有控件
        holder.setGone(R.id.cancelOrder, true)
        holder.setGone(R.id.delete, true)
        holder.setGone(R.id.orderRefund, true)
        holder.setGone(R.id.buyAgain, true)
        holder.setGone(R.id.goPay, true)
        holder.setGone(R.id.showCouponCode, true)
        holder.setGone(R.id.service, true)
        when {
            // The refund check comes first and overrides status, so refund "2" with status "0"
            // shows 退款中 and only the refund button, not the payment buttons.
            item.refund == "1" || item.refund == "2" -> {
                holder.setText(R.id.orderState, "退款中")
                holder.setVisible(R.id.orderRefund, true)
            }
            item.status == "0" -> {
                holder.setText(R.id.orderState, "待付款")
                holder.setVisible(R.id.cancelOrder, true)
                holder.setVisible(R.id.goPay, true)
            }
            item.status == "1" -> {
                holder.setText(R.id.orderState, "待使用")
                holder.setVisible(R.id.showCouponCode, true)
            }
            item.status == "2" -> {
                holder.setText(R.id.orderState, "已取消")
                holder.setVisible(R.id.delete, true)
            }
            item.status == "3" -> {
                holder.setText(R.id.orderState, "已过期")
                holder.setVisible(R.id.delete, true)
            }
            item.status == "4" -> {
                holder.setText(R.id.orderState, "已退款")
            }
            item.status == "5" -> {
                holder.setText(R.id.orderState, "已使用")
                // For status "5" the label stays 已使用 either way; an is_comment of "1" shows the
                // service button and any other value shows buy-again.
                if (item.is_comment == "1") {
                    holder.setVisible(R.id.service, true)
                } else {
                    holder.setVisible(R.id.buyAgain, true)
                }
            }
            item.status == "6" -> {
                if (item.is_comment == "1") {
                    //设置文字
                    holder.setText(R.id.orderState, "已完成")
                    holder.setVisible(R.id.service, true)
                } else {
                    //设置文字
                    holder.setText(R.id.orderState, "交易成功")
                    holder.setVisible(R.id.buyAgain, true)
                }
            }
            else -> {
                holder.setText(R.id.orderState, "已关闭")
            }
        }
    }
}
