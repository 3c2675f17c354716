/*
 * Shows ChuFang items as rows with a title, an address, an hlt_num count and a rounded picture.
 * BaseRecyclerAdapter supplies mInflater and mContext and calls the two hooks below.
 */
package com.milavel.medicine.ui.chufang.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.utils.GlideUtitls
import com.milavel.medicine.R
import com.milavel.medicine.ui.chufang.bean.ChuFang

class ChuFangAdapter(context: Context?, type: Int) : BaseRecyclerAdapter<ChuFang>(context, type) {

    override fun onCreateDefaultViewHolder(parent: ViewGroup?, type: Int): RecyclerView.ViewHolder {
        return ViewHolder(mInflater.inflate(R.layout.item_list_chufang, parent, false))
    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder?, item: ChuFang?, position: Int) {
        // The cast relies on onCreateDefaultViewHolder returning this ViewHolder type.
        val holderItem = holder as ViewHolder
        // With a null item nothing is written, so a recycled row keeps whatever text and picture
        // it showed before.
        item?.run {
            holderItem.itemView.findViewById<TextView>(R.id.tv_title).run { this.text = item.name }
            holderItem.itemView.findViewById<TextView>(R.id.tv_info).run { this.text = item.address }
            holderItem.itemView.findViewById<TextView>(R.id.tv_num).run { this.text = item.hlt_num }
            // Uses loadPhoto_ with a RoundedImageView, unlike loadPhoto in BaoKanAdapter.
            GlideUtitls.loadPhoto_(mContext, holderItem.itemView.findViewById<RoundedImageView>(R.id.iv_item), item.pic, false)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


}
