/*
 * Shows a user's collected drugs, one row per CollectBean, by reading the nested gdList goods
 * record for its first picture, name, price, original price and introduction. The base adapter
 * supplies mInflater and mContext and calls the create hook for new row views and the bind hook
 * per position. The second constructor argument is passed straight through to it.
 */
package com.milavel.medicine.ui.user.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.TDevice
import com.milavel.medicine.R
import com.milavel.medicine.ui.user.bean.CollectBean

class CollectDrugAdapter(context: Context?, type: Int) : BaseRecyclerAdapter<CollectBean>(context, type) {

    override fun onCreateDefaultViewHolder(parent: ViewGroup?, type: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.item_list_drug, parent, false)
        return ViewHolder(view)
    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder?, item: CollectBean?, position: Int) {
        val viewHolder = holder as ViewHolder
        // A null item or a null gdList means nothing in the row is set.
        if (item != null) {
            val gdinfo = item.gdList
            if (gdinfo != null) {
                // Only the first picture is loaded, and only when the list is non-empty, so pic[0]
                // cannot go out of range.
                if (gdinfo.pic.isNotEmpty()) {
                    GlideUtitls.loadPhoto(mContext, viewHolder.itemView.findViewById<RoundedImageView>(R.id.iv_item), gdinfo.pic[0], false)
                }
                viewHolder.itemView.findViewById<TextView>(R.id.tv_title).text = gdinfo.name
                val priceStr = String.format("¥%s", gdinfo.price)
                val builder = SpannableStringBuilder(priceStr)
                val sp = TDevice.spToPx(mContext.resources, 11f)
                // The span covers only index 0 to 1, which is the currency sign. For example, a
                // price of 12.5 gives "¥12.5", where "¥" is drawn at 11sp converted to pixels and
                // the digits keep the view's own size.
                builder.setSpan(AbsoluteSizeSpan(sp), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                viewHolder.itemView.findViewById<TextView>(R.id.tv_real).text = builder
                TDevice.addLine(viewHolder.itemView.findViewById(R.id.tv_original))
                viewHolder.itemView.findViewById<TextView>(R.id.tv_original).text = String.format("¥%s", gdinfo.originalPrice)
                viewHolder.itemView.findViewById<TextView>(R.id.tv_intro).text = gdinfo.introduce
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
