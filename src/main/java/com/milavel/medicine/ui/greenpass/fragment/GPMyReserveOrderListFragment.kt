/*
 * Shows a paged list of reservation orders filtered by one status, inside a pull-to-refresh
 * layout, with row buttons for deleting, cancelling, paying, commenting and viewing details. The
 * status goes to the view model in initData, and each onResume reloads the first page. Refresh and
 * load-more gestures call the view model. Its LiveData streams then drive the adapter: refreshData
 * replaces the rows, moreData appends them, and finished cancel or delete calls trigger a
 * first-page reload. A PayResultEvent handler shows a result dialog whose lambda also reloads.
 */
package com.milavel.medicine.ui.greenpass.fragment

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.milavel.base.bean.PayResultEvent
import com.milavel.base.bean.currentDialogStyle
import com.milavel.base.utils.argument
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMFragment
import com.milavel.medicine.ui.greenpass.activity.GPCommentDoctorActivity
import com.milavel.medicine.ui.greenpass.activity.GPMyReserveOrderDetailActivity
import com.milavel.medicine.ui.greenpass.activity.GPPayActivity
import com.milavel.medicine.ui.greenpass.adapter.GPReserveOrderListAdapter
import com.milavel.medicine.ui.greenpass.dialog.PayResultDialog
import com.milavel.medicine.ui.user.viewmodel.MyApplyListViewModel
import com.milavel.medicine.view.NoDataView
import org.greenrobot.eventbus.Subscribe

class GPMyReserveOrderListFragment : BaseVMFragment<MyApplyListViewModel>() {
    /**
     * Assigned only at the end of initWidget. The observers write through it with safe calls, so a
     * null value turns an update into a no-op.
     */
    private var orderListAdapter: GPReserveOrderListAdapter? = null
    /**
     * Stored through the argument delegate with an empty-string default. It is read only in
     * initData.
     */
    private var mStatus by argument("")

    companion object {
        /**
         * The status is kept in the arguments and handed to the view model in initData, before onResume
         * makes the first request.
         */
        fun newInstance(status: String): GPMyReserveOrderListFragment {
            return GPMyReserveOrderListFragment().apply {
                mStatus = status
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.layout_refresh_recyclerview

    override fun providerVMClass(): Class<MyApplyListViewModel> = MyApplyListViewModel::class.java

    override fun initWidget(root: View) {
        super.initWidget(root)
        // Refresh passes false and load-more passes true. Every other reload in this class also
        // passes false, so it starts again from the first page.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            mViewModel.getGpReserveList(false)
        }.setOnLoadMoreListener {
            mViewModel.getGpReserveList(true)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(mContext)
        val adapter = GPReserveOrderListAdapter(arrayListOf())
        // The adapter shows this view while its list is empty, for example after refreshData
        // delivers zero orders.
        adapter.setEmptyView(NoDataView(mContext!!).setText("暂无此类订单~"))
        adapter.setOnItemChildClickListener { _, view, position ->
            val order = orderListAdapter?.getItem(position) ?: return@setOnItemChildClickListener
            when (view.id) {
                //删除
                R.id.deleteOrder -> {
                    QMUIDialog.MessageDialogBuilder(mContext)
                        .setMessage("您确认要删除本次预约吗？")
                        .setTitle("提示")
                        .addAction("点错了") { dialog, index ->
                            dialog.dismiss()
                        }.addAction(0, "删除", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, index ->
                            showProgressDialog()
                            // The progress dialog shown just before this call stays open until
                            // deleteData emits. Its observer then dismisses the dialog and
                            // reloads.
                            mViewModel.delete(order.order_code)
                            dialog.dismiss()
                        }.create(currentDialogStyle)
                        .show()
                }
                //取消
                R.id.cancelOrder -> {
                    QMUIDialog.MessageDialogBuilder(mContext)
                        .setMessage("您确认要取消本次预约吗？")
                        .setTitle("提示")
                        .addAction("点错了") { dialog, index ->
                            dialog.dismiss()
                        }.addAction(0, "确定", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, index ->
                            showProgressDialog()
                            // Works like delete: cancelData's observer closes the progress dialog
                            // and refreshes the list.
                            mViewModel.cancel(order.order_code)
                            dialog.dismiss()
                        }.create(currentDialogStyle)
                        .show()
                }
                // Opens the same detail screen as a plain row tap, keyed by order_code under
                // "orderSn".
                R.id.refundDetail -> {
                    mContext?.run {
                        val intent = Intent(this, GPMyReserveOrderDetailActivity::class.java)
                        intent.putExtra("orderSn", order.order_code)
                        startActivity(intent)
                    }
                }
                //订单支付
                R.id.pay -> {
                    mContext?.run {
                        // The pay screen receives order_code and type wrapped in one PayParams
                        // extra named "param", not as separate extras.
                        val params = GPPayActivity.PayParams(
                            order.order_code,
                            order.type
                        )
                        val intent = Intent(this, GPPayActivity::class.java)
                        intent.putExtra("param", params)
                        startActivity(intent)
                    }
                }
                //立即评价
                R.id.comment -> {
                    // The comment screen gets both the order code and the doctor id, so it can tie
                    // the review to that order and doctor.
                    val i = Intent(mContext, GPCommentDoctorActivity::class.java)
                    i.putExtra("orderCode", order.order_code)
                    i.putExtra("doctorId", order.doctor_id)
                    startActivity(i)
                }
            }
        }
        // Row taps use the local adapter directly, unlike child clicks, which go through the
        // field.
        adapter.setOnItemClickListener { _, _, position ->
            mContext?.run {
                val intent = Intent(this, GPMyReserveOrderDetailActivity::class.java)
                intent.putExtra("orderSn", adapter.getItem(position).order_code)
                startActivity(intent)
            }
        }

        orderListAdapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun initData() {
        super.initData()
        mViewModel.setStatus(mStatus)
    }

    override fun onResume() {
        super.onResume()
        // Reloading here means that returning from the detail, pay or comment screens shows the
        // current order states from page one.
        mViewModel.getGpReserveList(false)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.run {
            refreshData.observe(this@GPMyReserveOrderListFragment, { data ->
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                orderListAdapter?.setList(data)
            })
            moreData.observe(this@GPMyReserveOrderListFragment, { data ->
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                orderListAdapter?.addData(data)
                // An empty page marks the end of the list. For example, a load-more that returns 0
                // orders disables further load-more, while a page of 10 leaves it enabled.
                if (data.isEmpty()) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(true)
                }
            })
            // Cancel and delete results are handled the same way: the progress dialog is closed
            // and page one is requested again.
            cancelData.observe(this@GPMyReserveOrderListFragment, {
                dismissProgressDialog()
                mViewModel.getGpReserveList(false)
            })
            deleteData.observe(this@GPMyReserveOrderListFragment, {
                dismissProgressDialog()
                mViewModel.getGpReserveList(false)
            })
        }
    }

    @Subscribe
    fun onPayResultEvent(event: PayResultEvent) {
        // The dialog shows event.result. The lambda passed to it requests page one again whenever
        // the dialog invokes it.
        PayResultDialog(mContext, event.result) {
            mViewModel.getGpReserveList(false)
        }.show()
    }
}
