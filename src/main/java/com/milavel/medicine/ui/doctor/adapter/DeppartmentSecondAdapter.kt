/*
 * Lists QALabel names and marks the row at mIndex as selected. Unlike DeppartmentFirstAdapter it
 * sets no background, so any visual difference depends on how tv_item renders its selected state.
 */
package com.milavel.medicine.ui.doctor.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.medicine.R
import com.milavel.medicine.ui.qa.bean.QALabel

class DeppartmentSecondAdapter(context: Context?, type: Int) : BaseRecyclerAdapter<QALabel>(context, type) {


    /**
     * Selected position, starting at 0 and not checked against the item count.
     */
    private var mIndex = 0

    /**
     * A full rebind, so both the old and the new selected rows update.
     */
    fun setIndex(index: Int) {
        mIndex = index
        notifyDataSetChanged()
    }


    override fun onCreateDefaultViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {

        val view = mInflater.inflate(R.layout.item_department_second, parent, false)
        return ViewHolder(view)
    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder?, entity: QALabel?, position: Int) {

        val viewHolder = holder as ViewHolder
        viewHolder.itemView.findViewById<TextView>(R.id.tv_item).isSelected = (mIndex == position)
        viewHolder.itemView.findViewById<TextView>(R.id.tv_item).text = entity?.name


    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
