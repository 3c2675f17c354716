/*
 * Shows one tab of medical-beauty orders, filtered by a type string, in a pull-to-refresh list
 * backed by BeautyOrderViewModel. Refresh, load-more, resume, successful cancel or delete, and the
 * pay-result dialog all ask the view model for orders through getOrderList. LiveData observers in
 * startObserve put each result into the adapter and stop the refresh indicators. Item and button
 * taps either open another screen with the order's data or start a cancel or delete request behind
 * a progress dialog. That dialog is closed by the matching observer or by onError.
 */
package com.milavel.medicine.ui.medicalbeauty.fragment

import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.PayResultEvent
import com.milavel.base.bean.UserEvent
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.base.view.SimplexToast
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMFragment
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.greenpass.dialog.PayResultDialog
import com.milavel.medicine.ui.medicalbeauty.activity.BeautyOrderCommentActivity
import com.milavel.medicine.ui.medicalbeauty.activity.BeautyOrderDetailActivity
import com.milavel.medicine.ui.medicalbeauty.activity.MBPayActivity
import com.milavel.medicine.ui.medicalbeauty.activity.ServiceShopDetailActivity
import com.milavel.medicine.ui.medicalbeauty.adapter.BeautyOrderListAdapter
import com.milavel.medicine.ui.medicalbeauty.viewmodel.BeautyOrderViewModel
import com.milavel.medicine.view.NoDataView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class BeautyOrderListFragment : BaseVMFragment<BeautyOrderViewModel>() {

    /**
     * Starts empty: setList replaces the whole list on a first-page result, and addData appends a
     * further page.
     */
    private var mAdapter = BeautyOrderListAdapter(arrayListOf())
    /**
     * Falls back to "1" when no argument was set. It is sent with every order request and also
     * picks the empty-list text.
     */
    private var mType by argument("1")

    companion object {
        /**
         * mType is kept in the arguments, so a fragment rebuilt by the system keeps it.
         */
        fun newInstance(type: String) = BeautyOrderListFragment().apply {
            mType = type
        }
    }

    override fun getLayoutId() = R.layout.layout_refresh_recyclerview

    override fun initWidget(root: View) {
        super.initWidget(root)
        // Refresh passes false and load-more passes true as the first argument of getOrderList.
        // Results come back through the refreshData and loadMoreData observers in startObserve.
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener {
                mViewModel.getOrderList(false, mType)
            }.setOnLoadMoreListener {
                mViewModel.getOrderList(true, mType)
            }
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
        val manager = LinearLayoutManager(getContext())
        recyclerView.layoutManager = manager
        // A tap on the row opens the order detail screen with the order id under "param", the same
        // as the orderRefund and showCouponCode buttons.
        mAdapter.setOnItemClickListener { _, _, position ->
            mContext?.let {
                val id = mAdapter.data[position].id
                it.startActivity(
                    Intent(it, BeautyOrderDetailActivity::class.java).apply {
                        putExtra("param", id)
                    }
                )
            }
        }
        // Branches on the id of the tapped child view; ids not listed here do nothing.
        mAdapter.setOnItemChildClickListener { _, view, position ->
            val item = mAdapter.data[position]
            when (view.id) {
                R.id.orderRefund, R.id.showCouponCode -> {
                    mContext?.let {
                        val id = item.id
                        it.startActivity(
                            Intent(it, BeautyOrderDetailActivity::class.java).apply {
                                putExtra("param", id)
                            }
                        )
                    }
                }
                R.id.buyAgain -> {
                    mContext?.let {
                        val itemId = item.item_id
                        it.startActivity(
                            Intent(it, ServiceShopDetailActivity::class.java).apply {
                                putExtra("itemId", itemId)
                            }
                        )
                    }
                }
                // Unlike the other branches this uses getContext(). It hands the pay screen a
                // PayParams built from the order id and order number.
                R.id.goPay -> {
                    getContext()?.let {
                        val param = MBPayActivity.PayParams(item.id, item.order_num)
                        it.startActivity(
                            Intent(it, MBPayActivity::class.java).apply {
                                putExtra("param", param)
                            }
                        )
                    }
                }
                // The progress dialog stays up until the orderCancelResp observer or onError
                // dismisses it.
                R.id.cancelOrder -> {
                    showProgressDialog()
                    mViewModel.cancelOrder(item.id)
                }
                R.id.delete -> {
                    showProgressDialog()
                    mViewModel.deleteOrder(item.id)
                }
                R.id.toComment -> {
                    mContext?.let {
                        val param = BeautyOrderCommentActivity.OrderCommentParam(
                            item.item_id, item.item_name, item.item_pic, item.pay_amount, item.order_num
                        )
                        it.startActivity(
                            Intent(it, BeautyOrderCommentActivity::class.java).apply {
                                putExtra("param", param)
                            }
                        )
                    }
                }
            }
        }
        // The empty-view text follows mType. For example "3" shows the no-orders-to-use text, and
        // "1" or any unlisted value shows the general no-orders text.
        mAdapter.setEmptyView(
            NoDataView(mContext!!).setText(
                when (mType) {
                    "1" -> "暂无订单~"
                    "2" -> "暂无待付款订单~"
                    "3" -> "暂无待使用订单~"
                    "4" -> "暂无待评价订单~"
                    "5" -> "暂无退款订单~"
                    else -> "暂无订单~"
                }
            )
        )
        recyclerView.adapter = mAdapter
    }

    /**
     * Reloads the first page on every resume, so the list reflects changes made on the detail, pay
     * or comment screens.
     */
    override fun onResume() {
        super.onResume()
        mViewModel.getOrderList(false, mType)
    }


    override fun providerVMClass() = BeautyOrderViewModel::class.java

    override fun startObserve() {
        super.startObserve()
        mViewModel.run {
            refreshData.observe(this@BeautyOrderListFragment, Observer {
                // Also closes the progress dialog, which covers reloads started from the
                // pay-result dialog, the cancel or delete observers and the refresh itself.
                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                dismissProgressDialog()
                mAdapter.setList(it)
            })
            // A page with zero items marks the list as having no more data, which stops further
            // load-more calls from the layout.
            loadMoreData.observe(this@BeautyOrderListFragment, Observer {
                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                mAdapter.addData(it)
                if (it.isEmpty()) {
                    view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(true)
                }
            })
            // After a successful cancel the first page is reloaded, so the order's new state
            // replaces the stale row.
            orderCancelResp.observe(this@BeautyOrderListFragment, Observer {
                dismissProgressDialog()
                SimpleToast.show("取消成功！")
                mViewModel.getOrderList(false, mType)
            })
            orderDeleteResp.observe(this@BeautyOrderListFragment, Observer {
                dismissProgressDialog()
                SimpleToast.show("删除成功！")
                mViewModel.getOrderList(false, mType)
            })
        }
    }

    override fun onError(error: ErrorBean) {
        super.onError(error)
        dismissProgressDialog()
        // The safe call skips this step when the view is already gone. Both finish calls run
        // because the error may belong to either a refresh or a load-more.
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.run {
            finishRefresh()
            finishLoadMore()
        }
        // Code 10036 is handled apart: a logged-in user gets a UserEvent(true) and is asked to tap
        // again, while a logged-out user is sent to SMS login. Other codes only close the progress
        // dialog and end the refresh and load-more indicators here.
        if (error.code == 10036) {
            if (AccountHelper.isLogin()) {
                SimplexToast.show("加载失败，请重新点击！")
                EventBus.getDefault().post(UserEvent(true))
            } else {
                SimplexToast.show("请登录")
                getContext()?.let {
                    it.startActivity(Intent(it, SmsLoginActivity::class.java))
                }
            }
        }
    }

    /**
     * Shows the pay result in a dialog. Its callback shows a progress dialog and reloads the first
     * page, and the refreshData observer dismisses that progress dialog.
     */
    @Subscribe
    fun onPayResultEvent(event: PayResultEvent) {
        PayResultDialog(mContext, event.result) {
            showProgressDialog()
            mViewModel.getOrderList(false, mType)
        }.show()
    }
}
