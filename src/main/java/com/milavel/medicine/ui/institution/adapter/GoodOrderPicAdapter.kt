/*
 * Shows a list of picture address strings, one image per row. GoodOrderAdapter uses it for orders
 * with more than one goods picture.
 */
package com.milavel.medicine.ui.institution.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.recyclerview.widget.RecyclerView

import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.utils.GlideUtitls
import com.milavel.medicine.R

class GoodOrderPicAdapter(context: Context?) : BaseRecyclerAdapter<String>(context, 0) {
    override fun onCreateDefaultViewHolder(parent: ViewGroup?, type: Int): RecyclerView.ViewHolder {
        // It inflates from mContext with LayoutInflater rather than the base mInflater.
        var view = LayoutInflater.from(mContext).inflate(R.layout.item_institution_order_pic, parent, false)
        return ViewHolder(view)
    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder?, item: String?, position: Int) {
        val view = (holder as ViewHolder).itemView
        // A null entry binds nothing, so the recycled image stays as it was.
        if (item != null) {
            GlideUtitls.loadPhoto(mContext, view.findViewById<ImageFilterView>(R.id.ivPhoto), item, false)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
