/*
 * Shows a two-pane health screen: the left pane holds a type list fragment that is handed this
 * activity as its Callback, and the right pane holds a list fragment kept in a field. When the
 * left pane reports an id through callback, the id is stored and forwarded to the right pane. The
 * top bar has a back button and a report button that sends guests to login first.
 */
package com.milavel.medicine.ui.healthy.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.content.Intent
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.basic.BaseActivity
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.R
import com.milavel.medicine.ui.account.activity.LoginActivity
import com.milavel.medicine.ui.healthy.fragment.HealthyManagerListFragment
import com.milavel.medicine.ui.healthy.fragment.HealthyTypeListFragment

/**
 * 健康管理
 */
class HealthyManageActivity : BaseActivity(), Callback {

    /**
     * Holds the most recent id passed to callback and stays null until the left pane reports one.
     */
    private var mId: String? = null

    private var mRightFragment: HealthyManagerListFragment? = null

    override fun getContentView(): Int {
        return R.layout.activity_healthy_manage
    }

    override fun initWidget() {
        super.initWidget()
        findViewById<QMUITopBarLayout>(R.id.topbar)?.let {
            it.setTitle("健康管理")
            //设置底部分割线
            it.setBackgroundDividerEnabled(true)
            it.addLeftBackImageButton().setOnClickListener {
                finish()
            }
            it.addRightTextButton("我的健康报告", QMUIViewHelper.generateViewId()).setOnClickListener {
                if (!AccountHelper.isLogin()) {
                    SimpleToast.show("请先登录")
                    startActivity(Intent(this, LoginActivity::class.java))
                    return@setOnClickListener
                }
                startActivity(Intent(this, MyHealthyManageActivity::class.java))
            }
        }
    }

    override fun initData() {
        super.initData()
        handleUI()
    }

    private fun handleUI() {
        // Created and stored before the transaction so the non-null assertion below holds and
        // callback reaches this same instance.
        mRightFragment = HealthyManagerListFragment()
        supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container_left, HealthyTypeListFragment.newInstance(this))
            .add(R.id.fragment_container_right, mRightFragment!!)
            .commit()
    }

    /**
     * An id that arrives before handleUI runs is still kept in mId, but the safe call then skips
     * the right pane.
     */
    override fun callback(id: String) {
        mId = id
        mRightFragment?.setId(id)
    }

}
