/*
 * A multi-select list of disease names. Each row shows a name with a checked or unchecked icon,
 * based on whether the name is in mSelect. Tapping a row toggles the name in mSelect and redraws
 * the list. mSelect is a public var, so a caller can preset or replace the selection before or
 * after binding.
 */
package com.milavel.medicine.ui.healthclock.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.medicine.R

class SupplementOtherDiseasesAdapter(context: Context) : BaseRecyclerAdapter<String>(context, 0) {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Holds the selected names in the order they were tapped. Membership is by string value, so
     * repeated names share one state.
     */
    var mSelect: MutableList<String> = ArrayList()

    override fun onCreateDefaultViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.item_supplement_glucose_other_diseases_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder, item: String?, position: Int) {
        holder as ViewHolder
        item?.let {
            holder.itemView.findViewById<TextView>(R.id.name).text = it
            if (mSelect.contains(it)) {
                holder.itemView.findViewById<TextView>(R.id.name).setCompoundDrawablesWithIntrinsicBounds(mContext.resources.getDrawable(R.mipmap.icon_rect_checked), null, null, null)
            } else {
                holder.itemView.findViewById<TextView>(R.id.name).setCompoundDrawablesWithIntrinsicBounds(mContext.resources.getDrawable(R.mipmap.icon_rect_normar), null, null, null)
            }
            holder.itemView.findViewById<TextView>(R.id.name).setOnClickListener {
                if (mSelect.contains(item)) {
                    mSelect.remove(item)
                } else {
                    mSelect.add(item)
                }
                // The whole list is rebound, not just the tapped row, so every row's icon is
                // refreshed from mSelect.
                notifyDataSetChanged()
            }
        }
    }


}
