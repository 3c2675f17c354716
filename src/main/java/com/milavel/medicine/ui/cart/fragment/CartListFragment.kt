/*
 * Shows the cart as a list that reloads each time it resumes, and opens drug detail when an item
 * is tapped. The adapter holds the map of selected carts. The fragment toggles that map, clears it
 * when the view model's clearData fires, and joins the selected ids into one string. Empty-state
 * changes go to the host activity.
 */
package com.milavel.medicine.ui.cart.fragment

import android.content.Context
import android.content.Intent
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.hostCallback
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.cart.activity.Callback
import com.milavel.medicine.ui.cart.activity.CartMainActivity
import com.milavel.medicine.ui.cart.adapter.CartAdapter
import com.milavel.medicine.ui.cart.bean.CartBean
import com.milavel.medicine.ui.cart.viewmodel.CartViewModel
import com.milavel.medicine.ui.shop.activity.DrugDetailActivity
import java.io.Serializable

/**
 * 购物车列表
 *
 */
class CartListFragment : BaseRecyclerFragment<CartViewModel, CartBean>() {
    /**
     * Set by newInstance; a fragment the system recreates calls its activity instead.
     */
    private var mCallback: Callback by hostCallback()

        companion object {
            fun newInstance(callback: Callback): CartListFragment {
                val fragment = CartListFragment()
                fragment.mCallback = callback
                return fragment
            }
        }

    /**
     * Shows a login prompt and opens SMS login; the screen is only started while the fragment has
     * a context.
     */
    override fun login() {
        SimpleToast.show("请登录")
        context?.run {
            startActivity(Intent(this, SmsLoginActivity::class.java))
        }
    }

    override fun getAdapter(): BaseRecyclerAdapter<CartBean> {
        return CartAdapter(context, 0, mCallback)
    }

    override fun providerVMClass(): Class<CartViewModel>? = CartViewModel::class.java

    override fun onItemClick(model: CartBean, position: Int) {
        context?.run {
            val goodsId: Any? = model.goods_id
            val intent = Intent(this, DrugDetailActivity::class.java)
            // Each branch casts goods_id so a matching putExtra overload is chosen; any other type
            // is sent as text, so a Double 3.0 becomes "3.0".
            when (goodsId) {
                // The cast gives the null a single overload to resolve to.
                null -> intent.putExtra("param", null as Serializable?)
                is Int -> intent.putExtra("param", goodsId)
                is Long -> intent.putExtra("param", goodsId)
                is CharSequence -> intent.putExtra("param", goodsId)
                else -> intent.putExtra("param", goodsId.toString())
            }
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads the list on every resume, including when returning from drug detail or login.
        onRefreshing()
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.clearData?.observe(this) {
            (mAdapter as CartAdapter).clearMap()
        }
    }

    /**
     * Replaces the item, then echo re-syncs the adapter's selection state.
     */
    fun updateItem(position: Int, item: CartBean) {
        mAdapter?.replaceItem(position, item)
        echo()
    }

    override fun showEmpty(empty: Boolean) {
        super.showEmpty(empty)
        context?.run {
            // Only a CartMainActivity host is told whether the list is empty.
            if (this is CartMainActivity) {
                setState(empty)
            }
        }
    }

    /**
     * Works as a select-all toggle: if every item is already selected it clears the map, otherwise
     * it selects them all.
     */
    fun handleMap() {
        val adapter = mAdapter as CartAdapter
        if (adapter.isFull()) {
            adapter.clearMap()
        } else {
            adapter.addAllMap()
        }
    }

    fun echo() {
        (mAdapter as CartAdapter).echo()
    }

    /**
     * Joins the selected cart ids with "|" in the map's iteration order, for example ids 5 and 9
     * give "5|9"; no selection gives "".
     */
    fun getSelectes(): String {
        val adapter = mAdapter as CartAdapter
        val sb = StringBuilder("")
        for (temp in adapter.getmSelectedCarts().values) {
            sb.append(temp.id).append("|")
        }
        // Drops the separator left after the last id.
        if (sb.isNotEmpty()) sb.deleteCharAt(sb.length - 1)
        return sb.toString()
    }
}
