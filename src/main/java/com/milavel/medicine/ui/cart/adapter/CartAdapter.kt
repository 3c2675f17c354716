/*
 * Binds cart rows to a RecyclerView and tracks which rows the user has checked, keyed by adapter
 * position. Checkbox clicks go through putOne, and select-all and clear go through addAllMap and
 * clearMap. Each of these calls echo, which sends the Callback a flag for whether every row is
 * selected and the summed price of the selection, and then redraws the list. Only items whose type
 * is "1" can be selected. Quantity changes from the AddSubView are passed to the Callback through
 * updateCount.
 */
package com.milavel.medicine.ui.cart.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.view.AddSubView
import com.milavel.medicine.R
import com.milavel.medicine.ui.cart.activity.Callback
import com.milavel.medicine.ui.cart.bean.CartBean
import kotlin.properties.Delegates

class CartAdapter(context: Context?, type: Int, callback: Callback) : BaseRecyclerAdapter<CartBean>(context, type) {

    private var mIndex = 0
    //回调
    private var mCallback: Callback by Delegates.notNull()
    //用于保存选中的条目
    private val mSelectCarts: MutableMap<Int, CartBean> = mutableMapOf()

    init {
        mCallback = callback
    }

    fun getmSelectedCarts(): Map<Int, CartBean> {
        return mSelectCarts
    }

    /**
     * 清空选中集合，回调更新，刷新
     */
    fun clearMap() {
        mSelectCarts.clear()
        echo()
        notifyDataSetChanged()
    }

    /**
     * 清空后循环添加所有可选条目，回调更新，刷新
     */
    fun addAllMap() {
        // With an empty list this returns early, without clearing or calling echo.
        if (count <= 0) return
        clearMap()
        for (i in 0 until count) {
            // With three rows where one has another type, the map ends with two entries.
            if ("1" == getItem(i).type) mSelectCarts[i] = getItem(i)
        }
        echo()
        notifyDataSetChanged()
    }

    /**
     * 传入，取出，存在则移除，不存在则添加，回调更新，刷新
     * @param pos
     * @param bean
     */
    private fun putOne(pos: Int, bean: CartBean) {
        if ("1" != bean.type) return
        // The entry is removed only if this same instance is stored at pos; otherwise the bean is
        // stored, replacing any other bean at that position.
        if (null != mSelectCarts[pos] && mSelectCarts[pos] === bean) {
            mSelectCarts.remove(pos)
        } else {
            mSelectCarts[pos] = bean
        }
        echo()
        notifyDataSetChanged()
    }

    /**
     * 回调更新
     */
    fun echo() {
        if (null != mCallback) {
            // The first argument compares against all rows, unlike isFull, which counts only type
            // "1" rows.
            mCallback.update(
                this.count == mSelectCarts.size,
                getTotal(),
                0.0
            )
        }
    }

    //获取金额总数
    fun getTotal(): Double {
        var total = 0.0
        if (null != mCallback) {
            for (bean in mSelectCarts.values) {
                if ("1" != bean.type) continue
                // For example, price 12.5 with num 2 adds 25.0.
                total += bean.price * bean.num
            }
        }
        return total
    }

    //遍历容器，判断是否存在，存在则返回true
    private fun isInclude(item: CartBean): Boolean {
        // containsValue uses data-class equality, so a bean whose fields all match a selected bean
        // also shows as checked.
        return mSelectCarts.containsValue(item)
    }

    fun isFull(): Boolean {
        // For example, four rows with three of type "1" and three selected gives true.
        return count != 0 && mSelectCarts.size == (0 until count).count { "1" == getItem(it).type }
    }

    override fun onCreateDefaultViewHolder(parent: ViewGroup?, type: Int): RecyclerView.ViewHolder? {
        val view: View = mInflater.inflate(R.layout.item_list_cart, parent, false)
        return ViewHolder(view)
    }

    /**
     * display data to item view
     */
    override fun onBindDefaultViewHolder(
        holder: RecyclerView.ViewHolder?,
        item: CartBean?,
        position: Int
    ) {
        val viewHolder = holder as ViewHolder
        if (null != item) {
            // Since split always returns at least one element, the first "|" segment is the URL
            // that is shown.
            val pic = item.pic.split("|")

            var url = ""
            if (pic.isNotEmpty()) url = pic[0]
            GlideUtitls.loadPhoto(mContext, viewHolder.itemView.findViewById<RoundedImageView>(R.id.iv_item), url, false)



            viewHolder.itemView.findViewById<TextView>(R.id.tv_title).text = item.name
            viewHolder.itemView.findViewById<TextView>(R.id.tv_attr).text = item.attribute_value.replace("|"," ")
            viewHolder.itemView.findViewById<TextView>(R.id.tv_price).text = "¥%s".format(item.price)
            viewHolder.itemView.findViewById<AddSubView>(R.id.add_sub_view).setValue(item.num)

            viewHolder.itemView.findViewById<CheckBox>(R.id.cb_item).setOnClickListener({ v: View? -> putOne(position, item) })
            // Checked state is rebuilt on every bind because row views are recycled.
            viewHolder.itemView.findViewById<CheckBox>(R.id.cb_item).isChecked = isInclude(item)
            viewHolder.itemView.findViewById<AddSubView>(R.id.add_sub_view).setListener { value ->
                if (value != item.num && null != mCallback) {
                    // Only values that differ from num are passed on; the bean itself is not
                    // changed here.
                    mCallback.updateCount(position, item, value)
                }
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

}
