/*
 * Fills recharge option rows from RechargePriceBean with an optional logo, a title, a subtitle and
 * a price. Every view is looked up by id on each bind from item_my_recharge_price.
 */
package com.milavel.medicine.ui.user.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.utils.GlideUtitls
import com.milavel.medicine.R
import com.milavel.medicine.ui.user.bean.RechargePriceBean

class RechargePriceAdapter(mContext: Context) : BaseRecyclerAdapter<RechargePriceBean>(mContext, 0) {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    public override fun onCreateDefaultViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.item_my_recharge_price, parent, false)
        return ViewHolder(view)
    }

    public override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder, item: RechargePriceBean?, position: Int) {
        val vh = holder as ViewHolder
        if (item != null) {
            // ivPhoto is first looked up as nullable, so a layout without it still binds the text
            // without failing. When the view is present, the logo is loaded with the extra
            // argument 5.
            if (vh.itemView.findViewById<View?>(R.id.ivPhoto) != null) {
                GlideUtitls.loadPhoto(mContext, vh.itemView.findViewById<ImageView>(R.id.ivPhoto), item.logo_img, 5)
            }
            vh.itemView.findViewById<TextView>(R.id.tvTitle).text = item.title
            vh.itemView.findViewById<TextView>(R.id.tvContent).text = item.sub_title
            // money is inserted as text after a yen sign; for example, "30" shows "¥30".
            vh.itemView.findViewById<TextView>(R.id.tvPrice).text = String.format("¥%s", item.money)
        }
    }
}
