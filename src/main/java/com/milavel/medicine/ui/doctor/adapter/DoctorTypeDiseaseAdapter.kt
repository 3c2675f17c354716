/*
 * Binds QALabel names into rows. While isFirst is true, the row equal to type gets a white
 * background and dark text, and all others get grey.
 */
package com.milavel.medicine.ui.doctor.adapter

import android.graphics.Color

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.milavel.medicine.R
import com.milavel.medicine.ui.qa.bean.QALabel

class DoctorTypeDiseaseAdapter(data:MutableList<QALabel>): BaseQuickAdapter<QALabel, BaseViewHolder>(R.layout.item_list_doctor_type_disease,data){
    var type:QALabel ?= null
    var isFirst:Boolean = true
    override fun convert(holder: BaseViewHolder, item: QALabel) {
        holder.setText(R.id.tv_item,item.name)
        // When isFirst is false no colours are set, so rows keep whatever colours they last had.
        if(isFirst){
            holder.setBackgroundColor(R.id.tv_item,Color.parseColor(if(item==type)"#ffffff" else "#FFF4F4F4"))
            holder.setTextColor(R.id.tv_item,Color.parseColor(if(item==type)"#111111" else "#444444"))
        }
    }
}
