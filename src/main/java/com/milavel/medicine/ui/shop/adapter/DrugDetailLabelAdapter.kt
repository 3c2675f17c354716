/*
 * Shows each DrugDetail.Property as a label row, with its name beside its content.
 * onCreateDefaultViewHolder inflates item_drug_detail_label and onBindDefaultViewHolder copies the
 * two strings into it.
 */
package com.milavel.medicine.ui.shop.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.medicine.R
import com.milavel.medicine.ui.shop.bean.DrugDetail

import kotlinx.android.synthetic.main.item_drug_detail_label.view.*

class DrugDetailLabelAdapter(context: Context,viewType: Int): BaseRecyclerAdapter<DrugDetail.Property>(context,viewType) {
    override fun onCreateDefaultViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        val view = mInflater.inflate(R.layout.item_drug_detail_label, parent, false)
        return ViewHolder(view)
    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder?, item: DrugDetail.Property?, position: Int) {
        // The cast assumes every holder came from onCreateDefaultViewHolder above.
        holder as ViewHolder
        // A null item leaves the text from whatever row this recycled holder last showed.
        item?.let {
            holder.itemView.tvLabel.text = item.name
            holder.itemView.tvLabelInfo.text = item.content
        }
    }
    class ViewHolder(view: View): RecyclerView.ViewHolder(view){

    }
}
