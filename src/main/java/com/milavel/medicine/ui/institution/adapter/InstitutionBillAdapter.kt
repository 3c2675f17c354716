/*
 * Binds bill line items to rows of item_institution_bill, showing the goods name, payment time and
 * a signed, colored amount. The base adapter calls onCreateDefaultViewHolder to inflate a row and
 * onBindDefaultViewHolder to fill it.
 */
package com.milavel.medicine.ui.institution.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.medicine.R
import com.milavel.medicine.ui.institution.bean.InstitutionBillBean

class InstitutionBillAdapter(context: Context, type: Int) : BaseRecyclerAdapter<InstitutionBillBean.BillBean>(context, type) {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateDefaultViewHolder(parent: ViewGroup?, type: Int): RecyclerView.ViewHolder {
        return ViewHolder(mInflater.inflate(R.layout.item_institution_bill, parent, false))
    }

    /**
     * A null item leaves the row as it was inflated. When refund equals 3, the amount gets a minus
     * sign and the first color. Any other value, null included, gets a plus sign and the second
     * color. For example, money "12.50" with refund 3 shows "-12.50".
     */
    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder?, item: InstitutionBillBean.BillBean?, position: Int) {
        val itemView = (holder as ViewHolder).itemView
        if (itemView != null && item != null) {
            itemView.findViewById<TextView>(R.id.tvName).text = item.goods_name
            itemView.findViewById<TextView>(R.id.tvTime).text = item.pay_time
            itemView.findViewById<TextView>(R.id.tvPrice).text =
                    (if (item.refund == 3) "-" else "+") + item.money
            itemView.findViewById<TextView>(R.id.tvPrice).setTextColor(
                    Color.parseColor(if (item.refund == 3) "#FF333333" else "#FFFB5E57"))
        }
    }

}
