/*
 * Shows collected articles, one row per CollectBean, taking the picture, title, original badge,
 * labels and view count from its nested swList record. It inflates the subject-row layout and
 * always hides that layout's video block. Unlike the other adapters here, it loads the picture
 * with the last loadPhoto flag set to true.
 */
package com.milavel.medicine.ui.user.adapter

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
import com.milavel.medicine.R
import com.milavel.medicine.ui.user.bean.CollectBean

class CollectSubjectAdapter(context: Context?, mode: Int) : BaseRecyclerAdapter<CollectBean>(context, mode) {

    override fun onCreateDefaultViewHolder(parent: ViewGroup?, type: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.item_list_subject_type_one, parent, false)
        return ViewHolder(view)
    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder?, item: CollectBean?, position: Int) {
        val viewHolder = holder as ViewHolder

        if (item != null) {
            val data = item.swList
            if (data != null) {
                GlideUtitls.loadPhoto(mContext, viewHolder.itemView.findViewById<RoundedImageView>(R.id.iv_item), data.pic, true)
                // 标题
                viewHolder.itemView.findViewById<TextView>(R.id.tv_title).text = data.title

                // 原创
                if ("1".equals(data.isOriginal)) {
                    viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.tv_original).visibility = View.VISIBLE
                } else {
                    viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.tv_original).visibility = View.GONE
                }
                // 标签
                viewHolder.itemView.findViewById<TextView>(R.id.tv_label).text = data.labels?.replace("|", " ")
                // 浏览量
                viewHolder.itemView.findViewById<TextView>(R.id.tv_count).text = data.clickNum

                viewHolder.itemView.findViewById<ConstraintLayout>(R.id.layout_video).visibility = View.GONE
            }
        }

    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
