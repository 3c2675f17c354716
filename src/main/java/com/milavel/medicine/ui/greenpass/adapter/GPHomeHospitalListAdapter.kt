/*
 * Binds each GPHospitalListBean to a hospital card with door photo, name, address and up to two
 * label tags. The number of labels decides which tag views appear.
 */
package com.milavel.medicine.ui.greenpass.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.R
import com.milavel.medicine.ui.greenpass.bean.GPHospitalListBean

class GPHomeHospitalListAdapter(data: MutableList<GPHospitalListBean>) : BaseQuickAdapter<GPHospitalListBean,BaseViewHolder>(R.layout.gp_item_home_hospital_list_layout,data){
    override fun convert(holder: BaseViewHolder, item: GPHospitalListBean) {
        val headIv = holder.getView<RoundedImageView>(R.id.headIv)
        GlideUtitls.loadPhoto(context , headIv ,StringUtils.getPhoto(item.door_photos), true)
        holder.setText(com.milavel.base.R.id.name,item.name)
        holder.setText(R.id.description,item.hospital_address)
        // For example, ["A"] shows tag1 as "A" and removes tag2; ["A","B"] fills both; an empty
        // list or three or more labels hide both tags, so a longer list shows none of its labels.
        when(item.labels.size){
            1 -> {
                holder.setVisible(R.id.tag1,true)
                // tag2 is removed explicitly because a recycled holder may still show a second
                // label from an earlier two-label row.
                holder.setGone(R.id.tag2,true)
                holder.setText(R.id.tag1,item.labels[0])
            }
            2 -> {
                holder.setVisible(R.id.tag1,true)
                holder.setVisible(R.id.tag2,true)
                holder.setText(R.id.tag1,item.labels[0])
                holder.setText(R.id.tag2,item.labels[1])
            }
            else -> {
                holder.setGone(R.id.tag1,true)
                holder.setGone(R.id.tag2,true)
            }
        }
    }
}
