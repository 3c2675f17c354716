/*
 * Lets the user pick a recharge amount and then moves on to payment. initData shows a progress
 * dialog and asks the view model for the price options. The priceData observer fills the list and
 * hides the dialog. Tapping an option shows the dialog again and requests an order for that
 * option's id. The orderData observer then hides the dialog and opens MyRechargePayActivity with
 * the result passed as "param".
 */
package com.milavel.medicine.ui.user.activity

import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.user.adapter.RechargePriceAdapter
import com.milavel.medicine.ui.user.bean.RechargePriceBean
import com.milavel.medicine.ui.user.viewmodel.MyRechargeViewModel

class MyRechargeActivity : BaseVMActivity<MyRechargeViewModel>() {
    /**
     * Created lazily on first use, which happens in initWidget when the adapter is attached to the
     * list.
     */
    private val adapterPrice by lazy { RechargePriceAdapter(this) }

    override fun providerVMClass(): Class<MyRechargeViewModel>? {
        return MyRechargeViewModel::class.java
    }

    override fun getContentView(): Int {
        return R.layout.activity_my_recharge
    }

    override fun initWidget() {
        super.initWidget()

        findViewById<QMUITopBarLayout>(R.id.topbar)?.run {
            setBackgroundResource(R.color.transparent)
            addLeftBackImageButton().apply {
                setColorFilter(
                    ContextCompat.getColor(
                        this@MyRechargeActivity,
                        R.color.white
                    )
                )
                setOnClickListener { finish() }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerPrice).run { adapter = adapterPrice }
        adapterPrice.setOnItemClickListener { pos, _ ->
            showProgressDialog()
            // The tapped item is cast to RechargePriceBean, and any other item type would throw
            // ClassCastException.
            mViewModel.rechargeOrder((adapterPrice.items[pos] as RechargePriceBean).id)
        }
    }

    override fun initData() {
        super.initData()

        showProgressDialog()
        mViewModel.rechargePrice()
    }

    override fun startObserve() {
        super.startObserve()
        // When isInitialized is false, no observer is registered, so these handlers never dismiss
        // the progress dialogs that initWidget and initData show.
        if (!isInitialized) return

        with(mViewModel) {
            priceData.observe(this@MyRechargeActivity) {
                adapterPrice.resetItem(it)
                dismissProgressDialog()
            }

            orderData.observe(this@MyRechargeActivity){
                dismissProgressDialog()
                val intent = Intent(this@MyRechargeActivity, MyRechargePayActivity::class.java).apply {
                    putExtra("param", it)
                }
                startActivity(intent)
            }
        }
    }

}
