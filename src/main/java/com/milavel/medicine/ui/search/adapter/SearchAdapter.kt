/*
 * Binds SubjectBean rows into one item layout for search results. The layout has a title, an
 * image, an originality badge, labels, a click count and a video block.
 */
package com.milavel.medicine.ui.search.adapter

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

class SearchAdapter(context: Context?, mode: Int) : BaseRecyclerAdapter<SubjectBean>(context, mode) {

    class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateDefaultViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.item_list_subject_type_one, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder, item: SubjectBean?, position: Int) {
        val viewHolder = holder as SearchAdapter.ViewHolder
        /**
         * Hiding the video block first means a recycled view never keeps it when the item is null.
         */
        holder.itemView.findViewById<ConstraintLayout>(R.id.layout_video).visibility = View.GONE

        if (item == null) return

        holder.itemView.findViewById<TextView>(R.id.tv_title).text = item.title

        val view = holder.itemView.findViewById<RoundedImageView>(R.id.iv_item)
        GlideUtitls.loadPhoto_(mContext, view, item.pic)

        if ("1" == item.is_original) {
            holder.itemView.findViewById<QMUIRoundButton>(R.id.tv_original).visibility = View.VISIBLE
            holder.itemView.findViewById<QMUIRoundButton>(R.id.tv_original).text = "原创版权"
        } else {
            holder.itemView.findViewById<QMUIRoundButton>(R.id.tv_original).visibility = View.GONE
        }

        /**
         * Labels are separated by '|', so "a|b" is shown as "a b".
         */
        val label = item.labels?.replace("|", " ", true)
        holder.itemView.findViewById<TextView>(R.id.tv_label).text = label
        holder.itemView.findViewById<TextView>(R.id.tv_count).text = item.click_num

        /**
         * Type "1" hides the video block. Any other type shows it with time_span formatted as a
         * duration.
         */
        if ("1" == item.type) {
            holder.itemView.findViewById<ConstraintLayout>(R.id.layout_video).visibility = View.GONE

        } else {
            holder.itemView.findViewById<ConstraintLayout>(R.id.layout_video).visibility = View.VISIBLE
            holder.itemView.findViewById<QMUIRoundButton>(R.id.tv_video_duration).text = StringUtils.getFormatTime(item.time_span)
        }
    }
}
