/*
 * Lists health-exam products held as DrugBean. Each row shows the first picture, the name, the
 * price, up to three labels and the providing institution. The pipe-separated pic and
 * attribute_value strings are split: pic contributes only its first entry, and attribute_value its
 * first three. Tapping the institution link reports the row's current position and the link's view
 * id to the base adapter's onItemClickListener, so the screen can tell that tap apart from other
 * clicks.
 */
package com.milavel.medicine.ui.healthy.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.TDevice
import com.milavel.medicine.R
import com.milavel.medicine.ui.shop.bean.DrugBean

class HealthyExamAdapter(context: Context?, type: Int) :
    BaseRecyclerAdapter<DrugBean>(context, type) {
    /**
     * A plain holder; bind looks views up by id on each call instead of caching them.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindDefaultViewHolder(
        holder: RecyclerView.ViewHolder,
        item: DrugBean?,
        position: Int
    ) {
        var itemHolder: ViewHolder = holder as ViewHolder
        if (item != null) {
            //把pic以"|"分割，得到一个数组
            var array: Array<String> =
                item.pic.split("|").toTypedArray()

            // String.split always yields at least one element, so this branch runs even for an
            // empty pic, which then reaches loadPhoto as an empty string.
            if (array.isNotEmpty()) {
                GlideUtitls.loadPhoto(
                    mContext,
                    itemHolder.itemView.findViewById<RoundedImageView>(R.id.iv_item),
                    array[0],
                    false
                )
            }
            itemHolder.itemView.findViewById<TextView>(R.id.tv_title).setText(item?.name)
            // Prefixes the yen/yuan sign to the price's string form, so a price of 99.5 becomes
            // "¥99.5".
            var str = String.format("%s%s", "\u00A5", item.price)
            val ssBuilder = SpannableStringBuilder(
                str
            )
            val priceSize = TDevice.spToPx(mContext.resources, 11f)
            // Span 0..1 covers only the currency sign, shrinking it to 11sp converted to pixels
            // while the digits keep the TextView's own size.
            ssBuilder.setSpan(
                AbsoluteSizeSpan(priceSize), 0, 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            itemHolder.itemView.findViewById<TextView>(R.id.tv_real).setText(ssBuilder)

            //Label
            if (item.attribute_value.length > 0) {
                // This runs only for a non-empty attribute_value. "A|B" then shows A in tv_label01
                // and B in tv_label02 and hides tv_label03, and any parts past the third are never
                // shown.
                itemHolder.itemView.findViewById<LinearLayout>(R.id.ll_label).visibility =
                    View.VISIBLE
                //把attribute_value以"|"分割，得到一个数组
                var array: Array<String> =
                    item.attribute_value.split("|")
                        .toTypedArray()
                if (array.isNotEmpty()) {
                    itemHolder.itemView.findViewById<TextView>(R.id.tv_label01).visibility =
                        View.VISIBLE
                    itemHolder.itemView.findViewById<TextView>(R.id.tv_label01).text = array[0]
                } else {
                    itemHolder.itemView.findViewById<TextView>(R.id.tv_label01).visibility =
                        View.GONE
                }
                // Each label's visibility is set in both branches because a recycled row may carry
                // an earlier item's visibility.
                if (array.size >= 2) {
                    itemHolder.itemView.findViewById<TextView>(R.id.tv_label02).visibility =
                        View.VISIBLE
                    itemHolder.itemView.findViewById<TextView>(R.id.tv_label02).text = array[1]
                } else {
                    itemHolder.itemView.findViewById<TextView>(R.id.tv_label02).visibility =
                        View.GONE
                }
                if (array.size >= 3) {
                    itemHolder.itemView.findViewById<TextView>(R.id.tv_label03).visibility =
                        View.VISIBLE
                    itemHolder.itemView.findViewById<TextView>(R.id.tv_label03).text = array[2]
                } else {
                    itemHolder.itemView.findViewById<TextView>(R.id.tv_label03).visibility =
                        View.GONE
                }
            } else {
                itemHolder.itemView.findViewById<LinearLayout>(R.id.ll_label).visibility =
                    View.GONE
            }

            //MediInstitution
            if (item.shop == null) {
                // A null shop hides both the institution name and its link.
                itemHolder.itemView.findViewById<TextView>(R.id.tv_shop).visibility = View.GONE
                itemHolder.itemView.findViewById<TextView>(R.id.tv_into).visibility = View.GONE
            } else {
                itemHolder.itemView.findViewById<TextView>(R.id.tv_shop).visibility = View.VISIBLE
                itemHolder.itemView.findViewById<TextView>(R.id.tv_into).visibility = View.VISIBLE
                itemHolder.itemView.findViewById<TextView>(R.id.tv_shop)
                    .setText(item.shop?.medical_name)


                // bindingAdapterPosition is read when the tap happens, so it reflects the row's
                // current place, and it can be RecyclerView.NO_POSITION if the row has been
                // removed.
                itemHolder.itemView.findViewById<TextView>(R.id.tv_into)
                    .setOnClickListener {
                        onItemClickListener.onItemClick(
                            itemHolder.bindingAdapterPosition,
                            it.id.toLong()
                        )
                    }
            }
        }
    }

    override fun onCreateDefaultViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            mInflater!!.inflate(
                R.layout.item_health_exam,
                parent,
                false
            )
        )
    }
}
