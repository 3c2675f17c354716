/*
 * Shows OrderBean orders as rows with the order number, a status label mapped from a string code,
 * a goods preview, the total, the item count and the time. The preview comes from goods_pic split
 * on '|': one entry shows a single photo with the goods name, while several hide that group and
 * fill a nested RecyclerView through GoodOrderPicAdapter. Every visibility is set in both
 * branches, so a recycled row never shows both previews.
 */
package com.milavel.medicine.ui.institution.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.utils.GlideUtitls
import com.milavel.medicine.R
import com.milavel.medicine.ui.user.bean.OrderBean

class GoodOrderAdapter(context: Context?, type: Int) :
    BaseRecyclerAdapter<OrderBean>(context, type) {
    override fun onCreateDefaultViewHolder(parent: ViewGroup?, type: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.item_institution_order, parent, false)
        return ViewHolder(view)
    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder?, item: OrderBean?, position: Int) {
        // As in the other adapters, nothing is bound for a null item or row view.
        val view = (holder as ViewHolder).itemView
        if (view != null && item != null) {
            view.findViewById<TextView>(R.id.tvOrderSn).text = String.format("订单编号：%s", item.order_sn)
            //state:1=待付款，2=待发货，3=待收货，4=交易关闭，5=交易成功，6=交易取消
            view.findViewById<TextView>(R.id.tvState).text = when (item.status) {
                "1" -> "待付款"
                "2" -> "待发货"
                "3" -> "待收货"
                "4" -> "交易关闭"
                "5" -> "交易成功"
                "6" -> "交易取消"
                else -> "不确定"
            }

            // split always returns at least one entry, so an empty string gives one empty address
            // and takes the single-photo branch. goods_pic is read here without a null check.
            val list = item.goods_pic.split("|")
            // "x.jpg" takes this branch, while "x.jpg|y.jpg" gives two entries and the nested
            // list.
            if (list.size == 1) {
                view.findViewById<Group>(R.id.groupGood).visibility = View.VISIBLE
                view.findViewById<RecyclerView>(R.id.recyclerGood).visibility = View.GONE
                GlideUtitls.loadPhoto(mContext, view.findViewById<ImageFilterView>(R.id.ivPhoto), list[0], false)
                view.findViewById<TextView>(R.id.tvTitle).text = item.goods_name
            } else {
                view.findViewById<Group>(R.id.groupGood).visibility = View.GONE
                view.findViewById<RecyclerView>(R.id.recyclerGood).visibility = View.VISIBLE
                // A new picture adapter is built on every bind, replacing any adapter the recycled
                // row held, so pictures from another order are not kept.
                var adapter = GoodOrderPicAdapter(mContext)
                adapter.resetItem(list)
                view.findViewById<RecyclerView>(R.id.recyclerGood).adapter = adapter
            }

            // %s prints total and num through their string form, whatever their types are.
            view.findViewById<TextView>(R.id.tvPrices).text = String.format("¥%s", item.total)
            view.findViewById<TextView>(R.id.tvCount).text = String.format("共%s件", item.num)
            view.findViewById<TextView>(R.id.tvTime).text = item.time
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
