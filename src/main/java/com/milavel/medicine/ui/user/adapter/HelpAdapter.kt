/*
 * Shows help entries as a list, putting each HelpBean's title into the text view of a fixed row
 * layout.
 */
package com.milavel.medicine.ui.user.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.medicine.R
import com.milavel.medicine.ui.user.bean.HelpBean

class HelpAdapter(context: Context?, type: Int) : BaseRecyclerAdapter<HelpBean>(context, type) {
    override fun onCreateDefaultViewHolder(parent: ViewGroup?, type: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.item_list_help, parent, false)
        return ViewHolder(view)
    }

    /**
     * Only the title is bound. A null item leaves the row's text as it was, and no click handling
     * is set here.
     */
    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder?, item: HelpBean?, position: Int) {
        val viewHolder = holder as ViewHolder

        if (item != null) {
            viewHolder.itemView.findViewById<TextView>(R.id.tv_item).text = item.title
        }

    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
