/*
 * Lists the user's appointment orders for one status and handles the per-item actions that
 * MyApplyAdapter reports back through its Callback. Delete, cancel, confirm and quit each show a
 * progress dialog and call the view model. The matching LiveData observer registered in
 * startObserve then closes the dialog, shows a toast and refreshes the list, so those observers
 * must be in place before any action result arrives. A start result opens a LineUpDialog whose
 * join callback closes it. The list is also reloaded on every resume, so changes made on other
 * screens show up when the user returns.
 */
package com.milavel.medicine.ui.user.fragment

import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.bean.currentDialogStyle
import com.milavel.base.utils.SharedPreferencesHelper
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.medicalrecords.activity.MedicalRecordsActivity
import com.milavel.medicine.ui.medicalrecords.activity.Params
import com.milavel.medicine.ui.shop.activity.PayActivity
import com.milavel.medicine.ui.shop.activity.PayParams
import com.milavel.medicine.ui.user.activity.ApplyDetailActivity
import com.milavel.medicine.ui.user.activity.CommentDoctorActivity
import com.milavel.medicine.ui.user.activity.MyApplyActivity
import com.milavel.medicine.ui.user.activity.MyRecipeActivity
import com.milavel.medicine.ui.user.adapter.MyApplyAdapter
import com.milavel.medicine.ui.user.bean.CommentDoctorEvent
import com.milavel.medicine.ui.user.bean.MyApply
import com.milavel.medicine.ui.user.viewmodel.MyApplyListViewModel
import com.milavel.medicine.view.Callback
import com.milavel.medicine.view.LineUpDialog
import org.greenrobot.eventbus.EventBus
import java.io.Serializable

class MyApplyListFragment : BaseRecyclerFragment<MyApplyListViewModel, MyApply>(),
    MyApplyAdapter.Callback, Callback {
    /**
     * Defaults to an empty string when newInstance was not used; startObserve passes it to the
     * view model as the list filter.
     */
    private var mStatus: String by argument("")

    /**
     * Holds only the queue dialog from the latest start result, so join() can close it.
     */
    private var mDialog: LineUpDialog? = null


    companion object {
        fun newInstance(status: String): MyApplyListFragment {
            return MyApplyListFragment().apply {
                // The status is kept in the arguments, so an instance the system recreates keeps it.
                mStatus = status
            }
        }
    }

    override fun getAdapter(): BaseRecyclerAdapter<MyApply> = MyApplyAdapter(context, 2, this)
    override fun startObserve() {
        super.startObserve()
        // The status and all observers are set only when isInitialized() holds; otherwise no
        // action result is ever handled here.
        if (isInitialized()) {
            mViewModel.setStatus(mStatus)
            mViewModel.run {
                deleteData.observe(this@MyApplyListFragment, Observer {
                    dismissProgressDialog()
                    SimpleToast.show("删除成功")
                    onRefreshing()
                })
                cancelData.observe(this@MyApplyListFragment, Observer {
                    dismissProgressDialog()
                    SimpleToast.show("取消成功")
                    onRefreshing()
                })
                confirmData.observe(this@MyApplyListFragment, Observer {
                    dismissProgressDialog()
                    SimpleToast.show("确认成功")
                    onRefreshing()
                })
                startData.observe(this@MyApplyListFragment, Observer {
                    dismissProgressDialog()
                    // A result with num 0 opens no dialog. Otherwise the dialog gets the whole
                    // result, this fragment as its Callback, and the result's code.
                    if (it.num != 0) mDialog = LineUpDialog(mContext, it, this@MyApplyListFragment, it.code).apply { show() }
                })
                quitData.observe(this@MyApplyListFragment, Observer {
                    dismissProgressDialog()
                    SimpleToast.show("退出成功")
                    onRefreshing()
                })
            }
        }
    }

    override fun initWidget(root: View) {
        super.initWidget(root)
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so an order paid or commented on another screen shows its new
        // state on return.
        onRefreshing()
    }

    /**
     * Left empty: the list is loaded by the onRefreshing call in onResume.
     */
    override fun initData() {}

    override fun onItemClick(model: MyApply, position: Int) {
        context?.run {
            // The detail screen gets only the order code, not the MyApply object.
            startActivity(Intent(this, ApplyDetailActivity::class.java).putExtra("param", model.order_code))
        }
    }

    override fun login() {
        SimpleToast.show("请登录")
        context?.startActivity(Intent(context, SmsLoginActivity::class.java))
    }

    /**
     * Asks first: only the second action deletes, and the first just closes the dialog. The
     * progress dialog shown here is closed by the deleteData observer.
     */
    override fun delete(code: String) {
        QMUIDialog.MessageDialogBuilder(mContext)
            .setMessage("您确认要删除本次预约吗？")
            .setTitle("提示")
            .addAction("点错了") { dialog, index -> dialog.dismiss() }
            .addAction(0, "删除", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, index ->
                showProgressDialog()
                mViewModel?.run {
                    delete(code)
                }
                dialog.dismiss()
            }
            .create(currentDialogStyle)
            .show()
    }

    override fun scan(is_prescribe: String, id: String) {
        // Only an exact "1" opens the prescription; any other value, including an empty one, just
        // shows a toast.
        if ("1" == is_prescribe)
            context?.run { startActivity(Intent(this, MyRecipeActivity::class.java).putExtra("param", id)) }
        else SimpleToast.show("暂时没有开具处方")
    }

    override fun comment(item: MyApply) {
        // Orders already commented on ("1") are ignored. The order data is posted as a sticky
        // event before the activity starts, so CommentDoctorActivity can still receive it after it
        // registers.
        if (item.is_comment != "1") {
            EventBus.getDefault().postSticky(
                CommentDoctorEvent(
                    item.order_code,
                    item.doctor_name,
                    item.doctor_pic,
                    item.patient_name,
                    item.patient_relation,
                    item.money,
                    item.start_time,
                    item.end_time,
                    item.refund,
                    item.type
                )
            )
            context?.startActivity(Intent(context, CommentDoctorActivity::class.java))
        }
    }

    override fun providerVMClass(): Class<MyApplyListViewModel> = MyApplyListViewModel::class.java

    override fun cancel(item: MyApply) {
        QMUIDialog.MessageDialogBuilder(mContext)
            .setMessage("您确认要取消本次预约吗？")
            .setTitle("提示")
            .addAction("点错了") { dialog, index -> dialog.dismiss() }
            .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, index ->
                showProgressDialog()
                mViewModel?.run {
                    cancel(item.order_code)
                }
                dialog.dismiss()
            }
            .create(currentDialogStyle)
            .show()
    }

    /**
     * Unlike cancel and delete there is no confirmation prompt; the confirmData observer closes
     * the progress dialog.
     */
    override fun confirm(item: MyApply) {
        showProgressDialog()
        mViewModel?.run {
            confirm(
                item.order_code,
                SharedPreferencesHelper.getShareId(requireContext()) + "-" + SharedPreferencesHelper.getShareId(
                    requireContext()
                )
            )
        }
    }

    override fun pay(item: MyApply) {
        // orders of type "3" are paid as "4", all others as "3"
        val payType = if (item.type == "1") "3" else if (item.type == "3") "4" else "3"
        // Payment needs a patient: with patient_id "0" or empty, the user is sent to
        // MedicalRecordsActivity with Params(true, order_code) to pick one. For example, type "3"
        // with patient "12" opens PayActivity with pay type "4".
        if (!TextUtils.isEmpty(item.patient_id) && "0" != item.patient_id)
            context?.run {
                startActivity(
                    Intent(this, PayActivity::class.java)
                        .putExtra("param", PayParams(item.order_code, payType) as Serializable)
                )
            }
        else {
            SimpleToast.show("请先选择患者")
            context?.run {
                startActivity(
                    Intent(this, MedicalRecordsActivity::class.java)
                        .putExtra("param", Params(true, item.order_code) as Serializable)
                )
            }
        }
    }

    override fun start(item: MyApply) {
        // Does nothing when hx_username is null. media "1" passes 0 and any other value passes 1.
        // This depends on the host activity being MyApplyActivity.
        item.hx_username?.let { (requireActivity() as MyApplyActivity).hXLogin(it, if ("1" != item.media) 1 else 0) }
    }

    override fun complain(item: MyApply) {
    }

    /**
     * Leaving the queue runs with no prompt; the quitData observer closes the progress dialog and
     * refreshes.
     */
    override fun quit(orderCode: String) {
        showProgressDialog()
        mViewModel?.quit(orderCode)
    }

    /**
     * Called back by LineUpDialog; it closes the current queue dialog, or does nothing if none was
     * opened.
     */
    override fun join() {
        mDialog?.dismiss()
    }
}
