/*
 * Lists the children of a GPDepAdsBean, marking the one whose id matches currentItem by text color
 * alone, with no flag or background change; each assignment to currentItem redraws all rows.
 */
package com.milavel.medicine.ui.greenpass.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.milavel.medicine.R
import com.milavel.medicine.ui.greenpass.bean.GPDepAdsBean

class GPFilterRightAdapter(data: MutableList<GPDepAdsBean.Child>) : BaseQuickAdapter<GPDepAdsBean.Child,BaseViewHolder>(R.layout.item_gp_filter_right_layout,data) {

    private val themeColor =Color.parseColor("#3CD0C1")
    private val blackColor =Color.parseColor("#333333")

    var currentItem : GPDepAdsBean.Child? = null
        set(value) {
            // Null falls back to the first child, or to null when the list is empty, so a default
            // selection needs data set before currentItem is assigned.
            field = value ?: if(data.size>0) getItem(0) else null
            notifyDataSetChanged()
        }

    override fun convert(holder: BaseViewHolder, item: GPDepAdsBean.Child) {
        holder.setTextColor(R.id.titleTv,if(currentItem?.id == item.id) themeColor else blackColor)
        holder.setText(R.id.titleTv,item.name)
    }
}
