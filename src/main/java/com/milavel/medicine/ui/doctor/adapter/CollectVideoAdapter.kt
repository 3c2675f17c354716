/*
 * Binds collected items whose swList holds a video into item_list_video rows. Each bind sets up
 * the player and a cover from the same picture, then chooses between a playable video and a price
 * prompt, and between showing and hiding the author block. handleFocus styles the follow button
 * from the attention flag, and taps on it go to the Callback given at construction, so the owner
 * decides what following does.
 */
package com.milavel.medicine.ui.doctor.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.utils.BitmapUtils
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.R
import com.milavel.medicine.ui.user.bean.CollectBean

import kotlinx.android.synthetic.main.item_list_video.view.*

class CollectVideoAdapter(context: Context?, type: Int, callback: Callback) :
    BaseRecyclerAdapter<CollectBean>(context, type) {

    // Assigned in init from the constructor argument, so it is set before any bind can use it.
    private lateinit var mCallback: Callback

    init {
        mCallback = callback
    }

    override fun onCreateDefaultViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.item_list_video, parent, false)
        return ViewHolder(view)
    }


    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder?, entity: CollectBean?, position: Int) {
        val viewHolder = holder as ViewHolder
        entity?.run {
            val item = this.swList
            // Items with no swList are left unbound, keeping whatever the recycled row last
            // showed.
            if (item != null) {

                // The video URL goes through StringUtils.getPhoto before reaching the player, and
                // the player gets an empty title.
                viewHolder.itemView.video_view.setUp(StringUtils.getPhoto(item.videoUrl), "")
                GlideUtitls.loadPhoto(mContext, viewHolder.itemView.video_view.posterImageView, item.pic, false)
                val iv_cover = viewHolder.itemView.iv_cover
                GlideUtitls.loadPhoto(mContext, iv_cover, item.pic, false)
                viewHolder.itemView.tv_title.text = item.title
                if ("1" == item.isOriginal) {
                    viewHolder.itemView.tv_original.visibility = View.VISIBLE
                } else {
                    viewHolder.itemView.tv_original.visibility = View.GONE
                }
                // The video is playable when it is free (isFree "0") or already paid (isPay "1").
                // For example, isFree "1" with isPay "0" hides the player and shows the cover and
                // the price line. Each branch sets all three views because rows are recycled.
                if ("0" == item.isFree || "1" == item.isPay) {
                    viewHolder.itemView.layout_money.visibility = View.GONE
                    viewHolder.itemView.video_view.visibility = View.VISIBLE
                    viewHolder.itemView.iv_cover.visibility = View.GONE
                } else {
                    viewHolder.itemView.layout_money.visibility = View.VISIBLE
                    viewHolder.itemView.video_view.visibility = View.GONE
                    viewHolder.itemView.iv_cover.visibility = View.VISIBLE
                    viewHolder.itemView.tv_sum.text =
                        String.format("付费视频：%s￥即可永久观看", item.price)
                }
                // The author portrait, name, click count and follow button show only for utype
                // "1"; any other value, null included, hides all four.
                if ("1" == item.utype) {
                    viewHolder.itemView.iv_portrait.visibility = View.VISIBLE
                    viewHolder.itemView.tv_author.visibility = View.VISIBLE
                    viewHolder.itemView.tv_count.visibility = View.VISIBLE
                    viewHolder.itemView.view_focus.visibility = View.VISIBLE

                    val iv_portrait = viewHolder.itemView.iv_portrait
                    GlideUtitls.loadPhoto(mContext, iv_portrait, item.docPic, false)
                    viewHolder.itemView.tv_author.text = item.docName
                    viewHolder.itemView.tv_count.text = item.clickNum
                    handleFocus(
                        item.isAttention,
                        viewHolder.itemView.view_focus
                    )
                } else {
                    viewHolder.itemView.iv_portrait.visibility = View.GONE
                    viewHolder.itemView.tv_author.visibility = View.GONE
                    viewHolder.itemView.tv_count.visibility = View.GONE
                    viewHolder.itemView.view_focus.visibility = View.GONE
                }
                // A new listener is attached on every bind, replacing the one from the row's
                // previous item. It reports the whole CollectBean rather than swList, and it can
                // only be tapped while view_focus is visible.
                viewHolder.itemView.view_focus.setOnClickListener {
                    mCallback.focus(this)
                }
            }
        }

    }

    // Attention flag "2" gives the followed label in grey; any other value, null included, gives
    // "+ 关注" in teal. The text colour and the stroke always match each other.
    private fun handleFocus(
        is_attention: String?,
        view_focus: QMUIRoundButton
    ) {

        // Casts the existing background, so view_focus must already use a QMUIRoundButtonDrawable
        // or this throws.
        val background = view_focus.background as QMUIRoundButtonDrawable
        if ("2" == is_attention) {
            view_focus.text = "已关注"
            view_focus.setTextColor(Color.parseColor("#777777"))
            // All four states of the list get the same colour, so pressing or disabling the button
            // leaves the stroke unchanged; the stroke width is 2.
            background.setStrokeData(2,
                BitmapUtils.createColorStateList(
                    Color.parseColor("#777777"),
                    Color.parseColor("#777777"),
                    Color.parseColor("#777777"),
                    Color.parseColor("#777777")
                )
            )
        } else {
            view_focus.text = "+ 关注"
            view_focus.setTextColor(Color.parseColor("#4DD4C5"))
            background.setStrokeData(2,
                BitmapUtils.createColorStateList(
                    Color.parseColor("#4DD4C5"),
                    Color.parseColor("#4DD4C5"),
                    Color.parseColor("#4DD4C5"),
                    Color.parseColor("#4DD4C5")
                )
            )
        }
        view_focus.background = background
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
