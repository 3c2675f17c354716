/*
 * Lists case studies, each with the doctor's avatar, name and title, a post time, the case title,
 * its photos and an optional linked service item. Tapping the linked item opens
 * ServiceShopDetailActivity for that item's id, and convert hides that block when the case has no
 * item.
 */
package com.milavel.medicine.ui.medicalbeauty.adapter

import android.content.Intent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.milavel.base.bean.ImgBean
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.StringUtils
import com.milavel.base.view.PicturesLayout
import com.milavel.medicine.R
import com.milavel.medicine.ui.medicalbeauty.activity.ServiceShopDetailActivity
import com.milavel.medicine.ui.medicalbeauty.bean.CaseListItem

class CaseStudyListAdapter(data: MutableList<CaseListItem>) :
    BaseQuickAdapter<CaseListItem, BaseViewHolder>(R.layout.item_mb_insdetail_casestudy_layout, data) {

    init {
        addChildClickViewIds(R.id.itemLayout)
        // The handler reads item_id from the clicked position, passes it as the "itemId" extra and
        // starts the activity from the adapter's context.
        setOnItemChildClickListener { _, _, position ->
            val context = this.context
            val intent = Intent(context, ServiceShopDetailActivity::class.java)
            intent.putExtra("itemId", data[position].item_id)
            context.startActivity(intent)
        }
    }

    override fun convert(holder: BaseViewHolder, item: CaseListItem) {
        GlideUtitls.loadPhoto(context, holder.getView<RoundedImageView>(R.id.doctorAvatar), StringUtils.getPhoto(item.head_image), false)
        holder.setText(R.id.doctorName, item.username)
        holder.setText(R.id.doctorTag, item.beauty_title)
        holder.setText(R.id.commentTime, StringUtils.getDateToString_1(item.add_time))
        // The title gets a fixed "[项目] " prefix, so a title "A" displays as "[项目] A".
        holder.setText(R.id.caseTitle, "[项目] " + item.title)

        val picturesLayout = holder.getView<PicturesLayout>(R.id.commentImgPicturesLayout)
        picturesLayout.radiusValue = 5
        val imgBeans = item.pic.map { ImgBean(StringUtils.getPhoto(it)) }
        picturesLayout.image = imgBeans.toTypedArray()

        // An empty item_id hides the block. The else branch must make the block visible again,
        // because a recycled holder may have hidden it for an earlier row.
        if (item.item_id.isEmpty()) {
            holder.setGone(R.id.itemLayout, true)
        } else {
            holder.setVisible(R.id.itemLayout, true)
            GlideUtitls.loadPhoto(context, holder.getView<RoundedImageView>(R.id.itemPic), StringUtils.getPhoto(item.item_pic), false)
            holder.setText(R.id.itemName, item.item_name)
            holder.setText(R.id.itemPrice, item.current_price)
        }
    }
}
