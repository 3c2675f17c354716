/*
 * Shows QALabel names as a column of tabs where the row whose position equals mIndex is
 * highlighted. setIndex moves the highlight and rebinds every row. Each bind compares the row's
 * position with mIndex to set the text's selected state, the indicator line and the background
 * colour. mIndex starts at 0, so the first row is highlighted until setIndex is called.
 */
package com.milavel.medicine.ui.healthy.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.medicine.R
import com.milavel.medicine.ui.qa.bean.QALabel

class HealthyTypeAdapter(context: Context?, type: Int) : BaseRecyclerAdapter<QALabel>(context, type) {
    private var mIndex = 0

    fun setIndex(index: Int) {
        mIndex = index
        // A full refresh rebinds both the old and the new highlighted rows.
        notifyDataSetChanged()
    }

    override fun onCreateDefaultViewHolder(parent: ViewGroup?, type: Int): RecyclerView.ViewHolder {
        val v = mInflater.inflate(R.layout.item_list_doctor_type, parent, false)
        return ViewHolder(v)
    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder?, item: QALabel?, position: Int) {
        val viewHolder = holder as ViewHolder
        viewHolder.itemView.findViewById<TextView>(R.id.tv_item).isSelected = mIndex == position
        // A null item passes a null name, which leaves the tab text empty.
        viewHolder.itemView.findViewById<TextView>(R.id.tv_item).setText(item?.name)
        // Both branches set the line and the background, so a recycled row never keeps the look of
        // its old position. Example: with mIndex 2, row 2 shows the line on white, and rows 0, 1
        // and 3 hide it on grey.
        if (mIndex == position) {
            viewHolder.itemView.findViewById<View>(R.id.line).setVisibility(View.VISIBLE)
            viewHolder.itemView.findViewById<TextView>(R.id.tv_item).setBackgroundColor(Color.parseColor("#ffffff"))
        } else {
            viewHolder.itemView.findViewById<View>(R.id.line).setVisibility(View.GONE)
            viewHolder.itemView.findViewById<TextView>(R.id.tv_item).setBackgroundColor(Color.parseColor("#FFF4F4F4"))
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
