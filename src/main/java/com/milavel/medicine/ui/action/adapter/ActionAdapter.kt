/*
 * Shows ActionBean items as list rows by filling BaseRecyclerAdapter's create and bind hooks. Rows
 * are inflated from item_list_action. Binding loads the bean's picture into the rounded image,
 * then picks which status marker to show from the status string. The adapter also supplies the
 * footer hint text.
 */
package com.milavel.medicine.ui.action.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.utils.GlideUtitls
import com.milavel.medicine.R
import com.milavel.medicine.ui.action.bean.ActionBean

class ActionAdapter(context: Context?, type: Int) :
    BaseRecyclerAdapter<ActionBean>(context, type) {

    override fun onCreateDefaultViewHolder(parent: ViewGroup?, type: Int): RecyclerView.ViewHolder {
        // Throws if the inherited mInflater is null; passing false leaves attaching the row to the
        // RecyclerView.
        return ViewHolder(
            mInflater!!.inflate(
                R.layout.item_list_action,
                parent,
                false
            )
        )
    }

    override fun onBindDefaultViewHolder(viewHolder: RecyclerView.ViewHolder?, data: ActionBean?, position: Int) {
        // The cast throws ClassCastException for any holder not created by this adapter.
        val holder = viewHolder as ViewHolder
        // A null bean skips binding, so the row keeps what it showed before.
        data?.let {
            holder.itemView?.run {
                GlideUtitls.loadPhoto(
                    mContext,
                    findViewById<RoundedImageView>(R.id.iv_item),
                    data.pic,
                    false
                )
                // Both markers are hidden first because rows are recycled; otherwise a row could
                // keep the previous item's marker.
                findViewById<ImageView>(R.id.iv_state).visibility = View.GONE
                findViewById<Group>(R.id.group).visibility = View.GONE
                // For example, status "3" shows the group but leaves iv_state hidden, and an
                // unmatched status leaves both hidden.
                when(data.status){
                    "1"->{
                        findViewById<ImageView>(R.id.iv_state).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.iv_state).setImageResource(R.mipmap.ic_action_state_un)
                    }
                    "2"->{
                        findViewById<ImageView>(R.id.iv_state).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.iv_state).setImageResource(R.mipmap.ic_action_state_ing)
                    }
                    "3"->{
                        findViewById<Group>(R.id.group).visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    override fun getFooterHint(): String {
        return "---  更多活动敬请期待  ---"
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
