/*
 * Fills each after-sale row of a list with the goods picture and the money amount, inflating one
 * fixed layout for every row. Items arrive as AftersaleInfo from the base adapter, which calls the
 * create and bind hooks below.
 */
package com.milavel.medicine.ui.user.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.utils.GlideUtitls
import com.milavel.medicine.R
import com.milavel.medicine.ui.user.bean.AftersaleInfo

class BackmoneyAdapter(context: Context?) : BaseRecyclerAdapter<AftersaleInfo>(context, 0) {


    override fun onCreateDefaultViewHolder(parent: ViewGroup?, type: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_list_backmoney, parent, false)
        return ViewHolder(view)
    }

    /**
     * A null item leaves the row untouched. Otherwise the currency sign is prepended, so a money
     * value of 30 shows as "￥30", and the picture is loaded with the last loadPhoto flag set to
     * false.
     */
    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder?, item: AftersaleInfo?, position: Int) {
        val viewHolder = holder as ViewHolder
        if (item != null) {
            GlideUtitls.loadPhoto(mContext, viewHolder.itemView.findViewById<RoundedImageView>(R.id.iv_item), item.goods_pic, false)
            viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_money).setText("￥" + item.money)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
