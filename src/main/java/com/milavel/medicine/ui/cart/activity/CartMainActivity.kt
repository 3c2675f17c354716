/*
 * Runs the shopping cart screen. A CartListFragment shows the items and reports back through the
 * Callback methods show, hide, update and updateCount, which drive the bottom action bar, the
 * total and the select-all box. The top-right text button switches between edit mode, where only
 * delete is visible, and settle mode, which shows the total and checkout. Delete, quantity change
 * and checkout each open a progress dialog and call CartMainViewModel. The observers in
 * startObserve close that dialog, show a toast, and then refresh the fragment or open
 * ConfirmOrderActivity.
 */
package com.milavel.medicine.ui.cart.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.Button

import androidx.lifecycle.Observer

import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.milavel.base.bean.currentDialogStyle
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.MainActivity
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.main.bean.ShopEvent
import com.milavel.medicine.ui.cart.bean.CartBean
import com.milavel.medicine.ui.cart.fragment.CartListFragment
import com.milavel.medicine.ui.cart.viewmodel.CartMainViewModel
import com.milavel.medicine.ui.shop.activity.ConfirmOrderActivity

import kotlinx.android.synthetic.main.activity_cart_main.*

import kotlin.properties.Delegates

import okhttp3.MultipartBody

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class CartMainActivity :BaseVMActivity<CartMainViewModel>(), Callback, View.OnClickListener {
    override fun getContentView() = R.layout.activity_cart_main

    /**
     * The notNull delegate throws IllegalStateException if this is read before initWidget assigns
     * it, so the later `?.` calls on it never skip.
     */
    private var mView: CartListFragment by Delegates.notNull()

    /**
     * Kept so that setState can hide the edit button while the cart is empty.
     */
    private var mRightView: View? = null

    override fun providerVMClass(): Class<CartMainViewModel>?  = CartMainViewModel::class.java

    override fun initWidget() {
        super.initWidget()
        topbar.setTitle("购物车")
        topbar.setBackgroundDividerEnabled(false)
        topbar.addLeftBackImageButton().setOnClickListener { finish() }
        // addRightTextButton returns the Button, which is the apply receiver here, so updateState
        // gets the same button whose label it reads and rewrites.
        mRightView = topbar.addRightTextButton("编辑", QMUIViewHelper.generateViewId()).apply {
            setOnClickListener {
                updateState(this)
            }
        }

        // The empty-state action posts a ShopEvent on the default EventBus before opening
        // MainActivity.
        layout_state.setActionListener {
            EventBus.getDefault().post(ShopEvent())
            startActivity<MainActivity>()
        }

        // The activity passes itself as the Callback, so the fragment's selection and quantity
        // events come back to the overrides below.
        mView = CartListFragment.newInstance(this)
        addFragment(com.milavel.base.R.id.fragment_container, mView)
        cb_all.setOnClickListener(this)
        tv_delete.setOnClickListener(this)

        // 创建订单
        tv_settle.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.cb_all -> {
                mView?.handleMap()
            }
            R.id.tv_delete -> {
                delete()
            }

            R.id.tv_settle -> createOrder()
        }
    }

    override fun show() {
        this.liner_action.visibility = View.VISIBLE
    }

    override fun hide() {
        this.liner_action.visibility = View.GONE
    }

    /**
     * isAll mirrors the fragment's selection into the select-all box, and value is formatted as
     * the total, e.g. 12.5 gives "¥" plus formatDouble(12.5). The delete button's colours follow
     * whether value is above zero.
     */
    override fun update(isAll: Boolean, value: Double, discount: Double) {
        cb_all.isChecked = isAll
        tv_total.text = String.format("¥%s", StringUtils.formatDouble(value))
        if (value > 0) {
            tv_delete.setBackgroundColor(Color.parseColor("#FF4DD4C5"))
           tv_delete.setTextColor(Color.parseColor("#FFFFFF"))
        } else {
            tv_delete.setBackgroundColor(Color.parseColor("#EEEEEE"))
            tv_delete.setTextColor(Color.parseColor("#939393"))
        }
    }

    override fun updateCount(pos: Int, cart: CartBean, count: Int) {
        showProgressDialog()

        // Storing pos on the bean lets the updateData observer pass the same row index back to
        // updateItem after the server replies.
        cart.pos = pos
        mViewModel?.updateCart(cart, count)
    }

    fun setState(noData: Boolean) {
        // With no data, the state layout shows error type 3 with a "去逛逛" action and the edit
        // button is hidden. Otherwise the layout gets type 4 and the button returns.
        if (noData) {
            layout_state.run {
                visibility = View.VISIBLE
                setActionData("去逛逛")
                setErrorType(3)
            }
            mRightView?.run {
                visibility = View.GONE
            }
        } else {
            layout_state.setErrorType(4)
            mRightView?.run {
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * 更新状态
     */
    private fun updateState(button: Button) {
        val label = button.text
        // The mode is kept only in the button's label, so any label other than these two literals
        // leaves the screen unchanged.
        if (label == "编辑") {
            button.text = "完成"
            tv_label.visibility = View.GONE
            tv_total.visibility = View.GONE
            tv_settle.visibility = View.GONE
            tv_delete.visibility = View.VISIBLE
        } else if (label == "完成") {
            button.text = "编辑"
            tv_label.visibility = View.VISIBLE
            tv_total.visibility = View.VISIBLE
            tv_settle.visibility = View.VISIBLE
            tv_delete.visibility = View.GONE
            // Leaving edit mode asks the fragment to echo its state back through the callbacks.
            mView?.echo()
        }
    }

    /**
     * 删除
     */
    private fun delete() {
        val selectes = mView?.getSelectes()
        // TextUtils.isEmpty treats a null selection and an empty one alike, and both stop here
        // with a toast.
        if (TextUtils.isEmpty(selectes)) {
            SimpleToast.show("请选择要删除的商品!")
            return
        }

        QMUIDialog.MessageDialogBuilder(this)
            .setMessage("您确认要删除这些商品吗？")
            .setTitle("提示")
            .addAction("点错了") { dialog, _ -> dialog.dismiss()}
            .addAction(0, "删除", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, _ ->
                showProgressDialog()
                selectes?.run {
                    mViewModel?.deleteCart(this)
                }
                dialog.dismiss()
            }
            .create(currentDialogStyle).show()
    }

    /**
     * 创建订单
     */
    private fun createOrder() {
        val selectes = mView?.getSelectes()
        if (TextUtils.isEmpty(selectes)) {
            SimpleToast.show("请选择您要结算的商品!")
            return
        }
        // The form carries the selection string as typeId with type "1", and the same selection is
        // also passed to directBuy on its own.
        val bodyBuilder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("typeId", selectes.toString())
            .addFormDataPart("type", "1")
        showProgressDialog()
        selectes?.run {
            mViewModel?.directBuy(bodyBuilder.build(), this)
        }
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.run {
            updateData.observe(this@CartMainActivity, Observer {
                dismissProgressDialog()
                SimpleToast.show("修改成功")
                mView?.run {
                    // it.pos is the index that updateCount stored, so only that row is redrawn.
                    updateItem(it.pos, it)
                }
            })
            deleteData?.observe(this@CartMainActivity, Observer {
                dismissProgressDialog()
                SimpleToast.show("删除成功")
                // After a delete the whole list is reloaded rather than the removed rows being
                // dropped locally.
                mView?.onRefreshing()
            })

            buyData.observe(this@CartMainActivity , Observer {
                dismissProgressDialog()
                SimpleToast.show("创建订单成功")
                // type is set to "1" on the result before it goes to ConfirmOrderActivity as the
                // "param" extra.
                it.type = "1"
                startActivity<ConfirmOrderActivity>("param" to it)
            })

        }
    }
}
