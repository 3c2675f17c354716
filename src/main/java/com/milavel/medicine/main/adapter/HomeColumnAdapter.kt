/*
 * Shows HomeType entries as image-only cells: each bind loads the entry's pic into ivColumn
 * through GlideUtitls and, if mWidth is set, forces that image's width.
 */
package com.milavel.medicine.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.recyclerview.widget.RecyclerView

import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.utils.GlideUtitls
import com.milavel.medicine.R
import com.milavel.medicine.main.bean.HomeType

class HomeColumnAdapter(context: Context) : BaseRecyclerAdapter<HomeType>(context, 0) {

    /**
     * Pixel width for the image. At 0 or less the layout width is left alone, and a positive value
     * is truncated, so 120.7 gives 120. Only cells bound after a change pick it up.
     */
    var mWidth = 0f


    override fun onCreateDefaultViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_home_column, parent, false)
        return ViewHolder(view)
    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder?, model: HomeType?, position: Int) {
        val _holder = holder as ViewHolder
        // A null model leaves the cell unbound.
        model?.let {
            GlideUtitls.loadPhoto(mContext, _holder.itemView.findViewById<ImageFilterView>(R.id.ivColumn), it.pic, false)
            if (mWidth > 0) {
                _holder.itemView.findViewById<ImageFilterView>(R.id.ivColumn).layoutParams.width = mWidth.toInt()
            }
        }
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
