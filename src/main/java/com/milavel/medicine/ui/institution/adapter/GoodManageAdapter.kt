/*
 * Shows a list of GoodBean goods as rows with a selection toggle, a photo, the title, stock and
 * sales counts, the price and a state button, and sends row taps to the Callback given at
 * construction. The selection lives in each item's is_select field: a tap changes the bean,
 * rebinds the row, then tells the callback. The state button's label, the price icon and the tap
 * action all depend on release_status: 1 gives the edit form and priceEdit, any other value gives
 * the list-for-sale form and upGood.
 */
package com.milavel.medicine.ui.institution.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.recyclerview.widget.RecyclerView

import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.drawableImg
import com.milavel.medicine.R
import com.milavel.medicine.ui.institution.bean.GoodBean

/**
 * The type value goes to BaseRecyclerAdapter unchanged, and callback is kept as mCallback for the
 * click handlers.
 */
class GoodManageAdapter(context: Context?, type: Int, callback: Callback) :
    BaseRecyclerAdapter<GoodBean>(context, type) {
    /**
     * Each method gets the bound bean itself, so changes the host makes to it are seen on the next
     * bind.
     */
    interface Callback {
        fun priceEdit(item: GoodBean)
        fun upGood(item: GoodBean)
        fun select(item: GoodBean)
    }

    /**
     * Only ever set from the constructor argument, so the safe calls below run whenever a callback
     * was passed.
     */
    private var mCallback: Callback? = callback

    override fun onCreateDefaultViewHolder(parent: ViewGroup?, type: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.item_institution_good_manage, parent, false)
        return ViewHolder(view)
    }

    /**
     * Binding happens only when both the row view and the item are non-null; otherwise the
     * recycled row keeps what it showed before.
     */
    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder?, item: GoodBean?, position: Int) {
        val view = (holder as ViewHolder).itemView
        if (view != null && item != null) {
            //选择按钮
            view.findViewById<ImageView>(R.id.ivSelect)
                .setImageResource(if (item.is_select == 1) R.mipmap.ic_receiver_state_checked else R.mipmap.ic_receiver_state_normal)
            // pic may hold several addresses joined by '|', and only the first one is shown;
            // "a.jpg|b.jpg" loads "a.jpg". A null pic fails this test and goes to the else branch
            // unchanged.
            if (item.pic?.contains("|") == true) {
                GlideUtitls.loadPhoto(
                    mContext,
                    view.findViewById<ImageFilterView>(R.id.ivPhoto),
                    item.pic!!.split("|")[0],
                    false
                )
            } else {
                GlideUtitls.loadPhoto(mContext, view.findViewById<ImageFilterView>(R.id.ivPhoto), item.pic, false)
            }
            view.findViewById<TextView>(R.id.tvTitle).text = item.name
            // Stock and sales share one TextView, so both numbers are rebuilt together on each
            // bind.
            view.findViewById<TextView>(R.id.tvCount).text =
                "库存" + item.stocks + "件           已售" + item.sales_volume + "件"
            view.findViewById<TextView>(R.id.tvPrice).text = "￥" + item.price

            // Both branches set the icon and the label, because a recycled row may still show the
            // other state.
            if (item.release_status == 1) {
                view.findViewById<TextView>(R.id.tvPrice).drawableImg(4, R.mipmap.ic_shop_good_price_edit)
                view.findViewById<TextView>(R.id.tvState).text = "编辑"
            } else {
                view.findViewById<TextView>(R.id.tvPrice).drawableImg(4, null)
                view.findViewById<TextView>(R.id.tvState).text = "上架"
            }

            // Any non-zero is_select becomes 0 and 0 becomes 1, so a value of 2 is cleared rather
            // than kept. The row is refreshed with the position captured at bind time before the
            // callback is told.
            view.findViewById<ImageView>(R.id.ivSelect).setOnClickListener {
                val select = item.is_select != 0
                item.is_select = if (select) {
                    0
                } else {
                    1
                }
                notifyItemChanged(position)
                mCallback?.select(item)
            }

            // The branch is read when the tap happens, so it follows release_status as it is then,
            // not as it was when bound.
            view.findViewById<TextView>(R.id.tvState).setOnClickListener {
                if (item.release_status == 1) {
                    mCallback?.priceEdit(item)
                } else {
                    mCallback?.upGood(item)
                }
            }
        }
    }

    /**
     * The holder caches no views, so each bind looks every child up again with findViewById.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
