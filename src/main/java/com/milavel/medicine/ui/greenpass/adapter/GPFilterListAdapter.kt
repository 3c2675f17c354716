/*
 * Shows plain strings with a select flag visible only on the row equal to currentStr; each
 * assignment to currentStr redraws the whole list.
 */
package com.milavel.medicine.ui.greenpass.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.milavel.medicine.R

class GPFilterListAdapter(data: MutableList<String>) : BaseQuickAdapter<String,BaseViewHolder>(R.layout.item_gp_filter_list_layout,data) {

    var currentStr : String = ""
        set(value) {
            // An empty string falls back to the first item; getItem(0) has no size check here, so
            // the list must already hold an entry when "" is assigned.
            field = value.ifEmpty { getItem(0) }
            notifyDataSetChanged()
        }

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setVisible(R.id.selectFlag,item == currentStr)
        holder.setText(R.id.titleTv,item)
    }
}
