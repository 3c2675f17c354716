/*
 * Shows HomeType entries as icon-and-label cells sized to a fifth of the screen width.
 * onCreateDefaultViewHolder inflates item_list_home_type, and each bind resizes the cell, then
 * fills iv_item with the pic and tv_item with the name.
 */
package com.milavel.medicine.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.TDevice
import com.milavel.medicine.R
import com.milavel.medicine.main.bean.HomeType

class HomeTypeAdapter(context: Context) : BaseRecyclerAdapter<HomeType>(context, 0) {

    override fun onCreateDefaultViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_list_home_type, parent, false)
        return ViewHolder(view)
    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder?, model: HomeType?, position: Int) {
        holder as ViewHolder
        val screenWidth = TDevice.getScreenWidth(mContext)
        holder.itemView.apply {
            val layoutParams = layoutParams
            // Truncates 20% of the screen width: 1080 gives 216, and 1081 gives 216.2, cut to 216.
            // This runs even when model is null.
            layoutParams.width = (screenWidth * 0.2).toInt()
            // Assigning the params back makes the view apply the new width.
            setLayoutParams(layoutParams)
        }
        holder.let {
            model?.let { _data ->
                GlideUtitls.loadPhoto(mContext, it.itemView.findViewById(R.id.iv_item), _data.pic, false)
                it.itemView.findViewById<TextView>(R.id.tv_item).text = _data.name
            }
        }
    }

    class ViewHolder(Item: View) : RecyclerView.ViewHolder(Item)
}
