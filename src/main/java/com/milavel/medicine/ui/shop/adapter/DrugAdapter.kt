/*
 * Binds drug list rows showing the first picture, the name and the introduction. Unless the price
 * is exactly "0.00", a row also shows a current price with a smaller currency sign beside an
 * original price. Views are reached through synthetic itemView properties on an empty holder.
 */
package com.milavel.medicine.ui.shop.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.TDevice
import com.milavel.medicine.R
import com.milavel.medicine.ui.shop.bean.DrugBean

import kotlinx.android.synthetic.main.item_list_drug.view.*

class DrugAdapter(context: Context,type:Int): BaseRecyclerAdapter<DrugBean>(context,type) {
    override fun onCreateDefaultViewHolder(parent: ViewGroup?, type: Int): RecyclerView.ViewHolder? {
        val v = mInflater.inflate(R.layout.item_list_drug,parent,false)
        return ViewHolder(v)
    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder?, item: DrugBean?, position: Int) {
        holder as ViewHolder
        item?.let {
            // Only the first pipe-separated segment is loaded, so "a.jpg|b.jpg" shows "a.jpg".
            val images = item.pic.split("|")
            if(images.isNotEmpty()){
                GlideUtitls.loadPhoto(mContext,holder.itemView.iv_item,images[0],false)
            }
            holder.itemView.tv_title.text = item.name

            // This is a string comparison, so "0" or "0.0" still shows prices. Both views are
            // hidden or shown explicitly because holders are recycled.
            if("0.00" == item.price){
                holder.itemView.tv_real.visibility = View.GONE
                holder.itemView.tv_original.visibility = View.GONE
            }else{
                holder.itemView.tv_real.visibility = View.VISIBLE
                holder.itemView.tv_original.visibility = View.VISIBLE
                val goldBuilder = SpannableStringBuilder(String.format("¥%s",item.price))//同一个数据源中设置两种不同大小字体的文字
                val textSize = TDevice.spToPx(mContext.resources, 11F)
                // The span 0..1 covers only the "¥" at 11sp, so in "¥12.50" the digits keep the
                // TextView's own size.
                goldBuilder.setSpan(AbsoluteSizeSpan(textSize), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                holder.itemView.tv_real.text = goldBuilder
                TDevice.addLine(holder.itemView.tv_original)
                holder.itemView.tv_original.text = String.format("¥%s",item.original_price)
            }

            holder.itemView.tv_intro.text = item.introduce
        }
    }
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){

    }
}
