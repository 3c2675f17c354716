/*
 * Turns a prescription into an order without a layout of its own. initData shows a progress dialog
 * and asks the view model to directBuy the id from the "param" extra. When buyData emits, the
 * screen posts an order-refresh event, stamps the result with that id and type "3", opens
 * ConfirmOrderActivity with it and finishes itself.
 */
package com.milavel.medicine.ui.user.activity

import android.content.Intent
import android.os.Bundle
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.shop.activity.ConfirmOrderActivity
import com.milavel.medicine.ui.user.bean.OrderDetailRefreshEvent
import com.milavel.medicine.ui.user.viewmodel.MyHXRecipeViewModel
import org.greenrobot.eventbus.EventBus

class MyRecipeHXActivity : BaseVMActivity<MyHXRecipeViewModel>() {

    override fun getContentView(): Int = -1

    override fun providerVMClass(): Class<MyHXRecipeViewModel> =
        MyHXRecipeViewModel::class.java

    var mId: String = ""


    override fun initBundle(bundle: Bundle?): Boolean {
        mId = intent.getStringExtra("param") ?: ""
        return super.initBundle(bundle)
    }

    override fun initData() {
        super.initData()
        showProgressDialog()
        mViewModel.directBuy(mId)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.buyData.observe(this) {
            dismissProgressDialog()
            SimpleToast.show("创建订单成功")
            EventBus.getDefault().post(OrderDetailRefreshEvent())
            // Overwrites whatever id the response carried, so ConfirmOrderActivity receives the
            // prescription id passed to this screen.
            it.id = mId
            it.type = "3"
            startActivity(Intent(this, ConfirmOrderActivity::class.java).also { intent ->
                intent.putExtra("param", it)
            })
            finish()
            // Zero for both animations removes the transition when this screen closes and the
            // confirm screen appears.
            overridePendingTransition(0, 0)
        }
    }
}
