/*
 * Shows health-exam products held as DrugBean, each row with the first picture, name, price and up
 * to three labels. It binds like HealthyExamAdapter but has no institution line and no label
 * container, and it splits attribute_value without first checking whether it is empty.
 */
package com.milavel.medicine.ui.healthy.adapter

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
import com.milavel.medicine.ui.shop.bean.DrugBean

class HealthyExamShopDetailAdapter(context: Context?, type: Int) :
    BaseRecyclerAdapter<DrugBean>(context, type) {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindDefaultViewHolder(
        holder: RecyclerView.ViewHolder,
        item: DrugBean?,
        position: Int
    ) {
        /**
         * The cast matches onCreateDefaultViewHolder, which builds only this ViewHolder type.
         */
        var itemHolder: ViewHolder = holder as ViewHolder
        if (item != null) {
            //把pic以"|"分割，得到一个数组
            var array: Array<String> =
                item.pic.split("|").toTypedArray()

            // Split never returns an empty array, so the first pic entry, empty or not, is always
            // passed to loadPhoto.
            if (array.isNotEmpty()) {
                GlideUtitls.loadPhoto(
                    mContext,
                    itemHolder.itemView.findViewById<RoundedImageView>(R.id.iv_item),
                    array[0],
                    false
                )
            }
            itemHolder.itemView.findViewById<TextView>(R.id.tv_title).setText(item?.name)
            // A price of 120 is shown as "¥120", and the span over index 0 to 1 shrinks only the
            // sign to 11sp.
            var str = String.format("%s%s", "\u00A5", item.price)
            val ssBuilder = SpannableStringBuilder(
                str
            )
            val priceSize = TDevice.spToPx(mContext.resources, 11f)
            ssBuilder.setSpan(
                AbsoluteSizeSpan(priceSize), 0, 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            itemHolder.itemView.findViewById<TextView>(R.id.tv_real).setText(ssBuilder)

            //Label
            //把attribute_value以"|"分割，得到一个数组
            var labels: Array<String> =
                item.attribute_value.split("|")
                    .toTypedArray()
            // Because split gives one element even for an empty string, an empty attribute_value
            // still shows tv_label01, with empty text.
            if (labels.isNotEmpty()) {
                itemHolder.itemView.findViewById<TextView>(R.id.tv_label01).visibility =
                    View.VISIBLE
                itemHolder.itemView.findViewById<TextView>(R.id.tv_label01).text = labels[0]
            } else {
                itemHolder.itemView.findViewById<TextView>(R.id.tv_label01).visibility = View.GONE
            }
            // "A|B|C|D" shows A, B and C, and the fourth part has no view. Each else branch hides
            // a label that a recycled row may have shown before.
            if (labels.size >= 2) {
                itemHolder.itemView.findViewById<TextView>(R.id.tv_label02).visibility =
                    View.VISIBLE
                itemHolder.itemView.findViewById<TextView>(R.id.tv_label02).text = labels[1]
            } else {
                itemHolder.itemView.findViewById<TextView>(R.id.tv_label02).visibility = View.GONE
            }
            if (labels.size >= 3) {
                itemHolder.itemView.findViewById<TextView>(R.id.tv_label03).visibility =
                    View.VISIBLE
                itemHolder.itemView.findViewById<TextView>(R.id.tv_label03).text = labels[2]
            } else {
                itemHolder.itemView.findViewById<TextView>(R.id.tv_label03).visibility = View.GONE
            }
        }
    }

    /**
     * Inflated from item_health_exam_shop_detail without attaching; RecyclerView adds the row
     * itself.
     */
    override fun onCreateDefaultViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            mInflater!!.inflate(
                R.layout.item_health_exam_shop_detail,
                parent,
                false
            )
        )
    }
}
