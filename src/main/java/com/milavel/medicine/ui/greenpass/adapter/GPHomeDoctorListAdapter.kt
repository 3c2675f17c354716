/*
 * Binds each GPDoctorListBean to a doctor card showing photo, name, title, hospital with
 * department, introduction and price. Every field is written on each bind, so recycled holders
 * never keep another doctor's text.
 */
package com.milavel.medicine.ui.greenpass.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.R
import com.milavel.medicine.ui.greenpass.bean.GPDoctorListBean

//首页推荐的坐诊医生
class GPHomeDoctorListAdapter(data: MutableList<GPDoctorListBean>): BaseQuickAdapter<GPDoctorListBean, BaseViewHolder>(R.layout.gp_item_home_doctor_list_layout,data) {
    override fun convert(holder: BaseViewHolder, item: GPDoctorListBean) {
        val headIv = holder.getView<RoundedImageView>(R.id.headIv)
        // The raw pic value is resolved through StringUtils.getPhoto before GlideUtitls loads it
        // into the rounded image view.
        GlideUtitls.loadPhoto(context , headIv ,StringUtils.getPhoto(item.pic), true)
        // The name and content ids come from the base module's R class, not this module's.
        holder.setText(com.milavel.base.R.id.name,item.username)
        holder.setText(R.id.title,item.title)
        // Hospital and department share one line, separated by two spaces.
        holder.setText(R.id.description,item.hospital_name+"  "+item.dep_name)
        holder.setText(com.milavel.base.R.id.content,"专家简介："+item.intro)
        // The price shown is offline_money with a currency sign prefixed.
        holder.setText(R.id.price,"¥"+item.offline_money)
    }
}
