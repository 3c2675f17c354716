/*
 * Asks whether the user wants to join a doctor's consultation that has started. An Inquery read
 * from the "param" extra supplies the doctor photo, the name text and the order code. Confirming
 * calls the view model's start, and its result either opens a LineUpDialog or closes the screen.
 * The activity acts as the dialog's Callback: quit asks the server to leave and finishes on
 * quitData, while join just closes. Any error reported to onError also finishes the activity.
 */
package com.milavel.medicine.ui.user.activity

import android.os.Bundle
import android.widget.TextView

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.bean.ErrorBean
import com.milavel.base.utils.ActivityHook
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.user.viewmodel.InqueryViewModel
import com.milavel.medicine.view.Callback
import com.milavel.medicine.view.LineUpDialog

import de.hdodenhof.circleimageview.CircleImageView

class InqueryWarnActivity : BaseVMActivity<InqueryViewModel>(), Callback {

    /**
     * Set only in initBundle and read by initWidget and quit, so a valid "param" extra must be
     * present before the widgets are built.
     */
    private lateinit var mParam: Inquery

    /**
     * Held so that join can dismiss the queue dialog it opened.
     */
    private var mDialog: LineUpDialog? = null

    /**
     * A missing or non-Inquery "param" extra shows a toast and returns false instead of calling
     * the base implementation.
     */
    override fun initBundle(bundle: Bundle?): Boolean {
        val obj = bundle?.getSerializable("param")
        if (obj is Inquery) {
            this.mParam = obj
        } else {
            SimpleToast.show("缺少参数")
            return false
        }

        return super.initBundle(bundle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so it precedes all of the base class's creation work.
        ActivityHook.hookOrientation(this)
        super.onCreate(savedInstanceState)
    }

    override fun initWidget() {
        super.initWidget()

        GlideUtitls.loadPhoto(
            this,
            findViewById<CircleImageView>(R.id.iv_portrait),
            mParam.doctorPic,
            false
        )

        findViewById<TextView>(R.id.tv_name).text =
            "您预约的  ${mParam.doctorName}  医生正在开诊\n是否立即加入？"

        findViewById<QMUIRoundButton>(R.id.bt_cancel).setOnClickListener {
            finish()
        }

        findViewById<QMUIRoundButton>(R.id.bt_ok).setOnClickListener {
            showProgressDialog()
            // The reply arrives on startData, where the progress dialog is dismissed.
            mViewModel.start(mParam.orderCode)
        }
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.apply {
            startData.observe(this@InqueryWarnActivity) {
                dismissProgressDialog()
                // A non-zero num opens the queue dialog, and the activity stays open for its
                // callbacks. Otherwise the activity finishes.
                if (it.num != 0) {
                    // 弹出排队对话框
                    mDialog = LineUpDialog(this@InqueryWarnActivity, it, this@InqueryWarnActivity, mParam.orderCode)
                    mDialog?.show()
                } else {
                    finish()
                }
            }

            // Emitted after quit succeeds. The user is told they have left and the activity
            // closes.
            quitData.observe(this@InqueryWarnActivity) {
                dismissProgressDialog()
                SimpleToast.show("退出成功")
                finish()
            }
        }
    }

    /**
     * Every error closes the screen after the base handling, including errors from start or quit.
     */
    override fun onError(error: ErrorBean) {
        super.onError(error)
        finish()
    }

    /**
     * Called by the dialog. It sends mParam.orderCode to the view model and does not read the
     * orderCode argument.
     */
    override fun quit(orderCode: String) {
        showProgressDialog()
        mViewModel?.quit(mParam.orderCode)
    }

    /**
     * Joining makes no request here: the dialog is dismissed and the activity finishes.
     */
    override fun join() {
        mDialog?.dismiss()
        finish()
    }

    override fun getContentView() = R.layout.activity_inquery_warn

    override fun providerVMClass() = InqueryViewModel::class.java
}
