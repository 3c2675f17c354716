/*
 * Shows each string of the list in the tvTitle text view of a label row. There is no click
 * handling or selection state.
 */
package com.milavel.medicine.ui.doctor.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.medicine.R

class DoctorLabelAdapter(
    context: Context?,
    type: Int,
) : BaseRecyclerAdapter<String>(context, type) {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateDefaultViewHolder(parent: ViewGroup?, type: Int): RecyclerView.ViewHolder {
        return ViewHolder(mInflater.inflate(R.layout.item_doctor_detail_label, parent, false))
    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder?, item: String?, position: Int) {
        val viewHolder = holder as ViewHolder
        // A null item is skipped, so a recycled row keeps the text it showed before.
        item?.let {
            viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tvTitle).text = it
        }


    }

}
