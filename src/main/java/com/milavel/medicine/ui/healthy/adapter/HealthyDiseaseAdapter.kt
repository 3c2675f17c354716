/*
 * Lists disease entries, binding each item's title, ext text and pic image into an
 * item_healthy_disease row.
 */
package com.milavel.medicine.ui.healthy.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.utils.GlideUtitls
import com.milavel.medicine.R
import com.milavel.medicine.ui.healthy.bean.HealthyDiseaseBean

class HealthyDiseaseAdapter(context: Context?, type: Int) :
    BaseRecyclerAdapter<HealthyDiseaseBean>(context, type) {
    override fun onBindDefaultViewHolder(
        holder: RecyclerView.ViewHolder,
        item: HealthyDiseaseBean?,
        position: Int
    ) {
        var itemHolder: ViewHolder = holder as ViewHolder
        // There is no null guard here: a null item passes null to setText, which TextView shows as
        // empty text, and passes null to the photo loader below.
        itemHolder.itemView.findViewById<TextView>(R.id.tvTitle).setText(item?.title)
        itemHolder.itemView.findViewById<TextView>(R.id.tvExt).setText(item?.ext)
        // The image is requested on every bind, so a recycled row's ImageView is handed the new
        // item's pic.
        GlideUtitls.loadPhoto(
            mContext,
            itemHolder.itemView.findViewById<ImageView>(R.id.ivPic),
            item?.pic,
            false
        )
    }

    override fun onCreateDefaultViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            mInflater!!.inflate(
                R.layout.item_healthy_disease,
                parent,
                false
            )
        )
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
