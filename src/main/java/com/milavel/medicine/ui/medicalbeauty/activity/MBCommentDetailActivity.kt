/*
 * Displays one comment that was already loaded elsewhere: avatar, name, time, star rating, text
 * and pictures. The whole comment arrives as a Serializable extra under "param". initBundle stores
 * it in mDetail, and initData copies its fields into the views, so this screen makes no request of
 * its own.
 */
package com.milavel.medicine.ui.medicalbeauty.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RatingBar
import android.widget.TextView
import com.makeramen.roundedimageview.RoundedImageView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.basic.BaseActivity
import com.milavel.base.bean.ImgBean
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.StringUtils
import com.milavel.base.view.PicturesLayout
import com.milavel.medicine.R
import com.milavel.medicine.ui.medicalbeauty.bean.MBComment

class MBCommentDetailActivity : BaseActivity() {
    /**
     * Null until initBundle reads the extra; initData does nothing while it stays null.
     */
    var mDetail: MBComment.CommentItem? = null

    companion object {
        // The whole comment goes under "param", as initBundle reads it.
        fun show(context: Context, item: MBComment.CommentItem) {
            context.startActivity(Intent(context, MBCommentDetailActivity::class.java).putExtra("param", item))
        }
    }
    override fun getContentView() = R.layout.activity_mb_comment_detail_layout

    override fun initBundle(bundle: Bundle?): Boolean {
        // A missing bundle or key gives null here, but an extra of some other type would make the
        // cast throw.
        mDetail = bundle?.getSerializable("param") as MBComment.CommentItem?
        if (mDetail == null) {
            // Without a comment there is nothing to show, so the base initBundle is skipped and
            // false is returned.
            return false
        }
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()
        val layout = findViewById<QMUITopBarLayout>(R.id.topBar).apply {
            setTitle("评价详情")
            addLeftBackImageButton().setOnClickListener {
                finish()
            }
        }

    }

    override fun initData() {
        super.initData()
        mDetail?.apply {
            GlideUtitls.loadPhoto(
                this@MBCommentDetailActivity, findViewById<RoundedImageView>(R.id.headImg),
                StringUtils.getPhoto(head_image), false
            )
            // Only is_anonymity equal to "1" hides the real name behind a fixed anonymous label;
            // any other value shows nickname.
            findViewById<TextView>(R.id.nickName).text = if (is_anonymity == "1") "匿名用户" else nickname
            findViewById<TextView>(R.id.dateTime).text = StringUtils.getDateToString_1(add_time)
            findViewById<RatingBar>(R.id.ratingBar).rating = grade.toFloat()
            findViewById<TextView>(R.id.commentContent).text = content
            // Each picture path goes through StringUtils.getPhoto, just as the avatar does, before
            // it is wrapped in ImgBean; an empty pic list gives an empty array.
            findViewById<PicturesLayout>(R.id.picLayout).setImage(pic
                    .map { ImgBean(StringUtils.getPhoto(it)) }
                    .toTypedArray())

        }
    }

}
