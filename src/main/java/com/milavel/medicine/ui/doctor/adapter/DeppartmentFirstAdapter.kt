/*
 * Shows QALabel names as a single-choice list. The row at mIndex is marked selected and given a
 * white background, while every other row gets a light grey one.
 */
package com.milavel.medicine.ui.doctor.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.medicine.R
import com.milavel.medicine.ui.qa.bean.QALabel

class DeppartmentFirstAdapter(context: Context? ,type:Int) : BaseRecyclerAdapter<QALabel>(context,type) {


    /**
     * Adapter position of the highlighted row, starting at the first row. It is not range-checked,
     * so an index past the end highlights nothing.
     */
    private var mIndex = 0

    /**
     * Rebinds every row, so the old highlight is cleared as well as the new one drawn.
     */
    fun setIndex(index:Int) {
        mIndex = index
        notifyDataSetChanged()
    }
    fun getIndex() :Int{
      return mIndex
    }


    override fun onCreateDefaultViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {

        val view = mInflater.inflate(R.layout.item_department_first, parent, false)
        return ViewHolder(view)
    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder?, entity: QALabel?, position: Int) {

        val viewHolder = holder as ViewHolder
        viewHolder.itemView.findViewById<TextView>(R.id.tv_item).isSelected = (mIndex == position)
        viewHolder.itemView.findViewById<TextView>(R.id.tv_item).text = entity?.name
        if (mIndex == position) {
            viewHolder.itemView.findViewById<TextView>(R.id.tv_item).setBackgroundColor(Color.parseColor("#ffffff"))
        }else{
            viewHolder.itemView.findViewById<TextView>(R.id.tv_item).setBackgroundColor(Color.parseColor("#FFF4F4F4"))
        }

    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
