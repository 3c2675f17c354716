/*
 * Shows followed doctors as FocusBean rows in a recycler list and lets the user unfollow one.
 * Tapping a row opens the doctor detail screen with that row's doctorId. A CancelFocusEvent from
 * EventBus opens a confirmation dialog. Confirming shows a progress dialog and calls the view
 * model's focus with the event's item. Two LiveData streams finish the job: focus closes the
 * progress dialog with a success toast, and focusData removes the matching bean from the adapter.
 * The fragment subscribes in initWidget and unsubscribes in onDestroy.
 */
package com.milavel.medicine.ui.msg.fragment

import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.bean.currentDialogStyle
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.doctor.activity.DoctorDetailActivity
import com.milavel.medicine.ui.msg.adapter.FocusAdapter
import com.milavel.medicine.ui.msg.bean.FocusBean
import com.milavel.medicine.ui.msg.viewmodel.FocusViewModel
import com.milavel.medicine.ui.user.bean.CancelFocusEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 关注列表
 */
class FocusListFragment : BaseRecyclerFragment<FocusViewModel, FocusBean>() {

    companion object{

        fun newInstance(): FocusListFragment {
            return FocusListFragment()
        }
    }

    /**
     * Toasts a login prompt and opens SMS login, but only while the fragment still has a context.
     */
    override fun login() {

        SimpleToast.show("请登录")
        context?.let { it.startActivity(Intent(it, SmsLoginActivity::class.java)) }

    }

    override fun onItemClick(model: FocusBean, position: Int) {

        val id = model.doctorId
        context?.let {
            val intent = Intent(it, DoctorDetailActivity::class.java)
            // The doctor id is passed under the key "param".
            intent.putExtra("param", id)
            it.startActivity(intent)
        }
    }

    override fun getAdapter(): BaseRecyclerAdapter<FocusBean> {
        return FocusAdapter(requireContext(), 2)
    }

    override fun initWidget(root: View) {
        // Subscribes so onEvent receives CancelFocusEvent; onDestroy undoes this.
        EventBus.getDefault().register(this)
        super.initWidget(root)
    }

    override fun onDestroy() {
        // The check lets onDestroy run safely even if registration never happened.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.focus?.observe(this, Observer {

            dismissProgressDialog()
            SimpleToast.show("取消关注成功")

        })
        mViewModel?.focusData?.observe(this, Observer {

            // Finds the row equal to the emitted bean with indexOf and removes it.
            mAdapter?.removeItem(mAdapter!!.items.indexOf(it))
        })
    }

    @Subscribe
    fun onEvent(event: CancelFocusEvent) {
        // Both actions dismiss the dialog, but only the confirm action starts the unfollow
        // request.
        QMUIDialog.MessageDialogBuilder(context)
            .setTitle("温馨提示")
            .setMessage("您确认要取消关注该医生吗？")
            .addAction("取消") { dialog: QMUIDialog, index: Int -> dialog.dismiss() }
            .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, index ->
                showProgressDialog()
                // The result comes back later through the focus and focusData observers in
                // startObserve.
                mViewModel?.focus(event.item)
                dialog.dismiss()
            }.create(currentDialogStyle).show()
    }

    override fun providerVMClass(): Class<FocusViewModel>? {
        return FocusViewModel::class.java
    }

}
