/*
 * Lists the user's own MyHealthy records. Each row shows a picture, title, formatted add time,
 * doctor name and a status label. Binding maps the status code to a fixed label, and the right
 * button opens MyHealthyDetailActivity for that record. The record id is passed as the "param"
 * extra, so the detail screen must read that same key.
 */
package com.milavel.medicine.ui.healthy.adapter

import android.content.Context
import android.content.Intent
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
import com.milavel.medicine.ui.healthy.activity.MyHealthyDetailActivity
import com.milavel.medicine.ui.healthy.bean.MyHealthy

class MyHealthyManageAdapter(context: Context?, type: Int) : BaseRecyclerAdapter<MyHealthy>(context, type) {

    override fun onCreateDefaultViewHolder(parent: ViewGroup?, type: Int): RecyclerView.ViewHolder {
        val v = mInflater.inflate(R.layout.item_list_my_healthy_manager, parent, false)
        return ViewHolder(v)
    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder?, item: MyHealthy?, position: Int) {
        val viewHolder = holder as ViewHolder
        if (item != null) {
            GlideUtitls.loadPhoto(mContext,viewHolder.itemView.findViewById<RoundedImageView>(R.id.iv_item),item.pic,false)
            viewHolder.itemView.findViewById<TextView>(R.id.tv_title).text=item.title
            // add_time is formatted by StringUtils.stampToDate4 before display.
            viewHolder.itemView.findViewById<TextView>(R.id.tv_date).text=StringUtils.stampToDate4(item.add_time)
            viewHolder.itemView.findViewById<TextView>(R.id.tv_name).text=item.doc_name
            // Codes 2 to 5 each get their own label. Any other value falls back to the label used
            // for code 2.
            viewHolder.itemView.findViewById<TextView>(R.id.tv_state).text=when(item.status){
                "2"->{"未采纳"}
                "3"->{"已采纳"}
                "4"->{"已退款"}
                "5"->{"已过期"}
                else->"未采纳"
            }

            // Each bind sets a new listener that captures this item, so a recycled row opens the
            // record it now shows.
            viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_right).setOnClickListener {
                // If mContext is null, run is skipped and the click does nothing.
                mContext?.run {
                    val intent = Intent(this, MyHealthyDetailActivity::class.java)
                    intent.putExtra("param", item.id)
                    startActivity(intent)
                }
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
