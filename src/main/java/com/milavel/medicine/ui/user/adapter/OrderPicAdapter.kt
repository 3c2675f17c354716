/*
 * Shows a list of pictures in rounded image views. Each item is a string handed to
 * GlideUtitls.loadPhoto, and rows are inflated from item_list_order_pics.
 */
package com.milavel.medicine.ui.user.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.utils.GlideUtitls
import com.milavel.medicine.R

class OrderPicAdapter(context: Context) : BaseRecyclerAdapter<String>(context, 0) {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateDefaultViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.item_list_order_pics, parent, false)
        return ViewHolder(view)
    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder, item: String?, position: Int) {
        val vh = holder as ViewHolder
        // A null string skips loading, so a recycled image view keeps its previous picture.
        if (item != null) {
            GlideUtitls.loadPhoto(mContext, vh.itemView.findViewById<RoundedImageView>(R.id.iv_item), item, false)
        }
    }
}
