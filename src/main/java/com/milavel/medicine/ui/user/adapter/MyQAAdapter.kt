/*
 * Binds each QABean question to a row of item_list_my_qa, showing the question text, an optional
 * selected answer, the answer count and the first attached picture.
 */
package com.milavel.medicine.ui.user.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.utils.GlideUtitls
import com.milavel.medicine.R
import com.milavel.medicine.ui.qa.bean.QABean

/**
 * 我的咨询
 */
class MyQAAdapter(context: Context?, type: Int) : BaseRecyclerAdapter<QABean>(context, type) {
    override fun onCreateDefaultViewHolder(parent: ViewGroup?, type: Int): RecyclerView.ViewHolder {
        return ViewHolder(mInflater.inflate(R.layout.item_list_my_qa, parent, false))
    }

    /**
     * A null item is skipped, and the recycled row keeps whatever it last showed.
     */
    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder?, item: QABean?, position: Int) {
        val viewHolder = holder as ViewHolder
        item?.also {
            viewHolder.itemView.findViewById<TextView>(R.id.tv_question).text = item.content
            // The answer text is cleared when there is no selected answer, so a recycled row does
            // not keep another question's answer.
            if (!TextUtils.isEmpty(item.bestContent)) {
                viewHolder.itemView.findViewById<TextView>(R.id.tv_answer).text = String.format("精选回答：%s", item.bestContent)
            } else {
                viewHolder.itemView.findViewById<TextView>(R.id.tv_answer).text = ""
            }
            // num is inserted with %s, so a count of 3 shows "3个回答".
            viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.view_count).text = String.format("%s个回答", item.num)
            // Only the first picture is loaded. With a null or empty list the image view is hidden
            // instead of keeping an earlier row's image.
            if (item.pic != null && !item.pic!!.isEmpty()) {
                viewHolder.itemView.findViewById<RoundedImageView>(R.id.view_item).visibility = View.VISIBLE
                GlideUtitls.loadPhoto(mContext, viewHolder.itemView.findViewById<RoundedImageView>(R.id.view_item), item.pic!![0].url, true)
            } else {
                viewHolder.itemView.findViewById<RoundedImageView>(R.id.view_item).visibility = View.GONE
            }
        }
    }

    /**
     * Caches no views, so every bind looks each view up by id.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
