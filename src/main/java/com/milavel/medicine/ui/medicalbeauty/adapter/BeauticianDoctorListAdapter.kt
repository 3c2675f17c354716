/*
 * Binds each BeauticianDoctor into a row of item_mb_beautician_doctor_list_layout, filling the
 * avatar, name, title, speciality and years worked. BaseQuickAdapter calls convert on every bind,
 * so every view is set each time and nothing carries over from a recycled row.
 */
package com.milavel.medicine.ui.medicalbeauty.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.R
import com.milavel.medicine.ui.medicalbeauty.bean.BeauticianDoctor

class BeauticianDoctorListAdapter(data: MutableList<BeauticianDoctor>) :
    BaseQuickAdapter<BeauticianDoctor, BaseViewHolder>(R.layout.item_mb_beautician_doctor_list_layout, data) {

    override fun convert(holder: BaseViewHolder, item: BeauticianDoctor) {
        // The avatar path goes through StringUtils.getPhoto before GlideUtitls loads it into the
        // rounded image.
        GlideUtitls.loadPhoto(context, holder.getView<RoundedImageView>(R.id.doctorAvatar), StringUtils.getPhoto(item.pic), false)
        holder.setText(R.id.doctorName, item.username)
        holder.setText(R.id.doctorTag, item.beauty_title)
        holder.setText(R.id.doctorSpeciality, item.speciality)
        holder.setText(R.id.doctorWorkAge, "从业" + item.work_age + "年")
    }
}
