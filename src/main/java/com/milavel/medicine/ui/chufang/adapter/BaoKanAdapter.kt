/*
 * Shows ChuFang items as list rows of a picture and a name. BaseRecyclerAdapter supplies mInflater
 * and mContext and calls the two hooks below.
 */
package com.milavel.medicine.ui.chufang.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.recyclerview.widget.RecyclerView
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.utils.GlideUtitls
import com.milavel.medicine.R
import com.milavel.medicine.ui.chufang.bean.ChuFang

class BaoKanAdapter(context: Context?, type: Int) : BaseRecyclerAdapter<ChuFang>(context, type) {
    override fun onCreateDefaultViewHolder(parent: ViewGroup?, type: Int): RecyclerView.ViewHolder {
        return ViewHolder(mInflater.inflate(R.layout.item_list_baokan, parent, false))
    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder?, item: ChuFang?, position: Int) {
        // The cast holds because onCreateDefaultViewHolder always returns this ViewHolder; a null
        // item passes null pic and name.
        val holderItem = holder as ViewHolder
        GlideUtitls.loadPhoto(mContext, holderItem.itemView.findViewById<ImageFilterView>(R.id.ivPhoto), item?.pic, false)
        holderItem.itemView.findViewById<TextView>(R.id.tvTitle).text = item?.name
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
