/*
 * Binds ChuFangDetail items into item_list_chufang_detail rows, writing name and desc into
 * tv_title and tv_desc; BaseQuickAdapter owns the list and calls convert for each row.
 */
package com.milavel.medicine.ui.chufang.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.milavel.medicine.R
import com.milavel.medicine.ui.chufang.bean.ChuFangDetail

class ChuFangDetailAdapter(data: MutableList<ChuFangDetail>) : BaseQuickAdapter<ChuFangDetail, BaseViewHolder>(R.layout.item_list_chufang_detail, data) {
    override fun convert(holder: BaseViewHolder, item: ChuFangDetail) {
        holder.setText(R.id.tv_title, item.name)
        holder.setText(R.id.tv_desc, item.desc)
    }
}
