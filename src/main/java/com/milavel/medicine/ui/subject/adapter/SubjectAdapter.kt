/*
 * Binds SubjectBean items to one of two row layouts: items whose type is "2" get the video layout,
 * and all others get the default row. getItemViewType chooses the view type and
 * onCreateDefaultViewHolder inflates the matching layout. onBindDefaultViewHolder works out the
 * type again from the position and fills in the title, cover image and originality badge. Default
 * rows also show labels and click count, while video rows show a formatted time.
 */
package com.milavel.medicine.ui.subject.adapter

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

class SubjectAdapter(context: Context?, mode: Int) : BaseRecyclerAdapter<SubjectBean>(context, mode) {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Returns TYPE_VIDEO only for a non-null item whose type is "2". Every other item keeps the
     * base class's view type.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return if (item != null && "2" == item.type) {
            TYPE_VIDEO
        }else
            super.getItemViewType(position)
    }

    /**
     * Every type other than TYPE_VIDEO inflates the type-one row, so 0 and any unexpected type
     * share one layout.
     */
    override fun onCreateDefaultViewHolder(parent: ViewGroup?, type: Int): RecyclerView.ViewHolder {
        when (type) {
            0 -> return ViewHolder(mInflater.inflate(R.layout.item_list_subject_type_one, parent, false))
            TYPE_VIDEO -> return VideoViewHolder(mInflater.inflate(R.layout.item_list_subject_type_four, parent, false))
            else -> return ViewHolder(mInflater.inflate(R.layout.item_list_subject_type_one, parent, false))
        }

    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder?, item: SubjectBean?, position: Int) {
        // The view type is recomputed here so that each holder is cast to the class created for
        // that type.
        if (getItemViewType(position) == 0) {
            holder as ViewHolder
            // Plain rows reuse the type-one layout with its video block hidden.
            holder.itemView.findViewById<ConstraintLayout>(R.id.layout_video).visibility = View.GONE
            item?.let {
                holder.itemView.findViewById<TextView>(R.id.tv_title).text = it.title
                val img = holder.itemView.findViewById<RoundedImageView>(R.id.iv_item)
                GlideUtitls.loadPhoto(mContext, img, it.pic)
                // The badge is set in both branches because rows are recycled. Otherwise a row
                // could keep the previous item's badge state.
                if ("1" == it.is_original)
                    holder.itemView.findViewById<QMUIRoundButton>(R.id.tv_original).apply {
                        visibility = View.VISIBLE
                        text = "原创版权"
                    }
                else
                    holder.itemView.findViewById<QMUIRoundButton>(R.id.tv_original).visibility = View.GONE
                // Pipe-separated labels are shown with spaces, so "a|b" displays as "a b". If
                // labels is null, the text is set to null.
                holder.itemView.findViewById<TextView>(R.id.tv_label).text = it.labels?.replace("|", " ", true)
                holder.itemView.findViewById<TextView>(R.id.tv_count).text = it.click_num
            }
        }else if (getItemViewType(position) == TYPE_VIDEO) {
            holder as VideoViewHolder
            item?.let {
                val iv = holder.itemView.findViewById<RoundedImageView>(R.id.iv_item)
                GlideUtitls.loadPhoto(mContext, iv, it.pic)
                holder.itemView.findViewById<TextView>(R.id.tv_title).text = it.title
                holder.itemView.findViewById<QMUIRoundButton>(R.id.tv_date).text = StringUtils.getFormatTime(it.time_span)
                if ("1" == it.is_original)
                    holder.itemView.findViewById<QMUIRoundButton>(R.id.tv_original).apply {
                        visibility = View.VISIBLE
                        text = "原创视频"
                    }
                else
                    holder.itemView.findViewById<QMUIRoundButton>(R.id.tv_original).visibility = View.GONE
            }
        }
    }

    companion object {
        /**
         * View type for video rows; default rows use 0.
         */
        const val TYPE_VIDEO = 1
    }
}
