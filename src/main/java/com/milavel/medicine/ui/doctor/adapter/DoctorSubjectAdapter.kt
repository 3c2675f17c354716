/*
 * Fills subject rows from a SubjectBean: image, title, an "original" badge, label text and click
 * count. A video area in the same layout is always hidden. The adapter keeps no state, and each
 * bind sets every view from the bean.
 */
package com.milavel.medicine.ui.doctor.adapter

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
import com.milavel.medicine.ui.subject.bean.SubjectBean

class DoctorSubjectAdapter(context: Context?, mode: Int) :
    BaseRecyclerAdapter<SubjectBean>(context, mode) {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * 创建默认样式的ViewHolder
     */
    override fun onCreateDefaultViewHolder(parent: ViewGroup?, type: Int): RecyclerView.ViewHolder {
        val itemView : View =
            mInflater.inflate(R.layout.item_list_subject_type_one, parent, false)
        return ViewHolder(itemView)
    }

    /**
     * 渲染默认样式的ViewHolder
     */
    override fun onBindDefaultViewHolder(
        holder: RecyclerView.ViewHolder?,
        item: SubjectBean?,
        position: Int
    ) {
        val viewHolder: ViewHolder = holder as ViewHolder
        item?.let {
            GlideUtitls.loadPhoto(mContext,viewHolder.itemView.findViewById<RoundedImageView>(R.id.iv_item),it.pic,true)
            viewHolder.itemView.findViewById<TextView>(R.id.tv_title).setText(it.title)
            // Only the exact string "1" shows the badge; null or any other value hides it. Setting
            // visibility in both branches resets recycled rows.
            if ("1"==it.is_original){
                viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.tv_original).visibility=View.VISIBLE
            }else{
                viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.tv_original).visibility=View.GONE
            }
            // Labels arrive separated by "|" and are shown separated by spaces, so "a|b|c" becomes
            // "a b c". A null labels value leaves the text empty.
            viewHolder.itemView.findViewById<TextView>(R.id.tv_label).setText(it.labels?.replace("|", " "))
            viewHolder.itemView.findViewById<TextView>(R.id.tv_count).setText(it.click_num)
            // Hidden on every bind, so rows from this adapter never show the video block of the
            // shared layout.
            viewHolder.itemView.findViewById<ConstraintLayout>(R.id.layout_video).visibility=View.GONE
        }
    }
}
