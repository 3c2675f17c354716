/*
 * Shows a refreshable list of orders for one hospital id and list type, and turns each row action
 * from OrderAdapter into a screen launch or a view-model request. Delete, cancel and confirm first
 * ask for confirmation in a QMUI dialog, then show a progress dialog and call the view model.
 * Observers registered in startObserve hide that progress, show a toast and, for actions that
 * change an order, reload the list. Shipping and the contact sheet share mOrderSn, which send
 * records before any dialog can read it back. The list of delivery companies is fetched once
 * through deliveryData and reused on later sends.
 */
package com.milavel.medicine.ui.user.fragment

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.lifecycle.Observer
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.bean.currentDialogStyle
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.institution.dialog.OrderSendDialog
import com.milavel.medicine.ui.qa.bean.QALabel
import com.milavel.medicine.ui.shop.activity.PayActivity
import com.milavel.medicine.ui.shop.activity.PayParams
import com.milavel.medicine.ui.user.activity.CommentShopActivity
import com.milavel.medicine.ui.user.activity.OrderDetailActivity
import com.milavel.medicine.ui.user.adapter.OrderAdapter
import com.milavel.medicine.ui.user.bean.OrderBean
import com.milavel.medicine.ui.user.viewmodel.OrderListViewModel
import com.milavel.medicine.view.BottomContactHealthBar
import okhttp3.MultipartBody

/**
 * Passed as the Callback to the adapter it builds, so row buttons call back into the overrides
 * below.
 */
class OrderListFragment : BaseRecyclerFragment<OrderListViewModel, OrderBean>(), OrderAdapter.Callback {
    /**
     * Defaults to "1" when no argument is set and is sent together with mHospitalId to the view
     * model's setType.
     */
    private var mType by argument("1")
    private var mHospitalId by argument("")

    override fun providerVMClass(): Class<OrderListViewModel>? = OrderListViewModel::class.java

    override fun startObserve() {
        super.startObserve()
        // Without the base class's initialization, no type is set and no observers are registered.
        if (!isInitialized) return
        mViewModel?.apply {
            // The view model gets the hospital id and type before any result is observed.
            this.setType(mHospitalId, mType)
            cancelData.observe(this@OrderListFragment, Observer {
                dismissProgressDialog()
                SimpleToast.show("取消成功")
                onRefreshing()
            })

            deleteData.observe(this@OrderListFragment, Observer {
                dismissProgressDialog()
                SimpleToast.show("删除成功")
                onRefreshing()
            })

            confirmData.observe(this@OrderListFragment, Observer {
                dismissProgressDialog()
                SimpleToast.show("确认收货成功")
                onRefreshing()
            })

            // Contact only posts a message and leaves the orders unchanged, so this observer does
            // not reload the list.
            contactData.observe(this@OrderListFragment, Observer {
                dismissProgressDialog()
                SimpleToast.show("发送成功")
            })

            // Arrives after institutionDelivery, which send calls when no companies are loaded
            // yet, and opens the shipping dialog with the new list.
            deliveryData.observe(this@OrderListFragment, Observer {
                dismissProgressDialog()
                showSend(it)
            })

            sendData.observe(this@OrderListFragment, Observer {
                dismissProgressDialog()
                SimpleToast.show("发货成功")
                onRefreshing()
            })
        }
    }

    override fun login() {
        SimpleToast.show("请登录")
        context?.apply {
            startActivity(Intent(this, SmsLoginActivity::class.java))
        }
    }

    override fun getAdapter(): BaseRecyclerAdapter<OrderBean> {
        return OrderAdapter(requireContext(), 2, mHospitalId, this)
    }

    /**
     * Builds "order_sn|hospitalId" for the detail screen, so order "A1" at hospital "7" sends
     * "A1|7".
     */
    override fun onItemClick(model: OrderBean, position: Int) {
        context?.apply {
            val param = model.order_sn + "|" + mHospitalId
            val intent = Intent(this, OrderDetailActivity::class.java)
            intent.putExtra("param", param)
            startActivity(intent)
        }
    }

    override fun seeComment(item: OrderBean?) {

    }

    /**
     * Opens the same detail screen with the same combined param as a row tap.
     */
    override fun seeWuliu(order_sn: String?) {
        context?.apply {
            val param = order_sn + "|" + mHospitalId
            val intent = Intent(this, OrderDetailActivity::class.java)
            intent.putExtra("param", param)
            startActivity(intent)
        }
    }
    override fun pay(item: OrderBean?) {
        item?.apply {
            // Stops if no context is available, so no payment screen opens.
            val mContext = mContext ?: return
            val params = PayParams(this.order_sn, this.business_type)
            params.payType = 1
            val intent = Intent(mContext, PayActivity::class.java)
            intent.putExtra("param", params)
            mContext.startActivity(intent)
        }
    }

    /**
     * Only the "确定" action starts a request; its progress dialog stays up until the deleteData
     * observer dismisses it.
     */
    override fun delete(item: OrderBean?) {
        QMUIDialog.MessageDialogBuilder(activity)
            .setMessage("您确认要删除该订单吗？")
            .setTitle("提示")
            .addAction("点错了") { dialog, _ ->
                dialog?.dismiss()
            }
            .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, _ ->
                item?.let {
                    showProgressDialog()
                    mViewModel?.delete(item.order_sn)
                }
                dialog?.dismiss()
            }
            .create(currentDialogStyle).show()
    }

    /**
     * 确认收货
     */
    override fun confirm(item: OrderBean?) {
        // Follows the same dialog, progress and refresh pattern as delete, but calls confirm,
        // which confirmData answers.
        QMUIDialog.MessageDialogBuilder(activity)
            .setMessage("您确认要收货吗？")
            .setTitle("提示")
            .addAction("点错了") { dialog, _ ->
                dialog?.dismiss()
            }
            .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, _ ->
                item?.let {
                    showProgressDialog()
                    mViewModel?.confirm(item.order_sn)
                }
                dialog?.dismiss()
            }
            .create(currentDialogStyle).show()
    }

    /**
     * Follows the same pattern as delete, with cancelData answering.
     */
    override fun cancel(item: OrderBean?) {
        QMUIDialog.MessageDialogBuilder(activity)
            .setMessage("您确认要取消该订单吗？")
            .setTitle("提示")
            .addAction("点错了") { dialog, _ ->
                dialog?.dismiss()
            }
            .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, _ ->
                item?.let {
                    showProgressDialog()
                    mViewModel?.cancel(item.order_sn)
                }
                dialog?.dismiss()
            }
            .create(currentDialogStyle).show()
    }

    override fun comment(item: OrderBean?) {
        context?.apply {
            // Passes only the order number, without the hospital id that the detail screen
            // receives.
            val param = item?.order_sn
            val intent = Intent(this, CommentShopActivity::class.java)
            intent.putExtra("param", param)
            startActivity(intent)
        }
    }

    /**
     * Set by send and read later by the shipping dialog's callback and by contact.
     */
    private var mOrderSn: String? = null
    override fun send(item: OrderBean?) {
        // Stored now because the dialog callback that builds the request runs later, possibly
        // after an asynchronous fetch.
        mOrderSn = item?.order_sn
        // Reuse the loaded delivery companies, otherwise fetch them first
        val orders = mViewModel.deliveryData.value
        val oList = if (orders.isNullOrEmpty()) null else orders
        // Empty is treated like null, so an empty list causes a fresh fetch, and the deliveryData
        // observer then opens the dialog.
        if (oList == null || oList.isEmpty()) {
            showProgressDialog()
            mViewModel.institutionDelivery()
        } else {
            showSend(oList)
        }
    }

    private fun showSend(data: List<QALabel>) {
        // The callback receives the chosen company name and tracking code and posts them with the
        // stored order number as multipart form fields.
        OrderSendDialog(requireActivity(), data) { name, code ->
            showProgressDialog()
            val builder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("order_sn", mOrderSn!!)
                .addFormDataPart("company", name)
                .addFormDataPart("code", code)
            // Answered by the sendData observer, which toasts and reloads the list.
            mViewModel.send(builder.build())
        }
    }

    override fun contactHealth(did: String) {

    }

    override fun contactDoctor(did: String) {

    }

    override fun applyServe(item: OrderBean?) {

    }


    /**
     * Created on first access, and its commit button routes to contact.
     */
    private val mSheetBar by lazy {
        BottomContactHealthBar.delegation(context).apply {
            commitListener = {
                contact()
            }
        }
    }

    private fun contact() {
        // Does nothing until an order number has been recorded, and the typed question must be
        // non-empty before anything is sent.
        if (mOrderSn.isNullOrEmpty()) return
        val content = mSheetBar.commentText
        if (TextUtils.isEmpty(content)) {
            SimpleToast.show("请输入您想咨询的问题")
            return
        }
        // Uses the form key "orderSn", while the shipping form uses "order_sn".
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("orderSn", mOrderSn!!)
            .addFormDataPart("content", content)
        showProgressDialog()
        mViewModel.contact(builder.build())
    }

    override fun onResume() {
        super.onResume()
        // Reloads every time the fragment becomes visible, so changes made on the payment, detail
        // or review screens show up on return.
        onRefreshing()
    }

    companion object {
        /**
         * Stores both values through the argument delegates so the fragment reads them back in
         * mHospitalId and mType.
         */
        fun newInstance(
            hospital_id: String,
            type: String
        ): OrderListFragment {
            return OrderListFragment().apply {
                this.mHospitalId = hospital_id
                this.mType = type
            }
        }
    }

}
