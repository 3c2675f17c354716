/*
 * Binds a list of SubjectBean items as either plain cards or video cards, choosing the layout for
 * each item. getItemViewType maps items whose type is "2" to TYPE_VIDEO and leaves the rest to the
 * base adapter. onCreateDefaultViewHolder inflates the matching layout, and
 * onBindDefaultViewHolder fills it, using the same type to know which holder cast is valid. Views
 * are looked up by id on each bind rather than cached in the holders.
 */
package com.milavel.medicine.ui.ai

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.R
import com.milavel.medicine.ui.subject.bean.SubjectBean

class DeepSeekAdapter(context: Context, mode: Int) :
    BaseRecyclerAdapter<SubjectBean>(context, mode) {

    /**
     * Value 1 sits beside type 0, which the create and bind steps treat as a plain card.
     */
    companion object {
        const val TYPE_VIDEO = 1
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Putting the literal first makes a null type count as not video. For example, type "2"
     * returns 1, while type "1" or null falls through to the base adapter's value.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        if (item != null) {
            if ("2" == item.type) {
                return TYPE_VIDEO
            }
        }
        return super.getItemViewType(position)
    }


    /**
     * Any type other than TYPE_VIDEO gets the plain layout, so a holder is always created.
     */
    override fun onCreateDefaultViewHolder(parent: ViewGroup?, type: Int): RecyclerView.ViewHolder {
        when (type) {
            0 -> {
                val view = mInflater.inflate(R.layout.item_list_subject_type_one, parent, false)
                return ViewHolder(view)
            }
            TYPE_VIDEO -> {
                val view = mInflater.inflate(R.layout.item_list_subject_type_four, parent, false)
                return VideoViewHolder(view)
            }
            else -> {
                val view = mInflater.inflate(R.layout.item_list_subject_type_one, parent, false)
                return ViewHolder(view)
            }
        }
    }

    override fun onBindDefaultViewHolder(
        holder: RecyclerView.ViewHolder?,
        item: SubjectBean?,
        position: Int,
    ) {
        // The type is worked out again from the position so that the cast below matches the holder
        // built for that type in onCreateDefaultViewHolder.
        when (getItemViewType(position)) {
            0 -> {
                holder as ViewHolder
                // Plain cards share a layout that has a video section, and that section is hidden
                // here.
                holder.itemView.findViewById<ConstraintLayout>(R.id.layout_video).setVisibility(View.GONE)
                item?.let {
                    holder.itemView.findViewById<TextView>(R.id.tv_title).text = it.title
                    GlideUtitls.loadPhoto_(mContext, holder.itemView.findViewById<RoundedImageView>(R.id.iv_item), it.pic)
                    // Visibility is set in both branches because a recycled holder may still show
                    // the badge from an earlier item.
                    if ("1" == it.is_original) {
                        holder.itemView.findViewById<QMUIRoundButton>(R.id.tv_original).visibility = View.VISIBLE
                        holder.itemView.findViewById<QMUIRoundButton>(R.id.tv_original).text =
                            "原创版权"
                    } else {
                        holder.itemView.findViewById<QMUIRoundButton>(R.id.tv_original).visibility = View.GONE
                    }
                    // Labels come in separated by "|", so "a|b|c" shows as "a b c"; a null labels
                    // field leaves the text null.
                    val s = it.labels?.replace("|", " ", true)
                    holder.itemView.findViewById<TextView>(R.id.tv_label).text = s
                    holder.itemView.findViewById<TextView>(R.id.tv_count).text = it.click_num
                }
            }
            TYPE_VIDEO -> {
                holder as VideoViewHolder
                item?.let {
                    GlideUtitls.loadPhoto_(mContext, holder.itemView.findViewById<RoundedImageView>(R.id.iv_item), it.pic)
                    holder.itemView.findViewById<TextView>(R.id.tv_title).text = it.title
                    // The date badge shows time_span formatted by StringUtils.getFormatTime.
                    holder.itemView.findViewById<QMUIRoundButton>(R.id.tv_date).text =
                        StringUtils.getFormatTime(it.time_span)
                    // As with plain cards, both branches set visibility so a reused video holder
                    // doesn't keep an old badge.
                    if ("1" == it.is_original) {
                        holder.itemView.findViewById<QMUIRoundButton>(R.id.tv_original).visibility = View.VISIBLE
                        holder.itemView.findViewById<QMUIRoundButton>(R.id.tv_original).text =
                            "原创视频"
                    } else {
                        holder.itemView.findViewById<QMUIRoundButton>(R.id.tv_original).visibility = View.GONE
                    }

                }
            }
        }
    }


}
