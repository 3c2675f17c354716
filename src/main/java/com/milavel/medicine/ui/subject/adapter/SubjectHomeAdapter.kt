/*
 * Shows the subject home list in one of three row layouts, chosen by the bean's type string. Type
 * "3" shows an image and a title, "4" shows only an image, and any other type falls to the base
 * adapter's view type. That default row shows a title, an "original" badge, labels, a click count,
 * and either a GIF marker or a video duration. getItemViewType keeps positions for the header and
 * footer according to BEHAVIOR_MODE, and onCreateDefaultViewHolder chooses the layout from the
 * type it returns. onBindDefaultViewHolder asks for the type again and casts the holder to match,
 * so the holder classes and type constants must stay paired.
 */
package com.milavel.medicine.ui.subject.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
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

class SubjectHomeAdapter constructor(context: Context?, mode: Int) :
    BaseRecyclerAdapter<SubjectBean>(context, mode) {

    companion object {
        /**
         * Kept at 1 and 2 so they differ from the header (-1), the footer (-2) and the 0 used for
         * the default row in binding.
         */
        const val TYPE_TWO = 0x01
        const val TYPE_THREE = 0x02
    }

    /**
     * Position 0 is the header in modes 1 and 3, and the last position is the footer in modes 2
     * and 3. Example: mode 3 with itemCount 5 makes 0 the header and 4 the footer, and positions 1
     * to 3 are typed from their beans.
     */
    override fun getItemViewType(position: Int): Int {
        // header / footer view types of the base adapter
        if (position == 0 && (BEHAVIOR_MODE == 1 ||
                    BEHAVIOR_MODE == 3)
        ) return -1
        if (position + 1 == itemCount && (BEHAVIOR_MODE == 2 ||
                    BEHAVIOR_MODE == 3)
        ) return -2
        val bean = getItem(position) as SubjectBean
        when (bean.type) {
            "3" -> return TYPE_TWO
            "4" -> return TYPE_THREE

        }
        // Beans with type "1", a null type or any other value use the base adapter's type and the
        // default layout.
        return super.getItemViewType(position)

    }

    /**
     * Any type other than TYPE_TWO or TYPE_THREE gets the type-one layout and the plain
     * ViewHolder.
     */
    override fun onCreateDefaultViewHolder(parent: ViewGroup?, type: Int): RecyclerView.ViewHolder {
        when (type) {
            TYPE_THREE -> {
                return ThreeViewHolder(
                    mInflater.inflate(
                        R.layout.item_list_subject_type_three, parent,
                        false
                    )
                )
            }
            TYPE_TWO -> {
                return TwoViewHolder(
                    mInflater.inflate(
                        R.layout.item_list_subject_type_two, parent,
                        false
                    )
                )
            }
            else -> {

                return ViewHolder(
                    mInflater
                        .inflate(R.layout.item_list_subject_type_one, parent, false)
                )
            }
        }


    }

    override fun onBindDefaultViewHolder(
        holder: RecyclerView.ViewHolder?,
        item: SubjectBean?,
        position: Int
    ) {

        // The type is worked out again here rather than read from the holder, so the cast in each
        // branch matches only while getItemViewType returns the same value as at creation.
        when (getItemViewType(position)) {

            TYPE_TWO -> {
                holder as TwoViewHolder
                item?.let {
                    GlideUtitls.loadPhoto(
                        mContext,
                        holder.itemView.findViewById<RoundedImageView>(R.id.iv_item),
                        it.pic, true
                    )
                    holder.itemView.findViewById<TextView>(R.id.tv_title).text = it.title
                }

            }
            TYPE_THREE -> {
                holder as ThreeViewHolder
                item?.let {
                    GlideUtitls.loadPhoto(
                        mContext,
                        holder.itemView.findViewById<RoundedImageView>(R.id.iv_item),
                        it.pic, true
                    )
                }
            }
            // The full layout binds only when the type is 0. A type not listed in this when binds
            // nothing.
            0 -> {
                holder as ViewHolder
                // The GIF marker is hidden on every bind, even for a null item, because the branch
                // below only ever sets it visible, and a recycled row would otherwise keep it.
                holder.itemView.findViewById<ImageView>(R.id.iv_is_gif).visibility = View.GONE
                item?.let {
                    GlideUtitls.loadPhoto(
                        mContext,
                        holder.itemView.findViewById<RoundedImageView>(R.id.iv_item),
                        it.pic, true
                    )
                    holder.itemView.findViewById<TextView>(R.id.tv_title).text = it.title
                    if ("1" == it.is_original) {
                        holder.itemView.findViewById<QMUIRoundButton>(R.id.tv_original).visibility =
                            View.VISIBLE
                    } else {
                        holder.itemView.findViewById<QMUIRoundButton>(R.id.tv_original).visibility =
                            View.GONE
                    }
                    // Labels are stored pipe-separated, so "a|b" is shown as "a b". A null labels
                    // value sets null text.
                    holder.itemView.findViewById<TextView>(R.id.tv_label).text =
                        it.labels?.replace("|", " ")
                    holder.itemView.findViewById<TextView>(R.id.tv_count).text = it.click_num
                    // Type "1" is an image post: it shows the GIF marker when pic ends in ".gif"
                    // and hides the video block. Every other type shows the video block with
                    // time_span formatted by StringUtils.getFormatTime.
                    if ("1" == it.type) {
                        if (it.pic?.endsWith(".gif") == true) {
                            holder.itemView.findViewById<ImageView>(R.id.iv_is_gif).visibility =
                                View.VISIBLE
                        }
                        holder.itemView.findViewById<ConstraintLayout>(R.id.layout_video).visibility =
                            View.GONE

                    } else {
                        holder.itemView.findViewById<ConstraintLayout>(R.id.layout_video).visibility =
                            View.VISIBLE
                        holder.itemView.findViewById<QMUIRoundButton>(R.id.tv_video_duration).text =
                            StringUtils.getFormatTime(it.time_span)
                    }

                }
            }
        }
    }

    /**
     * The holders have no fields and exist only to tell the layouts apart in the casts, so the
     * views are looked up again on each bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class TwoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class ThreeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


}
