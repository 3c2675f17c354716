/*
 * Renders QATypeLabel names as type tabs. The row whose position equals selectIndex gets white
 * text on the theme color, and every other row gets dark text on white.
 */
package com.milavel.medicine.ui.shop.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.medicine.R
import com.milavel.medicine.ui.qa.bean.QATypeLabel

import kotlinx.android.synthetic.main.item_drug_type.view.*

class DrugTypeAdapter(context: Context,viewType: Int): BaseRecyclerAdapter<QATypeLabel>(context,viewType) {
    class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView)
    // Defaults to the first row. It is read only while binding, so a new value appears once the
    // affected rows are rebound.
    var selectIndex = 0
    override fun onCreateDefaultViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        val view = mInflater.inflate(R.layout.item_drug_type,parent,false)
        return ViewHolder(view)
    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder?, item: QATypeLabel?, position: Int) {
        holder as ViewHolder
        item?.let {
            holder.itemView.tvType.text = item.name
            // Color and background are set in both branches so a recycled holder never keeps an
            // old highlight.
            holder.itemView.tvType.setTextColor(ContextCompat.getColor(mContext,if (position == selectIndex)R.color.white
            else R.color.blink_black))
            holder.itemView.tvType.setBackgroundResource(if (position == selectIndex)R.color.theme_color
            else R.color.white)
        }
    }
}
