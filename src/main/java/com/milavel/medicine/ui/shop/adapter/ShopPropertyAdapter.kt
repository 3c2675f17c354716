/*
 * Lists DrugDetail.Property entries as key/value rows in the item_list_shop_property layout, with
 * name as key and content as value. The view type is fixed at 0 in the base constructor.
 */
package com.milavel.medicine.ui.shop.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.medicine.R
import com.milavel.medicine.ui.shop.bean.DrugDetail

import kotlinx.android.synthetic.main.item_list_shop_property.view.*

class ShopPropertyAdapter(context:Context) : BaseRecyclerAdapter<DrugDetail.Property>(context, 0) {
    override fun onCreateDefaultViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        // Inflates through LayoutInflater.from(mContext) rather than the base class's mInflater.
        // Passing attachToRoot false leaves adding the view to RecyclerView.
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_list_shop_property,parent,false)
        return ViewHolder(view)
    }

    override fun onBindDefaultViewHolder(
        holder: RecyclerView.ViewHolder?,
        item: DrugDetail.Property?,
        position: Int
    ) {
        holder as ViewHolder
        // Null items are skipped, leaving the recycled row's previous text.
        item?.let {
            holder.itemView.tv_key.text = item.name
            holder.itemView.tv_value.text = item.content
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    }
}
