/*
 * Binds OfflineShop items into rows inflated from item_list_offline. Each bind looks up its views
 * by id on the row itself, because ViewHolder keeps no view references. A null item skips the
 * whole binding, so a recycled row keeps whatever text and image it last showed. The phone row is
 * hidden when both numbers are empty; otherwise it shows the mobile number, then the landline.
 */
package com.milavel.medicine.ui.offline.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.utils.GlideUtitls
import com.milavel.medicine.R
import com.milavel.medicine.ui.offline.bean.OfflineShop

class OfflineAdapter(context: Context?, type: Int) : BaseRecyclerAdapter<OfflineShop>(context, type) {
    override fun onCreateDefaultViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(mInflater.inflate(R.layout.item_list_offline, parent, false))
    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder, itemData: OfflineShop?, position: Int) {
        holder as ViewHolder

        itemData?.let {

            holder.itemView.findViewById<TextView>(R.id.tv_title).text = it.name
            holder.itemView.findViewById<TextView>(R.id.tv_linkename).text = it.linkman
            // The phone row's visibility is set in both branches, because recycled rows may carry
            // the previous item's state.
            if (it.phone.isNullOrEmpty() && it.telephone.isNullOrEmpty()) {
                holder.itemView.findViewById<LinearLayout>(R.id.llPhone).visibility = View.GONE
            } else {
                holder.itemView.findViewById<LinearLayout>(R.id.llPhone).visibility = View.VISIBLE
                // For example, phone "A" and telephone null gives "A  " with a trailing double
                // space. Phone null and telephone "B" gives "B".
                val phone = StringBuilder("")
                if (it.phone.isNullOrEmpty()) {
                } else {
                    phone.append(it.phone).append("  ")
                }
                phone.append(it.telephone ?: "")
                holder.itemView.findViewById<TextView>(R.id.tv_phone).text = phone
            }
            // The parts are joined with no separator, in the order province, city, county, then
            // street address.
            holder.itemView.findViewById<TextView>(R.id.tv_address).text = it.province + it.city + it.county + it.address

            // The picture URL is passed as-is to GlideUtitls.loadPhoto_ together with the
            // adapter's context.
            GlideUtitls.loadPhoto_(mContext, holder.itemView.findViewById<RoundedImageView>(R.id.iv_item), it.pic, false)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
