/*
 * Lets the user tick members from FocusBean rows: mIds holds the selected userIds, each checkbox
 * click toggles its id and redraws the list, and callers read the current choice through ids.
 */
package com.milavel.medicine.ui.msg.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.utils.GlideUtitls
import com.milavel.medicine.R
import com.milavel.medicine.ui.msg.bean.FocusBean

class SelectGroupMemberAdapter(context: Context, type: Int) : BaseRecyclerAdapter<FocusBean>(context, type) {
    /**
     * Selection is kept by userId rather than by position, so it survives reordering; two rows
     * sharing a userId tick and untick together.
     */
    private val mIds = arrayListOf<String>()
    /**
     * ids returns the live backing list, not a copy, so it reflects every later toggle.
     */
    public val ids: List<String> get() = mIds

    override fun onCreateDefaultViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.item_list_select_group_member, parent, false)
        return ViewHolder(view)
    }

    private fun handleClick(s: String) {
        if (mIds.contains(s)) {
            mIds.remove(s)
        } else {
            mIds.add(s)
        }
        // notifyDataSetChanged rebinds every row. For example, clicking an unticked row with
        // userId "a" adds "a" to mIds, and all rows then redraw their ticks from mIds.
        notifyDataSetChanged()
    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder, item: FocusBean?, position: Int) {
        if (item != null) {
            (holder as ViewHolder).let {
                GlideUtitls.loadPhoto(mContext, it.itemView.findViewById<RoundedImageView>(R.id.iv_portrait), item.pic, false)
                it.itemView.findViewById<TextView>(R.id.tv_nick).text = item.name
                // The checkbox state is set from mIds on every bind, so a recycled row shows the
                // tick that matches ids.
                it.itemView.findViewById<CheckBox>(R.id.cb_item).isChecked = mIds.contains(item.userId)
                it.itemView.findViewById<CheckBox>(R.id.cb_item).setOnClickListener { handleClick(item.userId) }
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
