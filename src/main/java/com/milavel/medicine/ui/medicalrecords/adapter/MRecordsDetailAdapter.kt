/*
 * Binds medical record entries to list rows: the date from add_time, the source as name and
 * hospital, the result and advice text, and any attached pictures. Divider lines are toggled by
 * position so that lines appear only between rows. The picture layout is emptied on every bind
 * because rows are reused.
 */
package com.milavel.medicine.ui.medicalrecords.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.bean.ImgBean
import com.milavel.base.utils.StringUtils
import com.milavel.base.view.PicturesLayout
import com.milavel.medicine.R
import com.milavel.medicine.ui.medicalrecords.bean.MRecordsDetail

class MRecordsDetailAdapter(context: Context, type: Int) :
    BaseRecyclerAdapter<MRecordsDetail>(context, type) {
    override fun onCreateDefaultViewHolder(parent: ViewGroup?, type: Int): RecyclerView.ViewHolder {
        val view: View = mInflater.inflate(R.layout.item_list_mrecords_detail, parent, false)
        return ViewHolder(view)
    }

    override fun onBindDefaultViewHolder(
        holder: RecyclerView.ViewHolder,
        item: MRecordsDetail?,
        position: Int
    ) {
        val viewHolder = holder as ViewHolder
        // The last position hides the bottom line, and the first position, handled below, hides
        // the top line. With three items, row 2 has no bottom line and row 0 has no top line, and
        // a single row shows neither.
        if (position == count - 1) {
            viewHolder.itemView.findViewById<View>(R.id.line).visibility = View.GONE
        } else {
            viewHolder.itemView.findViewById<View>(R.id.line).visibility = View.VISIBLE
        }
        if (position == 0) {
            viewHolder.itemView.findViewById<View>(R.id.line_top).visibility = View.GONE
        } else {
            viewHolder.itemView.findViewById<View>(R.id.line_top).visibility = View.VISIBLE
        }
        // The layout is cleared before the null check, so a reused row never keeps the previous
        // record's images, even when item is null or content is empty.
        viewHolder.itemView.findViewById<PicturesLayout>(R.id.pic_layout).removeAllImage()
        item?.apply {
            viewHolder.itemView.findViewById<TextView>(R.id.tv_date).text =
                StringUtils.stampToDate3(item.add_time)
            // Name "X" and hospital "Y" give X（Y）, with full-width parentheses.
            viewHolder.itemView.findViewById<TextView>(R.id.tv_source).text =
                String.format("%s（%s）", item.name, item.hospital)
            viewHolder.itemView.findViewById<TextView>(R.id.tv_content).text =
                item.result + " " + item.advice

            // Each content entry's pic is passed through StringUtils.getPhoto into an ImgBean, and
            // the list is spread into setImage as varargs.
            if(item.content.isNotEmpty()){
                val list = mutableListOf<ImgBean>()
                item.content.forEach {
                    val data = ImgBean()
                    data.picUrl = StringUtils.getPhoto(it.pic)
                    list.add(data)
                }
                viewHolder.itemView.findViewById<PicturesLayout>(R.id.pic_layout).setImage(*list.toTypedArray())
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
