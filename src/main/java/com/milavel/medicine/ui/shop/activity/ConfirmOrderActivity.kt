/*
 * Shows an order confirmation screen built from an OrderConfirm passed in the launch bundle, lets
 * the user pick a delivery address and submits the order. handleData renders the current bean into
 * the views. A SelectAddressEvent stores the new address id and calls refresh, whose buyData
 * result replaces mConfirmBean and renders it again. Count changes recompute the totals locally.
 * commit posts a multipart form through the view model, and a commitData result opens PayActivity;
 * mType, mId and mAddressId are the shared fields that both requests send.
 */
package com.milavel.medicine.ui.shop.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.os.bundleOf

import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.bean.PayResultEvent
import com.milavel.base.utils.SharedPreferencesHelper
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.address.activity.AddressActivity
import com.milavel.medicine.ui.shop.bean.OrderChangeCountEvent
import com.milavel.medicine.ui.shop.bean.OrderConfirm
import com.milavel.medicine.ui.shop.bean.SelectAddressEvent
import com.milavel.medicine.ui.shop.fragment.ConfirmOrderViewModel
import com.milavel.medicine.view.OrderItemsLayout

import kotlin.properties.Delegates

import okhttp3.MultipartBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ConfirmOrderActivity : BaseVMActivity<ConfirmOrderViewModel>(), View.OnClickListener {

    /**
     * Delegates.notNull throws if read before initBundle assigns it, so every other method depends
     * on initBundle having run first.
     */
    private var mConfirmBean: OrderConfirm by Delegates.notNull()
    /**
     * Empty means no address is chosen, and commit refuses that unless intoType is "service"; it
     * is filled from the bean's address or from a SelectAddressEvent.
     */
    private var mAddressId : String = ""
    /**
     * Taken from the first bean only, because handleData assigns it only while empty, so refreshed
     * beans never change it; the value "2" adds a num part to both requests.
     */
    private var mType : String = ""
    /**
     * Sent as the typeId form part in both commit and refresh.
     */
    private var mId : String = ""


    override fun onClick(v: View?) {
        when(v?.id){
            R.id.parent_address -> {
                // Opens the address list with "param" set to true; the chosen address comes back
                // as a SelectAddressEvent handled by onAddressEvent.
                launchActivity(AddressActivity::class.java, "param" to true)
            }
            R.id.tv_commit -> {
                commit()
            }
        }
    }

    override fun initBundle(bundle: Bundle?): Boolean {
        // Reads the Serializable under "param"; after the toast it returns false, and otherwise it
        // returns whatever the base initBundle returns.
        mConfirmBean = bundle?.getSerializable("param") as OrderConfirm
        if (mConfirmBean==null) {
            SimpleToast.show("缺少参数")
            return false
        }
        mId = mConfirmBean.id
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()
        findViewById<QMUITopBarLayout>(R.id.topbar).let {
            it.setBackgroundDividerEnabled(false)
            it.setTitle("确认订单")

            // The back button just finishes the activity, discarding the order.
            it.addLeftBackImageButton().setOnClickListener {
                finish()
            }
        }

        //选择地址或者新增地址
        findViewById<ConstraintLayout>(R.id.parent_address).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_commit).setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        handleData()
    }

    /**
     * Any exception while rendering, such as a bad agents_num, is logged and stops the remaining
     * view updates, leaving those views as they were.
     */
    private  fun handleData() {
        try {
            val data = mConfirmBean
            if (mType.isEmpty()) mType = data.type
            // Service orders hide the address block and group_order, which matches commit skipping
            // the address check for them.
            if (data.intoType=="service") {
                findViewById<ConstraintLayout>(R.id.parent_address).visibility = View.GONE
                findViewById<Group>(R.id.group_order).visibility = View.GONE
            }
            else {
                findViewById<ConstraintLayout>(R.id.parent_address).visibility = View.VISIBLE

                // With no address or an empty id the empty hint shows, and mAddressId keeps its
                // previous value.
                if (data.addressInfo==null || TextUtils.isEmpty(data.addressInfo.id)) {
                    findViewById<Group>(R.id.group_address).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_address_empty).visibility = View.VISIBLE
                }
                else {
                    findViewById<Group>(R.id.group_address).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_address_empty).visibility = View.GONE
                    //设置默认地址
                    val address = data.addressInfo
                    address?.let {
                        mAddressId = address.id
                        findViewById<TextView>(R.id.tv_nick).text = address.name
                        findViewById<TextView>(R.id.tv_phone).text = address.phone

                        timber.log.Timber.e("91: ${address.is_default}")

                        // is_default is compared as the string "1"; any other value hides the
                        // default badge.
                        if("1"==address.is_default){
                            findViewById<QMUIRoundButton>(R.id.tv_address_default).visibility = View.VISIBLE
                            timber.log.Timber.e("94: ${address.is_default}")
                        }else{
                            findViewById<QMUIRoundButton>(R.id.tv_address_default).visibility = View.GONE
                            timber.log.Timber.e("97: ${address.is_default}")
                        }
                        // Joins province, city, county and street with single spaces.
                        findViewById<TextView>(R.id.tv_address).text  = String.format("%s %s %s %s",address.province, address.city, address.county, address.address)
                    }



                }
            }

            //显示商品列表
            findViewById<OrderItemsLayout>(R.id.view_drug).setData(data.goodsInfo, mType)

            //快递公司等信息
            findViewById<TextView>(R.id.et_kuaidi).text     = data.postageInfo.name
            findViewById<TextView>(R.id.tv_label_03).text   = data.postageInfo.intro

            //订单基础信息
            findViewById<TextView>(R.id.tv_order_sum).text  = String.format("¥%s", data.orderPrice)
            findViewById<TextView>(R.id.tv_order_freight).text = String.format("+¥%s", data.postagePrice)
            // The same summed value is written to both the actual-total field and the bottom bar.
            var price = data.orderPrice + data.postagePrice
            findViewById<TextView>(R.id.tv_order_actual).text = String.format("¥%s", price)
            findViewById<TextView>(R.id.tv_actual_bottom).text = String.format("¥%s", price)

            //显示剂数
            if(data.agents_num.isNotEmpty()&&data.agents_num.toInt()>0){
                findViewById<TextView>(R.id.agentsNum).visibility = View.VISIBLE
                findViewById<TextView>(R.id.agentsNum).text = "x ${data.agents_num}剂"
            }else{
                findViewById<TextView>(R.id.agentsNum).visibility = View.GONE
            }


        } catch (e: Exception) {
            timber.log.Timber.e(e.message)
        }
    }

    //管理地址--修改收货地址
    @Subscribe
    fun onAddressEvent(bus: SelectAddressEvent) {
        // A null bean is ignored entirely, so neither the id nor the views change.
        bus.bean?.let {
            mAddressId = it.id
            // The refresh response later runs handleData, which renders the address again from the
            // refreshed bean.
            refresh()

            findViewById<Group>(R.id.group_address).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_address_empty).visibility = View.GONE

            findViewById<TextView>(R.id.tv_nick).text = it.name
            findViewById<TextView>(R.id.tv_phone).text = it.phone

            timber.log.Timber.e("123: ${it.is_default}")

            if("1"==it.is_default){
                findViewById<QMUIRoundButton>(R.id.tv_address_default).visibility = View.VISIBLE
                timber.log.Timber.e("126: ${it.is_default}")
            }else{
                findViewById<QMUIRoundButton>(R.id.tv_address_default).visibility = View.GONE
                timber.log.Timber.e("129: ${it.is_default}")
            }


            findViewById<TextView>(R.id.tv_address).text = String.format("%s %s %s %s",it.province, it.city, it.county, it.address)
        }
    }

    //order_item的计数增减的回调
    @Subscribe
    fun onCountChangeEvent(bus: OrderChangeCountEvent) {
        val data = mConfirmBean
        var price = 0.0
        var goodsSum = 0.0
        data?.let {
            price+=it.postagePrice
            if(it.goodsInfo.isNotEmpty()){
                for(item in it.goodsInfo){
                    // This recomputes the total from the current item counts rather than using
                    // orderPrice. For example, postage 6.0 plus one item at 12.5 × 2 gives 31.0.
                    // The result then overwrites both total fields; the subtotal shows goods only.
                    price+=item.price*item.num
                    goodsSum+=item.price*item.num
                }
            }
        }
        // Only the subtotal shows goods without postage.
        findViewById<TextView>(R.id.tv_order_sum).text = String.format("¥%s", goodsSum)
        findViewById<TextView>(R.id.tv_order_actual).text = String.format("¥%s", price)
        findViewById<TextView>(R.id.tv_actual_bottom).text = String.format("¥%s", price)
    }

    //支付结果的回调
    @Subscribe
    fun onPayResultEvent(bus: PayResultEvent) {
        // Any PayResultEvent closes this screen, whatever the payment outcome.
        finish()
    }

    override fun onDestroy() {
        // Unregisters only when registered, and does so before the base onDestroy runs.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    override fun providerVMClass(): Class<ConfirmOrderViewModel> =
        ConfirmOrderViewModel::class.java

    override fun getContentView(): Int = R.layout.activity_confirm_order

    /** Starts [cls] with [params] as the intent's extras. */
    private fun launchActivity(cls: Class<out Activity>, vararg params: Pair<String, Any?>) =
        startActivity(Intent(this, cls).putExtras(bundleOf(*params)))

    override fun startObserve() {
        super.startObserve()
        mViewModel?.run {
            // On a successful submit it builds PayParams from orderSn and businessType with
            // payType 1, opens PayActivity and closes this screen.
            commitData.observe(this@ConfirmOrderActivity){
                //提交完成--开始支付
                dismissProgressDialog()
                SimpleToast.show("下单成功")
                val param = PayParams(code = it.orderSn, type = it.businessType)
                param.payType = 1
                launchActivity(PayActivity::class.java, "param" to param)
                finish()
            }

            // A refreshed bean replaces the current one and is rendered again, while mType stays
            // as first set.
            buyData.observe(this@ConfirmOrderActivity){
                //刷新页面数据
                dismissProgressDialog()
                mConfirmBean = it
                handleData()
            }
        }
    }


    //以下为业务逻辑
    private fun commit() {
        //判断参数是否全
        if(TextUtils.isEmpty(mAddressId)&&mConfirmBean.intoType!="service") {
            SimpleToast.show("请选择收货地址")
            return
        }

        val remark = findViewById<EditText>(R.id.et_remark).text.toString().trim()
        // shareId joins the two stored share values with a hyphen.
        var body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("type", mType)
            .addFormDataPart("typeId", mId)
            .addFormDataPart("addressId", mAddressId)
            .addFormDataPart("shareId",SharedPreferencesHelper.getShareId(this)+"-"+SharedPreferencesHelper.getShareUId(this))
        // The remark is trimmed first and sent only when something remains.
        if (remark.isNotEmpty()) body.addFormDataPart("remark", remark)
        // For type "2" the first goods item's count is sent, which needs goodsInfo to hold at
        // least one item.
        if("2"==mType){
            body.addFormDataPart("num", mConfirmBean.goodsInfo[0].num.toString())
        }

        // The dialog is dismissed in the commitData and buyData observers.
        showProgressDialog()
        mViewModel?.commit(body.build())
    }

    /**
     * Sends the same type, typeId, addressId and optional num parts as commit, without shareId or
     * remark, so the server can reprice the order for the new address.
     */
    private fun refresh() {
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("type", mType)
            .addFormDataPart("typeId", mId)
            .addFormDataPart("addressId", mAddressId)

        if("2"==mType){
            body.addFormDataPart("num", mConfirmBean.goodsInfo[0].num.toString())
        }

        showProgressDialog()
        mViewModel.refresh(body.build())
    }

}
