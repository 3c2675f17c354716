/*
 * Polls for a health manager to be assigned, then opens that manager's detail screen. initData
 * starts a CountDownTimer whose ticks ask the view model for the auth state. A value posted to
 * healthAuth shows a toast, passes its did as the "param" extra and closes this screen. If the
 * timer runs out, the activity closes on its own. onDestroy cancels the timer so no tick fires
 * after the screen is gone.
 */
package com.milavel.medicine.ui.healthy.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.content.Intent
import android.os.CountDownTimer
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.healthy.viewmodel.CheckAllocationViewModel

/**
 *  等待分配健康管理师
 */
class CheckAllocationActivity : BaseVMActivity<CheckAllocationViewModel>() {
    override fun initWidget() {
        super.initWidget()
        val topBar = findViewById<QMUITopBarLayout>(R.id.topbar)
        if (topBar != null) {
            topBar.setTitle("等待分配健康管理师")
            topBar.setBackgroundDividerEnabled(false)
            topBar.addLeftBackImageButton().setOnClickListener { finish() }
        }
    }

    override fun initData() {
        super.initData()
        startTimer()
    }

    private var mTimer: CountDownTimer? = null

    // 每 30 秒查询一次分配结果，最多等待 30 分钟
    private fun startTimer() {
        // 1,800,000 ms at 30,000 ms steps gives about 60 queries; Android's CountDownTimer calls
        // onTick right after start, so the first query is immediate.
        mTimer = object : CountDownTimer(1800000, 30000) {
            override fun onTick(millisUntilFinished: Long) {
                mViewModel.getAuth("1")
            }

            override fun onFinish() {
                finish()
            }
        }
        mTimer!!.start()
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.healthAuth.observe(this) { healthyManagerBean ->
            SimpleToast.show("分配成功")
            startActivity(
                Intent(this, HealthyManagerDetailActivity::class.java)
                    .putExtra("param", healthyManagerBean.did)
            )
            finish()
        }
    }

    override fun onDestroy() {
        // Nulling the field after cancel drops the reference to the anonymous timer, which holds
        // this activity.
        mTimer?.cancel()
        mTimer = null
        super.onDestroy()
    }

    override fun providerVMClass(): Class<CheckAllocationViewModel>? = CheckAllocationViewModel::class.java
    override fun getContentView(): Int = R.layout.activity_check_allocation
}
