/*
 * Renders a list of GPDepAdsBean entries as a single-selection column, highlighting the row whose
 * id matches currentItem with the theme text color, a lighter background and a visible select
 * flag. Every other row gets the default color and background, and its flag is removed from the
 * layout.
 */
package com.milavel.medicine.ui.greenpass.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.milavel.medicine.R
import com.milavel.medicine.ui.greenpass.bean.GPDepAdsBean

class GPFilterLeftAdapter(data: MutableList<GPDepAdsBean>?) : BaseQuickAdapter<GPDepAdsBean,BaseViewHolder>(R.layout.item_gp_filter_left_layout,data) {

    private val themeColor =Color.parseColor("#3CD0C1")
    private val blackColor =Color.parseColor("#333333")

    var currentItem : GPDepAdsBean? = null
        set(value) {
            // Assigning null falls back to the first item, or stays null on an empty list. Every
            // assignment then redraws all rows so the old and new selections both refresh.
            field = value ?: if(data.size>0) getItem(0) else null
            notifyDataSetChanged()
        }


    override fun convert(holder: BaseViewHolder, item: GPDepAdsBean) {
        holder.setGone(R.id.selectFlag,currentItem?.id != item.id)
        holder.setTextColor(R.id.titleTv,if(currentItem?.id == item.id) themeColor else blackColor)
        holder.setBackgroundResource(R.id.titleTv,if(currentItem?.id == item.id) R.color.white_FAFAFA else R.color.white_F5F5F5)
        holder.setText(R.id.titleTv,item.name)
    }
}
