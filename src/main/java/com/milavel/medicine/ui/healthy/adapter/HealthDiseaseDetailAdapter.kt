/*
 * Lists institutions for a disease detail screen. Each item_healthy_disease_institute row shows a
 * photo loaded through GlideUtitls from door_photos, and the institution's name.
 */
package com.milavel.medicine.ui.healthy.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.recyclerview.widget.RecyclerView
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.utils.GlideUtitls
import com.milavel.medicine.R
import com.milavel.medicine.ui.healthy.bean.HealthyDiseaseInstituteBean

class HealthDiseaseDetailAdapter(context: Context, type: Int) :
    BaseRecyclerAdapter<HealthyDiseaseInstituteBean>(context, type) {
    /**
     * attachToRoot is false because RecyclerView attaches the row itself; the parent only supplies
     * layout params.
     */
    override fun onCreateDefaultViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            mInflater!!.inflate(
                R.layout.item_healthy_disease_institute,
                parent,
                false
            )
        )
    }

    override fun onBindDefaultViewHolder(
        holder: RecyclerView.ViewHolder,
        item: HealthyDiseaseInstituteBean?,
        position: Int
    ) {
        var itemHolder: ViewHolder = holder as ViewHolder
        // A null item leaves the views as they are, so a recycled row keeps the photo and name it
        // showed last.
        if (null != item) {
            GlideUtitls.loadPhoto(
                mContext,
                itemHolder.itemView.findViewById<ImageFilterView>(R.id.ivPhoto),
                item.door_photos,
                false
            )
            itemHolder.itemView.findViewById<TextView>(R.id.tvName).setText(item.name)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
