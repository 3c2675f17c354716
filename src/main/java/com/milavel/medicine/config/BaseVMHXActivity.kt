/*
 * Creates a ViewModel of the type the subclass chooses before the parent's onCreate runs, and
 * registers it as a lifecycle observer. Afterwards it observes the ViewModel's mException LiveData
 * so that every non-null error reaches onError. onError hides the shared loading dialog and, for
 * code 10036, either posts a UserEvent when logged in or opens SMS login. The loading dialog is
 * built once and reused by both showProgressDialog overloads.
 */
package com.milavel.medicine.config

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.hyphenate.easeim.section.base.BaseActivity
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.UserEvent
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.SimpleToast
import com.milavel.base.view.SimplexToast
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import org.greenrobot.eventbus.EventBus

abstract class BaseVMHXActivity<VM : BaseViewModel> : BaseActivity() {

    protected lateinit var mViewModel: VM

    /**
     * True only after initVM got a non-null class. startObserve and onDestroy use the same check,
     * so a subclass returning null gets no observation and no error handling.
     */
    val isInitialized: Boolean
        get() = this::mViewModel.isInitialized

    override fun onCreate(savedInstanceState: Bundle?) {
        // initVM runs before super.onCreate so mViewModel is set before any parent code runs.
        // Observation starts only after the parent's onCreate.
        initVM()
        super.onCreate(savedInstanceState)
        startObserve()
    }

    protected fun initVM() {
        val vmClass = providerVMClass()
        if (vmClass != null) {
            mViewModel = ViewModelProvider(this).get(vmClass)
            // The cast requires the VM type to also implement LifecycleObserver; otherwise it
            // throws ClassCastException.
            lifecycle.addObserver(mViewModel as LifecycleObserver)
        }


    }

    protected abstract fun providerVMClass(): Class<VM>?


    open  fun startObserve() {
        if (this::mViewModel.isInitialized) {
            mViewModel.mException.observe(this, Observer {
                // Null values are skipped, so setting mException to null clears it without calling
                // onError.
                if (it != null) {
                    onError(it)
                }
            })
        }

    }

    open fun onError(error: ErrorBean) {
        dismissProgressDialog()

        when (error.code) {
            // Only code 10036 gets extra handling; any other code only closes the dialog.
            10036 -> {
                if (AccountHelper.isLogin()) {
                    SimplexToast.show("加载失败，请重新点击！")
                    EventBus.getDefault()
                        .post(UserEvent(true))
                } else {
                    SimplexToast.show("请登录")
                    startActivity(Intent(this,SmsLoginActivity::class.java))
                }

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mTipDialog!=null){
            mTipDialog=null
        }

        if (this::mViewModel.isInitialized) {
            // The guard matches the one in startObserve, so removal happens only when initVM added
            // the observer.
            lifecycle.removeObserver(mViewModel as LifecycleObserver)

        }
    }


    private var mTipDialog: QMUITipDialog? = null

    protected open fun showProgressDialog(hint: String) {
        // The dialog is created only on the first call. For example, a first call with "A" and a
        // later call with "B" still shows "A".
        if (mTipDialog==null){
            mTipDialog = QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(hint)
                .create()
        }

        mTipDialog?.show()
    }

    protected fun showProgressDialog() {
        if (mTipDialog==null){
            mTipDialog = QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载...")
                .create()
        }


        mTipDialog?.show()
    }

    protected fun dismissProgressDialog() {
        // Does nothing when no dialog has been created yet or when it is already hidden.
        if (mTipDialog != null && mTipDialog!!.isShowing) {
            mTipDialog!!.dismiss()
        }
    }

    protected fun isShowing():Boolean{
        return mTipDialog?.isShowing?:false
    }

    /**
     * Returns false after opening SmsLoginActivity when no one is logged in, so callers can return
     * early. Returns true otherwise.
     */
    protected fun checkLogin():Boolean{
        if (!AccountHelper.isLogin()) {
            SimpleToast.show("请登录")
            startActivity(Intent(this, SmsLoginActivity::class.java))
            return false
        }else{
            return true
        }

    }

}
