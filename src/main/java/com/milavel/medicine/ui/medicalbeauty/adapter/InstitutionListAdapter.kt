/*
 * Lists institutions, each with a storefront photo, its name, an introduction and a horizontal
 * strip of its doctors.
 */
package com.milavel.medicine.ui.medicalbeauty.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.R
import com.milavel.medicine.ui.medicalbeauty.bean.InstitutionItem
import com.milavel.medicine.ui.medicalbeauty.view.DoctorHListView

class InstitutionListAdapter(data: MutableList<InstitutionItem>) :
    BaseQuickAdapter<InstitutionItem, BaseViewHolder>(R.layout.item_mb_institution_list_layout, data) {

    override fun convert(holder: BaseViewHolder, item: InstitutionItem) {
        GlideUtitls.loadPhoto(
            context,
            holder.getView<RoundedImageView>(R.id.details_header),
            StringUtils.getPhoto(item.door_photos),
            false
        )
        holder.setText(R.id.institutionName, item.name)
        holder.setText(R.id.instDetailTime, item.intro)
        val doctorGrid = holder.getView<DoctorHListView>(R.id.doctorGrid)
        // Each doctor is reduced to its id, username and picture as a
        // DoctorHListView.DoctorPicListItem. The whole list goes to setData on every bind, so the
        // strip always matches the current row, and an empty doctor_list passes an empty list.
        val doctorList = item.doctor_list.map { DoctorHListView.DoctorPicListItem(it.doctor_id, it.username, it.pic) }
        doctorGrid.setData(doctorList)
    }
}
