/*
 * Shows one health management plan as a web page with a list of institutes below it. The "param"
 * extra gives the plan id; initData requests the detail, and when detailData arrives a WebFragment
 * loads detailUrl while its callback fills the title, pinyin and institute list. Tapping an
 * institute with role 5 requests the auth state; other roles open the scheme screen with that
 * institute's xq_id. The auth reply or an auth error picks the next health manager screen, and
 * currentIndex carries the tapped row from the tap to that reply.
 */
package com.milavel.medicine.ui.healthy.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.bean.ErrorBean
import com.milavel.medicine.R
import com.milavel.medicine.WebFragment
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.healthy.adapter.HealthDiseaseDetailAdapter
import com.milavel.medicine.ui.healthy.bean.HealthyDiseaseInstituteBean
import com.milavel.medicine.ui.healthy.viewmodel.HealthyDiseaseDetailViewModel

/**
 * 健康管理方案详情
 */
class HealthDiseaseDetailActivity : BaseVMActivity<HealthyDiseaseDetailViewModel>() {

    private var mId: String? = null
    var adapterInstitute: BaseRecyclerAdapter<HealthyDiseaseInstituteBean>? = null
    var listInstitute = ArrayList<HealthyDiseaseInstituteBean>()
    /**
     * Stays -1 until a row is tapped; the 10114 error branch reads listInstitute at this index.
     */
    private var currentIndex = -1

    override fun getContentView(): Int = R.layout.activity_health_disease_detail

    override fun providerVMClass(): Class<HealthyDiseaseDetailViewModel>? =
        HealthyDiseaseDetailViewModel::class.java

    override fun onError(error: ErrorBean) {
        super.onError(error)
        // Only errors from the auth request are routed here: 10145 opens the polling wait screen,
        // 10114 opens the auth page with the tapped institute's authUrl.
        if (error.type == HealthyDiseaseDetailViewModel.TYPE_HEALTH_AUTH) {
            when (error.code) {
                10145 -> startActivity(Intent(this@HealthDiseaseDetailActivity, CheckAllocationActivity::class.java))
                10114 -> {
                    startActivity(
                        Intent(this@HealthDiseaseDetailActivity, HealthyAuthActivity::class.java)
                            .putExtra("param", listInstitute[currentIndex].authUrl)
                    )
                }
            }
        }
    }

    override fun initBundle(bundle: Bundle?): Boolean {
        // A missing bundle or key becomes an empty id, and returning false before the super call
        // rejects the start.
        mId = bundle?.getString("param") ?: ""
        if (TextUtils.isEmpty(mId)) return false
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()
        val topBar = findViewById<QMUITopBarLayout>(R.id.topbar)
        if (topBar != null) {
            // Alpha 0 makes the bar transparent over the content beneath it.
            topBar.setBackgroundAlpha(0)
            topBar.setBackgroundDividerEnabled(true)
            topBar.addLeftBackImageButton().setOnClickListener { finish() }
        }

        adapterInstitute = HealthDiseaseDetailAdapter(this, 0)
        val recyclerInstitute = findViewById<RecyclerView>(R.id.recyclerInstitute)
        recyclerInstitute!!.adapter = adapterInstitute
        adapterInstitute!!.setOnItemClickListener { position, _ ->
            currentIndex = position
            if (listInstitute[position].role == 5) {
                // The healthAuth observer dismisses this dialog when the reply arrives.
                showProgressDialog()
                mViewModel.getAuth("1")
            } else {
                startActivity(
                    Intent(this@HealthDiseaseDetailActivity, HealthDiseaseSchemeActivity::class.java)
                        .putExtra("param", listInstitute[currentIndex].xq_id)
                )
            }
        }
    }

    override fun initData() {
        super.initData()
        showProgressDialog()
        // Non-null and non-empty here, since initBundle turned away empty ids.
        mViewModel.getHealthyDiseaseDetail(mId!!)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.let {
            it.detailData.observe(this) { detailBean ->
                try {
                    // Header text, the institute list and dismissing the dialog run inside the
                    // lambda handed to WebFragment.newInstance, not directly in this observer.
                    val webFragment = WebFragment.newInstance(detailBean.detailUrl) {
                        findViewById<TextView>(R.id.tvTitle)?.let { view ->
                            view.text = detailBean.title
                        }

                        findViewById<TextView>(R.id.tvPinYin)?.let { view ->
                            view.text = detailBean.pinyin
                        }

                        // Replacing the field keeps the click handler's indexes aligned with the
                        // rows the adapter is reset to just below.
                        listInstitute = detailBean.tjjg as ArrayList<HealthyDiseaseInstituteBean>
                        adapterInstitute!!.resetItem(listInstitute)

                        dismissProgressDialog()
                    }
                    // commitAllowingStateLoss lets the add go through even after state was saved;
                    // any exception while building or adding the fragment is caught and ignored.
                    supportFragmentManager.beginTransaction().add(com.milavel.base.R.id.fragment_container, webFragment).commitAllowingStateLoss()
                } catch (e: Exception) {
                }
            }

            it.healthAuth.observe(this) { healthyManagerBean ->
                dismissProgressDialog()
                // A did of "0" opens HealthyManageActivity; any other value is passed as "param"
                // to the manager detail screen.
                if (healthyManagerBean.did == "0") {
                    startActivity(Intent(this@HealthDiseaseDetailActivity, HealthyManageActivity::class.java))
                } else {
                    startActivity(
                        Intent(this@HealthDiseaseDetailActivity, HealthyManagerDetailActivity::class.java)
                            .putExtra("param", healthyManagerBean.did)
                    )
                }
            }
        }
    }
}
