/*
 * The view model does the network work and returns results through LiveData observed in
 * startObserve. The version check feeds showUpdate. The system messages and the chat client's own
 * unread count add up to the number on the messages tab, which is re-read on each resume and after
 * login events. hxLogin waits on loginData and falls back to registerAndLogin on any error.
 */
package com.milavel.medicine

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.Observer
import com.hyphenate.chat.EMClient
import com.hyphenate.easeim.EaseHelper
import com.hyphenate.easeim.common.db.WestDbHelper
import com.hyphenate.easeim.common.interfaceOrImplement.OnResourceParseCallback
import com.hyphenate.easeui.domain.EaseUser
import com.milavel.base.bean.UserEvent
import com.milavel.base.bean.currentDialogStyle
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.TDevice
import com.milavel.base.view.SimplexToast
import com.milavel.medicine.config.AppContext
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ease.EaseUtils
import com.milavel.medicine.main.inter.OnNavigationReselectListener
import com.milavel.medicine.main.inter.OnTabReselectListener
import com.milavel.medicine.main.nav.NavFragment
import com.milavel.medicine.main.nav.NavigationButton
import com.milavel.medicine.main.viewmodel.MainViewModel
import com.milavel.medicine.ui.account.bean.LoginEvent
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The main screen: NavFragment's bottom bar over the five tabs (home, shop, consult, messages, me). It checks the app version,
 * shows the unread count of system and chat messages on the messages tab and refreshes the signed-in user, and signs in to chat
 * for the screens that open one (hxLogin).
 */
class MainActivity : BaseVMActivity<MainViewModel>(), OnNavigationReselectListener {

    private var mNavBar: NavFragment? = null

    override fun getContentView(): Int = R.layout.activity_main

    override fun providerVMClass(): Class<MainViewModel> = MainViewModel::class.java

    override fun initWidget() {
        super.initWidget()
        // The fragment at fag_nav must be a NavFragment for this cast. setup receives the
        // container that tab fragments go into and this activity for reselect callbacks.
        mNavBar = supportFragmentManager.findFragmentById(R.id.fag_nav) as NavFragment
        mNavBar?.setup(this, supportFragmentManager, R.id.main_container, this)
    }

    override fun initData() {
        super.initData()
        mViewModel.checkUpdate("android", "1")
        refreshUser()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only at creation, so the tab count is re-read each time this
        // screen comes back.
        refreshUnread()
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.updateData.observe(this, Observer { version ->
            // Only a newer build than this one is offered; flag "1" makes the update compulsory.
            if (version != null && version.vcode > TDevice.getVersionCode(this)) showUpdate(version.version, version.content, version.url, version.flag == "1")
        })
        mViewModel.msgData.observe(this, Observer { msgs ->
            mNavBar?.setUnReadCount(msgs.sumOf { it.num } + chatUnread())
        })
    }

    /** Re-selecting the current tab asks its fragment to reload. */
    override fun onReselect(navigationButton: NavigationButton) {
        (navigationButton.fragment as? OnTabReselectListener)?.onTabReselect()
    }

    /** Signs in to chat with the account the server hands out (or the one auto login keeps), then runs callback. */
    fun hxLogin(callback: () -> Unit) {
        // When checkLogin returns false, callback never runs.
        if (!checkLogin()) return
        mViewModel.loginData.observe(this) { resource ->
            parseResource(resource, object : OnResourceParseCallback<Boolean>(true) {
                override fun onSuccess(data: Boolean?) {
                    callback()
                }

                override fun onError(code: Int, message: String?) {
                    registerAndLogin(callback)
                }
            })
        }
    }

    private fun registerAndLogin(callback: () -> Unit) {
        showProgressDialog()
        mViewModel.huanXinRegister { info ->
            if (info.username.isEmpty() || info.password.isEmpty()) {
                dismissProgressDialog()
                SimplexToast.show("聊天账号不可用")
                return@huanXinRegister
            }
            mViewModel.getLoginObservable(info.username, info.password).observe(this) { resource ->
                parseResource(resource, object : OnResourceParseCallback<EaseUser>(false) {
                    override fun onSuccess(data: EaseUser?) {
                        dismissProgressDialog()
                        // Order of steps: auto login is turned on, the chat database is set up for
                        // the signed-in username, user info is set, and only then does callback
                        // run.
                        EaseHelper.getInstance().autoLogin = true
                        WestDbHelper.getInstance(AppContext.getInstance()).initDb(data?.username)
                        EaseUtils.setUserInfo()
                        callback()
                    }

                    override fun onError(code: Int, message: String?) {
                        // On a failed sign-in only the spinner closes, and callback does not run.
                        dismissProgressDialog()
                    }
                })
            }
        }
    }

    private fun refreshUser() {
        // Only for a signed-in user; the returned info replaces the cached user.
        if (AccountHelper.isLogin()) mViewModel.myUserInfo { AccountHelper.updateUserCache(it) }
    }

    private fun refreshUnread() {
        // When signed out, the badge is cleared at once instead of waiting on msgData.
        if (AccountHelper.isLogin()) mViewModel.getMsgData_2() else mNavBar?.setUnReadCount(0)
    }

    private fun chatUnread(): Int =
        if (EMClient.getInstance().isLoggedInBefore) EMClient.getInstance().chatManager().unreadMessageCount else 0

    private fun showUpdate(version: String, content: String, url: String, force: Boolean) {
        val builder = QMUIDialog.MessageDialogBuilder(this)
            .setTitle("发现新版本 $version")
            .setMessage(content)
            .setCancelable(!force)
            .setCanceledOnTouchOutside(!force)
        // A compulsory update gets no dismiss button and cannot be cancelled by Back or an outside
        // tap. That leaves only 立即更新, which opens url in whatever app handles it.
        if (!force) builder.addAction("以后再说") { dialog, _ -> dialog.dismiss() }
        builder.addAction("立即更新") { dialog, _ ->
            dialog.dismiss()
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
        builder.create(currentDialogStyle).show()
    }

    /** A sign-in or sign-out elsewhere: refresh the user and the red dot; signing out also signs out of chat. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: LoginEvent) {
        if (event.loginType == 2 && EMClient.getInstance().isLoggedInBefore) EaseUtils.logout {}
        refreshUser()
        refreshUnread()
    }

    /** A screen saw the login lapse (code 10036 while signed in): the dead session is dropped, so the next call asks for a login. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserEvent(event: UserEvent) {
        // Ignored unless the event's login flag is set and AccountHelper still reports a login.
        if (!event.login || !AccountHelper.isLogin()) return
        AccountHelper.clearUserCache()
        if (EMClient.getInstance().isLoggedInBefore) EaseUtils.logout {}
        refreshUnread()
    }
}
