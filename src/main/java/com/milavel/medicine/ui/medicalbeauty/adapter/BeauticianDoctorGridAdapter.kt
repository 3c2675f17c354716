/*
 * Binds each BeauticianDoctor into a grid cell. The avatar is loaded through GlideUtitls from the
 * path that StringUtils.getPhoto returns, and the name, title, speciality and years of practice
 * are set as text. It fills the same views as BeauticianDoctorListAdapter and differs only in the
 * layout it inflates.
 */
package com.milavel.medicine.ui.medicalbeauty.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.R
import com.milavel.medicine.ui.medicalbeauty.bean.BeauticianDoctor

class BeauticianDoctorGridAdapter(data: MutableList<BeauticianDoctor>) :
    BaseQuickAdapter<BeauticianDoctor, BaseViewHolder>(R.layout.item_mb_insdetail_doctor_layout, data) {

    override fun convert(holder: BaseViewHolder, item: BeauticianDoctor) {
        GlideUtitls.loadPhoto(context, holder.getView<RoundedImageView>(R.id.doctorAvatar), StringUtils.getPhoto(item.pic), false)
        holder.setText(R.id.doctorName, item.username)
        holder.setText(R.id.doctorTag, item.beauty_title)
        holder.setText(R.id.doctorSpeciality, item.speciality)
        // The label is built by concatenation, so a work_age of 5 gives 从业5年.
        holder.setText(R.id.doctorWorkAge, "从业" + item.work_age + "年")
    }
}
