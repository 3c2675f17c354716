/*
 * Fills each address row from an AdressBean and reports taps through the default EventBus. The
 * base adapter builds rows with onCreateDefaultViewHolder and fills them in
 * onBindDefaultViewHolder. A tap on the checkbox image posts an AddressEvent of type 2, and a tap
 * on the edit button posts one of type 1. Each event carries the bound bean and its position, and
 * a subscriber elsewhere handles it.
 */
package com.milavel.medicine.ui.address.adapter

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.utils.TDevice
import com.milavel.medicine.R
import com.milavel.medicine.ui.address.bean.AddressEvent
import com.milavel.medicine.ui.address.bean.AdressBean

import kotlinx.android.synthetic.main.item_list_address.view.*

import org.greenrobot.eventbus.EventBus

class AddressAdapter(context: Context, type: Int) : BaseRecyclerAdapter<AdressBean>(context,type) {

    override fun onCreateDefaultViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.item_list_address, parent, false);
        return ViewHolder(view)
    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder?, data: AdressBean?, position: Int) {
        // When data is null, nothing is bound, so a recycled row keeps the views and listeners
        // from its previous item.
        with(holder as ViewHolder) {
            if (data != null) {
                // The listener is set before isClickable is assigned below. setOnClickListener
                // makes the view clickable, so the later assignment decides whether the default
                // row can post type 2.
                itemView.cb_item.setOnClickListener {
                    EventBus.getDefault().post(AddressEvent(2,data,position))
                }
                // 是否是默认地址
                if ("1" == data.is_default) {
                    itemView.cb_item.setImageResource(R.mipmap.cb_address_selected)
                    itemView.cb_item.isClickable = false
                } else {
                    itemView.cb_item.setImageResource(R.mipmap.cb_address_normal)
                    itemView.cb_item.isClickable = true
                }

                itemView.tv_nick.text = data.name
                itemView.tv_phone.text = data.phone

                val builder  = SpannableStringBuilder("")
                if ("1" == data.is_default){
                    // The tag is two spaces, two characters and two spaces, so it fills indices
                    // 0–5. That matches the span range 0 to 6 below.
                    builder.append("  默认  ")
                }
                builder.append(data.province).append(" ")
                        .append(data.city).append(" ")
                        .append(data.county).append(" ")
                        .append(data.address)

                val builderStr = builder.toString()

                if (builderStr.indexOf("默认  ") >= 0) {
                    try {
                        builder.setSpan(BackgroundColorSpan(Color.parseColor("#FF4DD4C5")), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        builder.setSpan(ForegroundColorSpan(Color.WHITE), 0, 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                        // AbsoluteSizeSpan takes pixels by default, so 10sp is converted for this
                        // device first.
                        val textSizeSpan = AbsoluteSizeSpan(TDevice.spToPx(mContext.resources, 10f))
                        builder.setSpan(textSizeSpan, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                itemView.tv_address.text = builder

                // Type 1 carries the data and position captured when this row was bound.
                itemView.bt_edit.setOnClickListener {
                    EventBus.getDefault().post(AddressEvent(1,data,position))
                }

            }
        }
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
