/*
 * Binds group list rows by inflating item_list_group and filling a circular portrait and a name
 * from each GroupBean; no click handling is attached to the rows.
 */
package com.milavel.medicine.ui.msg.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.utils.GlideUtitls
import com.milavel.medicine.R
import com.milavel.medicine.ui.msg.bean.GroupBean

import de.hdodenhof.circleimageview.CircleImageView

class GroupAdapter(context: Context, type: Int) : BaseRecyclerAdapter<GroupBean>(context, type) {

    override fun onCreateDefaultViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.item_list_group, parent, false)
        return ViewHolder(view)
    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder, item: GroupBean?, position: Int) {
        // A row whose item is null keeps whatever the recycled view last showed.
        if (item != null) {
            (holder as ViewHolder).let {
                // itemView is never null on a RecyclerView.ViewHolder, so this safe call always
                // runs its block.
                it.itemView?.let { view ->
                    GlideUtitls.loadPhoto(mContext, view.findViewById<CircleImageView>(R.id.iv_portrait), item.pic, false)
                    view.findViewById<TextView>(R.id.tv_name).text = item.name
                }
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
