/*
 * Draws a list of QALabel names in which one position, mIndex, is marked as selected. setIndex
 * stores a new position and redraws every row. Binding compares each row's position with mIndex to
 * choose the selected or plain look.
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

class DocotrTypeAdapter(
    context: Context?,
    type: Int
) : BaseRecyclerAdapter<QALabel>(context, type) {

    /**
     * Starts at 0, so the first row appears selected before any call to setIndex. The value is
     * never checked against the item count.
     */
    private var mIndex: Int = 0

    fun setIndex(index: Int) {
        mIndex = index
        // Refreshes the whole list so the previously selected row is also redrawn in its plain
        // style.
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * 创建默认样式的ViewHolder
     */
    override fun onCreateDefaultViewHolder(
        parent: ViewGroup?,
        type: Int
    ): RecyclerView.ViewHolder {
        val view: View? = mInflater.inflate(R.layout.item_list_doctor_type, parent, false)
        return ViewHolder(view!!)
    }

    /**
     * 渲染默认样式的ViewHolder
     */
    override fun onBindDefaultViewHolder(
        holder: RecyclerView.ViewHolder?,
        item: QALabel?,
        position: Int
    ) {
        val viewHolder: ViewHolder = holder as ViewHolder
        // Setting isSelected lets state-dependent drawables or colours in the layout react. A null
        // item leaves the name empty.
        viewHolder.itemView.findViewById<TextView>(R.id.tv_item).isSelected = mIndex == position
        viewHolder.itemView.findViewById<TextView>(R.id.tv_item).text = item?.name
        // Both branches set the line and the background because a recycled row may carry the other
        // state.
        if (mIndex == position) {
            viewHolder.itemView.findViewById<View>(R.id.line).visibility = View.VISIBLE
            viewHolder.itemView.findViewById<TextView>(R.id.tv_item)
                .setBackgroundColor(Color.parseColor("#ffffff"))
        }else{
            viewHolder.itemView.findViewById<View>(R.id.line).visibility = View.GONE
            viewHolder.itemView.findViewById<TextView>(R.id.tv_item)
                .setBackgroundColor(Color.parseColor("#FFF4F4F4"))
        }
    }
}
