/*
 * Hosts a list of medical counselors as a single fragment under a top bar and opens a chat with a
 * chosen counselor. A fragment calls hXLogin, which requires the app login and then hands a
 * chat-opening callback to hxLogin. If the chat SDK is set to log in automatically, the callback
 * runs on success reported by mViewModel.loginData. Otherwise it fetches credentials through
 * huanXinRegister, logs in, opens the chat, then marks auto-login and sets up the local database
 * and user info.
 */
package com.milavel.medicine.ui.user.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import com.hyphenate.easeim.EaseHelper
import com.hyphenate.easeim.common.db.WestDbHelper
import com.hyphenate.easeim.common.interfaceOrImplement.OnResourceParseCallback
import com.hyphenate.easeui.domain.EaseUser
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.config.AccountHelper
import com.milavel.medicine.R
import com.milavel.medicine.config.AppContext
import com.milavel.medicine.config.BaseVMHXActivity
import com.milavel.medicine.ease.EaseUtils
import com.milavel.medicine.main.viewmodel.HXViewModel
import com.milavel.medicine.ui.user.fragment.MyCounselorListFragment

class MyCounselorActivity : BaseVMHXActivity<HXViewModel>() {

    override fun initWidget() {
        super.initWidget()
        findViewById<QMUITopBarLayout>(R.id.topbar)?.run {
            setTitle("医疗顾问")
            setBackgroundDividerEnabled(false)
            addLeftBackImageButton().setOnClickListener { finish() }
        }
        // The container id comes from the base module's resources and must exist in the layout
        // returned by getContentView.
        addFragment(com.milavel.base.R.id.fragment_container, MyCounselorListFragment.newInstance())
    }

    override fun getContentView(): Int {
        return R.layout.activity_common_list
    }

    /**
     * 跳转聊天前登录
     */
    fun hXLogin(hx_username: String) {
        // Unlike MyApplyActivity, the chat here always opens with the fixed show type 0.
        if (checkLogin()) {
            hxLogin {
                EaseUtils.intoChat(this, hx_username, 1, 0)
            }
        }
    }

    /**
     * 环信登录并跳转
     */
    private fun hxLogin(callback: () -> Unit) {
        // Each call registers another observer on loginData with this activity as lifecycle owner,
        // so repeated taps can add several callbacks.
        if (EaseHelper.getInstance().autoLogin) {
            mViewModel?.loginData?.observe(this) { resource ->
                parseResource(resource, object : OnResourceParseCallback<Boolean>(true) {
                    override fun onSuccess(data: Boolean?) {
                        timber.log.Timber.e("环信登录后数据成功")
                        callback.invoke()
                    }

                    override fun onError(code: Int, message: String?) {
                        super.onError(code, message)
                        timber.log.Timber.e("环信登录后数据error message = ${resource?.message}")
                    }
                }
                )
            }
        } else {
            // If the app account is not logged in, neither registration nor chat login is
            // attempted.
            if (AccountHelper.isLogin()) {
                mViewModel.huanXinRegister {
                    // Login is skipped if either credential from registration is empty.
                    if (it.username.isNotEmpty() && it.password.isNotEmpty()) {
                        mViewModel.getLoginObservable(it.username, it.password)
                            .observe(this) { resource ->
                                parseResource(resource, object :
                                    OnResourceParseCallback<EaseUser>(false) {
                                    override fun onSuccess(data: EaseUser?) {
                                        callback()
                                        timber.log.Timber.e("环信登录成功")
                                        // autoLogin is set only after a successful login, so later
                                        // calls use the loginData branch. The database is
                                        // initialised with the returned user's username, which may
                                        // be null.
                                        EaseHelper.getInstance().autoLogin = true
                                        WestDbHelper.getInstance(AppContext.getInstance())
                                            .initDb(data?.username)
                                        EaseUtils.setUserInfo()
                                    }
                                }
                                )
                            }
                    }
                }
            }
        }

    }

    /**
     * This must name the same class as the generic argument, because mViewModel is used as an
     * HXViewModel.
     */
    override fun providerVMClass(): Class<HXViewModel> {
        return HXViewModel::class.java
    }
}
