/*
 * Renders a list of reviews, turning each MBComment.CommentItem into a row with the reviewer's
 * avatar and name, a formatted time, a star rating, the text and an image grid. All of it is set
 * in convert, so a recycled row shows only the current item's data.
 */
package com.milavel.medicine.ui.medicalbeauty.adapter

import android.widget.RatingBar
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.milavel.base.bean.ImgBean
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.StringUtils
import com.milavel.base.view.PicturesLayout
import com.milavel.medicine.R
import com.milavel.medicine.ui.medicalbeauty.bean.MBComment

class BeautyCommentListAdapter(data: MutableList<MBComment.CommentItem>) :
    BaseQuickAdapter<MBComment.CommentItem, BaseViewHolder>(R.layout.item_mb_comment_list_layout, data) {

    override fun convert(holder: BaseViewHolder, item: MBComment.CommentItem) {
        GlideUtitls.loadPhoto(context, holder.getView<RoundedImageView>(R.id.details_header), StringUtils.getPhoto(item.head_image), false)

        // Only an is_anonymity of exactly "1" replaces the nickname with 匿名用户, and any other
        // value, including an empty one, shows the nickname.
        holder.setText(R.id.commentName, if (item.is_anonymity == "1") "匿名用户" else item.nickname)

        holder.setText(R.id.commentTime, StringUtils.getDateToString_1(item.add_time))
        holder.getView<RatingBar>(R.id.commentScore).rating = item.grade.toFloat()
        holder.setText(R.id.commentContent, item.content)

        val picturesLayout = holder.getView<PicturesLayout>(R.id.commentImgPicturesLayout)
        picturesLayout.radiusValue = 5
        picturesLayout.maxShow = 6
        picturesLayout.column = 3
        // Each picture path is passed through StringUtils.getPhoto and wrapped in an ImgBean, and
        // an empty pic list yields an empty array.
        val imgBeans = item.pic.map { ImgBean(StringUtils.getPhoto(it)) }
        picturesLayout.image = imgBeans.toTypedArray()
    }
}
