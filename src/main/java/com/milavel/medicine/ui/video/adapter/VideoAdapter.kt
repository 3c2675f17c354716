/*
 * Binds VideoBean items into RecyclerView rows. For each row it chooses between a playable video
 * and a locked cover with a price. It also chooses between two sources of author data, or none.
 * The base adapter calls onCreateDefaultViewHolder and then onBindDefaultViewHolder, and
 * handleFocus styles the follow button from an attention string. The constructor used sets the
 * shared state: the callback constructor leaves mDoctorFlag false, and the flag constructor leaves
 * mCallback null, so follow taps then do nothing.
 */
package com.milavel.medicine.ui.video.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.media.Util
import com.milavel.base.utils.BitmapUtils
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.StringUtils
import com.milavel.base.utils.drawableImg
import com.milavel.medicine.R
import com.milavel.medicine.ui.video.bean.VideoBean

import kotlinx.android.synthetic.main.item_list_video.view.*

class VideoAdapter : BaseRecyclerAdapter<VideoBean> {

    private var mCallback: Callback? = null
    // Computed once, on first access during a bind, as 14dp converted to pixels, and passed to
    // drawableImg with the member icon.
    val dp14: Int by lazy { Util.dipTopx(mContext, 14f) }
    // When true, rows whose docInfo is null or has an empty id still show an author block, filled
    // from the item's doctor_* fields.
    private var mDoctorFlag = false

    constructor(context: Context?, type: Int, callback: Callback) : super(context, type) {
        mCallback = callback
    }

    constructor(context: Context?, type: Int, flag: Boolean) : super(context, type) {
        mDoctorFlag = flag
    }

    override fun onCreateDefaultViewHolder(parent: ViewGroup?, type: Int): RecyclerView.ViewHolder {
        // Passing the parent with attachToRoot false gives the row its layout params and leaves
        // attaching the view to RecyclerView.
        val view = mInflater.inflate(R.layout.item_list_video, parent, false)
        return ViewHolder(view)
    }

    override fun onBindDefaultViewHolder(
        holder: RecyclerView.ViewHolder?,
        item: VideoBean?,
        position: Int
    ) {
        // The cast fails if the base adapter hands over a holder of another type.
        holder as ViewHolder
        // For a null item the recycled row keeps whatever the previous item left in it.
        if (item == null) return
        // The player is set up on every bind, even when the paid branch below hides it.
        holder.itemView.video_view.setUp(StringUtils.getPhoto(item.video_url), "")
        GlideUtitls.loadPhoto(mContext, holder.itemView.video_view.posterImageView, item.pic, false)
        GlideUtitls.loadPhoto(mContext, holder.itemView.iv_cover, item.pic, false)
        holder.itemView.tv_title.text = item.title
        // Only the exact string "1" shows the original tag; null or any other value hides it.
        if ("1" == item.is_original) {
            holder.itemView.tv_original.visibility = View.VISIBLE
        } else {
            holder.itemView.tv_original.visibility = View.GONE
        }
        // The video is playable if it is free ("0") or already paid for ("1"). For example,
        // is_free "1", is_pay "0" and price "9.9" show the cover and "付费视频：9.9￥即可永久观看".
        if ("0" == item.is_free || "1" == item.is_pay) {
            holder.itemView.layout_money.visibility = View.GONE
            holder.itemView.video_view.visibility = View.VISIBLE
            holder.itemView.iv_cover.visibility = View.GONE
        } else {
            holder.itemView.iv_cover.visibility = View.VISIBLE
            holder.itemView.video_view.visibility = View.GONE
            holder.itemView.layout_money.visibility = View.VISIBLE
            holder.itemView.tv_sum.text = String.format("付费视频：%s￥即可永久观看", item.price)
        }
        // docInfo takes precedence over mDoctorFlag. Every branch sets all four author views,
        // because recycled rows would otherwise keep stale visibility.
        if (item.docInfo != null && !TextUtils.isEmpty(item.docInfo.id)) {
            holder.itemView.iv_portrait.visibility = View.VISIBLE
            holder.itemView.tv_author.visibility = View.VISIBLE
            holder.itemView.tv_count.visibility = View.VISIBLE
            holder.itemView.view_focus.visibility = View.VISIBLE
            GlideUtitls.loadPhoto(mContext, holder.itemView.iv_portrait, item.docInfo.pic, false)
            holder.itemView.tv_author.text = item.docInfo.username
            holder.itemView.tv_author.drawableImg(4, item.getMemberIcon(), dp14)
            holder.itemView.tv_count.text = item.click_num
            val is_attention = item.docInfo.is_attention
            holder.itemView.view_focus.handleFocus(is_attention)
        } else if (mDoctorFlag) {
            holder.itemView.iv_portrait.visibility = View.VISIBLE
            holder.itemView.tv_author.visibility = View.VISIBLE
            holder.itemView.tv_count.visibility = View.VISIBLE
            holder.itemView.view_focus.visibility = View.VISIBLE
            GlideUtitls.loadPhoto(mContext, holder.itemView.iv_portrait, item.doctor_pic, false)
            holder.itemView.tv_author.text = item.doctor_name
            holder.itemView.tv_author.drawableImg(4, item.getMemberIcon(), dp14)
            holder.itemView.tv_count.text = item.click_num
            // The fallback reads the attention state from the item's is_attenion field, not from
            // docInfo.
            val is_attention = item.is_attenion
            holder.itemView.view_focus.handleFocus(is_attention)
        } else {
            holder.itemView.iv_portrait.visibility = View.GONE
            holder.itemView.tv_author.visibility = View.GONE
            holder.itemView.tv_count.visibility = View.GONE
            holder.itemView.view_focus.visibility = View.GONE
        }
        // A fresh listener replaces the old one on each bind and captures this item and this
        // bind's position. It is attached even when the button is hidden.
        holder.itemView.view_focus.setOnClickListener {
            mCallback?.focus(item, position)
        }
    }

    // Only "1" counts as followed: grey text and a grey stroke of width 2. Null or any other value
    // shows the teal "+ 关注" style. The cast assumes the button's background is a
    // QMUIRoundButtonDrawable.
    private fun QMUIRoundButton.handleFocus(is_attention: String?) {
        val background = this.background as QMUIRoundButtonDrawable
        if ("1".equals(is_attention)) {
            text = "已关注"
            setTextColor(Color.parseColor("#777777"))
            background.setStrokeData(
                2,
                BitmapUtils.createColorStateList(
                    Color.parseColor("#777777"),
                    Color.parseColor("#777777"),
                    Color.parseColor("#777777"),
                    Color.parseColor("#777777")
                )
            )
        } else {
            text = "+ 关注"
            setTextColor(Color.parseColor("#4DD4C5"))
            background.setStrokeData(
                2,
                BitmapUtils.createColorStateList(
                    Color.parseColor("#4DD4C5"),
                    Color.parseColor("#4DD4C5"),
                    Color.parseColor("#4DD4C5"),
                    Color.parseColor("#4DD4C5")
                )
            )
        }
        // The same drawable object is assigned back after its stroke has been changed.
        this.background = background
    }

    // 自定义ViewHolder
    class ViewHolder : RecyclerView.ViewHolder {

        constructor(itemView: View) : super(itemView)
    }

    // Receives follow-button taps with the bound item and the adapter position from bind time.
    interface Callback {
        fun focus(video: VideoBean, position: Int)
    }
}
