/*
 * Binds followed-user rows: each row shows a portrait and name from a FocusBean, and its button
 * posts a CancelFocusEvent carrying that bean on the EventBus. The adapter does not remove the row
 * itself, so any unfollow work and list update fall to whichever subscriber receives the event.
 */
package com.milavel.medicine.ui.msg.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.R
import com.milavel.medicine.ui.msg.bean.FocusBean
import com.milavel.medicine.ui.user.bean.CancelFocusEvent

import org.greenrobot.eventbus.EventBus

class FocusAdapter(context: Context, type: Int) : BaseRecyclerAdapter<FocusBean>(context, type) {

    override fun onCreateDefaultViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.item_list_focus, parent, false)
        return ViewHolder(view)
    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder, item: FocusBean?, position: Int) {
        // A null item leaves the recycled row as it was, so its old portrait, name and click
        // listener stay in place.
        if (item != null) {
            (holder as ViewHolder).let {
                // The picture path goes through StringUtils.getPhoto before loading, while the
                // other adapters here pass pic to GlideUtitls directly.
                GlideUtitls.loadPhoto(mContext, it.itemView.findViewById<RoundedImageView>(R.id.iv_portrait), StringUtils.getPhoto(item.pic), false)
                it.itemView.findViewById<TextView>(R.id.tv_nick).text = item.name
                it.itemView.findViewById<QMUIRoundButton>(R.id.bt_focus).setOnClickListener {
                    EventBus.getDefault().post(CancelFocusEvent(item))
                }
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
