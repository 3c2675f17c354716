/*
 * Lists system messages with SystemMsgAdapter and opens a screen chosen by each message's
 * message_state when an item is tapped. A type given to newInstance goes to the view model in
 * startObserve, ahead of the base observation, and the list reloads on every resume. A long press
 * asks for confirmation, shows a progress dialog and has the view model delete the message. The
 * deleteData observer then closes that dialog and reloads the list.
 */
package com.milavel.medicine.ui.msg.fragment

import android.content.Intent
import android.view.View
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.bean.currentDialogStyle
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.medicine.MainActivity
import com.milavel.medicine.WebActivity
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.doctor.activity.DoctorDetailActivity
import com.milavel.medicine.ui.greenpass.activity.GPMyReserveOrderDetailActivity
import com.milavel.medicine.ui.healthy.activity.MyHealthyDetailActivity
import com.milavel.medicine.ui.msg.activity.FocusActivity
import com.milavel.medicine.ui.msg.adapter.SystemMsgAdapter
import com.milavel.medicine.ui.msg.bean.SystemMsg
import com.milavel.medicine.ui.msg.viewmodel.SystemMsgViewModel
import com.milavel.medicine.ui.user.activity.ApplyDetailActivity
import com.milavel.medicine.ui.user.activity.OrderDetailActivity
import com.milavel.medicine.ui.user.activity.RecipeDetailActivity_

class SystemMsgListFragment :
    BaseRecyclerFragment<SystemMsgViewModel, SystemMsg>(),
    BaseRecyclerAdapter.OnItemLongClickListener {

    private var mType: String by argument("")

    override fun login() {
        SimpleToast.show("请登录")
        context?.startActivity(
            Intent(
                context,
                SmsLoginActivity::class.java
            )
        )
    }

    override fun providerVMClass(): Class<SystemMsgViewModel> = SystemMsgViewModel::class.java

    override fun getAdapter(): BaseRecyclerAdapter<SystemMsg> {
        // The fragment itself is registered as the long-click listener, so long presses arrive in
        // onLongClick below.
        return SystemMsgAdapter(requireContext(), 2)
            .apply {
                setOnItemLongClickListener(this@SystemMsgListFragment)
            }
    }

    override fun initWidget(root: View) {
        super.initWidget(root)
    }

    override fun startObserve() {
        // The type is set before super.startObserve, so the view model already has it when the
        // base class begins observing.
        if (isInitialized) {
            mViewModel.setType(mType)
        }
        super.startObserve()
        // This runs after a delete confirmed in the long-press dialog: it ends the progress dialog
        // shown there and reloads the list.
        mViewModel.deleteData.observe(this, {
            dismissProgressDialog()
            onRefreshing()
        })
    }

    override fun onItemClick(model: SystemMsg, position: Int) {
        // The message is marked read before routing, so a state that matches no branch still gets
        // marked.
        mViewModel.setRead(model.id)
        // States "2", "3", "4", "5" and "9" pass ext unchanged as the param extra, "1" wraps ext
        // in WebActivity.Params, and "7" sends no extra at all.
        when (model.message_state) {
            "1" -> {
                val params = WebActivity.Params("详情", model.ext)
                context?.let {
                    it.startActivity(Intent(it, WebActivity::class.java).putExtra("param", params))
                }
            }
            "2" -> {
                context?.let {
                    it.startActivity(Intent(it, DoctorDetailActivity::class.java).putExtra("param", model.ext))
                }
            }
            "3", "5" -> {
                context?.let {
                    it.startActivity(Intent(it, OrderDetailActivity::class.java).putExtra("param", model.ext))
                }
            }
            "4" -> {
                context?.let {
                    it.startActivity(Intent(it, RecipeDetailActivity_::class.java).putExtra("param", model.ext))
                }
            }
            "6", "8" -> {
                // ext holds "<id>|<kind>"
                val split = model.ext.split("|")
                // Any other piece count opens nothing. For example, ext "A1|2" splits into ["A1",
                // "2"] and opens the reserve order detail with orderSn "A1", while "A1|2|x" gives
                // three pieces and does nothing.
                if (split.size == 2) {
                    if (split[1] == "2") {
                        context?.let {
                            it.startActivity(
                                Intent(it, GPMyReserveOrderDetailActivity::class.java).putExtra("orderSn", split[0])
                            )
                        }
                    } else if (split[1] == "1") {
                        context?.let {
                            it.startActivity(Intent(it, ApplyDetailActivity::class.java).putExtra("param", split[0]))
                        }
                    } else {
                        // A second piece other than "1" or "2" falls back to MainActivity.
                        context?.let {
                            it.startActivity(Intent(it, MainActivity::class.java))
                        }
                    }
                }
            }
            "7" -> {
                context?.let {
                    it.startActivity(Intent(it, FocusActivity::class.java))
                }
            }
            "9" -> {//我的体检详情
                context?.let {
                    it.startActivity(Intent(it, MyHealthyDetailActivity::class.java).putExtra("param", model.ext))
                }
            }
            else -> {

            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The list reloads on every resume, including after returning from any screen opened by
        // onItemClick.
        onRefreshing()
    }

    companion object {
        fun newInstance(type: String): SystemMsgListFragment {
            val fragment = SystemMsgListFragment()
            // The type is set on the new instance right after construction, through the argument
            // delegate.
            fragment.mType = type
            return fragment
        }
    }

    override fun onLongClick(position: Int, itemId: Long) {
        // If no item exists at this position, no dialog appears. Cancelling only dismisses the
        // dialog, while confirming shows a progress dialog that the deleteData observer in
        // startObserve later dismisses.
        mAdapter?.getItem(position)?.let { it ->
            QMUIDialog.MessageDialogBuilder(context)
                .setTitle("温馨提示")
                .setMessage("您确认要删除该条消息吗？")
                .addAction("取消") { dialog, _ -> dialog.dismiss() }
                .addAction(
                    0,
                    "确定",
                    QMUIDialogAction.ACTION_PROP_NEGATIVE
                ) { dialog, _ ->
                    showProgressDialog()
                    // Deletes by the id of the item captured when the dialog was built, not by
                    // looking up the position again.
                    mViewModel?.delete(it.id)
                    dialog.dismiss()
                }
                .create(currentDialogStyle)
                .show()
        }
    }

}
