/*
 * Lists the user's appointments in five tabs, each a MyApplyListFragment built with its own status
 * argument, and opens a chat for a chosen entry. A fragment starts the chat by calling hXLogin,
 * which checks the app login and then runs hxLogin. hxLogin opens the chat at once through
 * mViewModel.loginData if the chat SDK is set to log in automatically. Otherwise it registers for
 * chat credentials, logs in with them, saves the session state and then opens the chat.
 */
package com.milavel.medicine.ui.user.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.util.Pair

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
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
import com.milavel.medicine.ui.user.fragment.MyApplyListFragment

class MyApplyActivity : BaseVMHXActivity<HXViewModel>() {

    /**
     * Each entry pairs a tab title with its page, and the adapter below reads both values from
     * here.
     */
    private val fragments = ArrayList<Pair<String, Fragment>>()

    override fun initWidget() {
        super.initWidget()
        findViewById<QMUITopBarLayout>(R.id.topbar)?.run {
            setTitle("我的预约")
            setBackgroundDividerEnabled(false)
            addLeftBackImageButton().setOnClickListener { finish() }
        }
    }

    override fun getContentView(): Int {
        return R.layout.activity_my_apply
    }

    /**
     * The pager is filled here rather than in initWidget. Keep this order, because the views it
     * looks up must already be set by getContentView.
     */
    override fun initData() {
        super.initData()
        injectDataToViewPager()
    }

    private fun injectDataToViewPager() {
        // The second value of each pair is passed unchanged to MyApplyListFragment.newInstance as
        // that page's filter.
        val tabs = listOf(
            Pair("全部", ""), Pair("预约中", "2"), Pair("待问诊", "3"), Pair("已完成", "4"), Pair("已取消", "5")
        )
        // The list is cleared first so that calling this again rebuilds five pages rather than
        // adding five more.
        fragments.clear()
        tabs.forEach {
            fragments.add(Pair<String, Fragment>(it.first, MyApplyListFragment.newInstance(it.second)))
        }
        val adapter = object : androidx.fragment.app.FragmentStatePagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                // The adapter returns the same fragment instance built above each time and never
                // creates a new one here.
                return fragments[position].second
            }

            override fun getCount(): Int {
                return fragments.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return fragments[position].first
            }
        }
        findViewById<ViewPager>(R.id.viewPager).adapter = adapter

        // setupWithViewPager builds one tab per page and takes each tab's text from getPageTitle,
        // which is the first value of each pair.
        findViewById<TabLayout>(R.id.tab_nav).setupWithViewPager(findViewById(R.id.viewPager))
    }

    /**
     * 跳转聊天前登录
     */
    fun hXLogin(hx_username: String, showType: Int) {
        // Nothing happens if checkLogin fails. The chat opens with the fixed value 1 and the
        // caller's showType.
        if (checkLogin()) {
            hxLogin {
                EaseUtils.intoChat(this, hx_username, 1, showType)
            }
        }
    }

    /**
     * 环信登录并跳转
     */
    private fun hxLogin(callback: () -> Unit) {
        // Each call adds another observer to loginData with this activity as lifecycle owner, so
        // the callback can run again whenever loginData reports success.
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
            // Registration is attempted only when the app account is logged in. Otherwise this
            // call does nothing.
            if (AccountHelper.isLogin()) {
                mViewModel.huanXinRegister {
                    // Login is skipped if the username or the password from registration is empty.
                    if (it.username.isNotEmpty() && it.password.isNotEmpty()) {
                        mViewModel.getLoginObservable(it.username, it.password)
                            .observe(this) { resource ->
                                parseResource(resource, object :
                                    OnResourceParseCallback<EaseUser>(false) {
                                    override fun onSuccess(data: EaseUser?) {
                                        // The callback runs before autoLogin is set to true. Once
                                        // it is set, later calls take the loginData branch above.
                                        callback()
                                        timber.log.Timber.e("环信登录成功")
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
     * This value must match the generic argument HXViewModel, which is the type of mViewModel used
     * above.
     */
    override fun providerVMClass(): Class<HXViewModel> {
        return HXViewModel::class.java
    }


}
