/*
 * Binds group member rows by inflating item_list_group_member and filling a circular portrait and
 * a name from each GroupMember; it works the same way as GroupAdapter, differing only in its
 * layout and bean type.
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
import com.milavel.medicine.ui.msg.bean.GroupMember

import de.hdodenhof.circleimageview.CircleImageView

class GroupMemberAdapter(context: Context, type: Int) : BaseRecyclerAdapter<GroupMember>(context, type) {

    override fun onCreateDefaultViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.item_list_group_member, parent, false)
        return ViewHolder(view)
    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder, item: GroupMember?, position: Int) {
        // A null item skips binding, so the recycled row keeps its earlier portrait and name.
        if (item != null) {
            (holder as ViewHolder).let {
                // itemView is never null on a RecyclerView.ViewHolder, so the block always runs.
                it.itemView?.let { view ->
                    GlideUtitls.loadPhoto(mContext, view.findViewById<CircleImageView>(R.id.iv_portrait), item.pic, false)
                    view.findViewById<TextView>(R.id.tv_name).text = item.name
                }

            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
