/*
 * Loads one disease scheme by the id passed in the "param" extra and fills a detail page with it.
 * initBundle stores the id, and initData shows a progress dialog and asks the view model for the
 * scheme. The detailData observer then fills the title, pinyin and optional sections and dismisses
 * the dialog. The observer also stores the goods id that the pay button later passes to
 * DrugDetailActivity.
 */
package com.milavel.medicine.ui.healthy.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.healthy.viewmodel.HealthyDiseaseSchemeViewModel
import com.milavel.medicine.ui.shop.activity.DrugDetailActivity

import kotlinx.android.synthetic.main.activity_healthy_disease_scheme.*

class HealthDiseaseSchemeActivity : BaseVMActivity<HealthyDiseaseSchemeViewModel>() {

    // Assigned in initBundle and read by initData, so reading it before initBundle runs would
    // throw for an uninitialized lateinit.
    private lateinit var xq_id: String
    // Stays empty until detailData delivers a value; the pay button sends whatever it holds at
    // click time.
    private var goods_id: String = ""

    override fun initWidget() {
        super.initWidget()
        topbar?.apply {
            setBackgroundAlpha(0)
            setBackgroundDividerEnabled(true)
            addLeftBackImageButton().setOnClickListener { finish() }
        }
        tvPay?.setOnClickListener {
            startActivity(Intent(this, DrugDetailActivity::class.java).apply {
                putExtra("param", goods_id)
            })
        }
    }

    override fun initBundle(bundle: Bundle?): Boolean {
        xq_id = bundle?.getString("param") ?: ""
        // An empty or missing id returns false without calling super.
        if (TextUtils.isEmpty(xq_id)) {
            return false
        }
        return super.initBundle(bundle)
    }

    override fun getContentView(): Int = R.layout.activity_healthy_disease_scheme

    override fun initData() {
        super.initData()
        showProgressDialog()
        mViewModel.getHealthyDiseaseScheme(xq_id)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.apply {
            detailData.observe(this@HealthDiseaseSchemeActivity, {
                goods_id = it.goods_id.toString()
                // Only a goods id whose text is exactly "0" hides the pay button; every other
                // value shows it.
                tvPay?.visibility = if (goods_id == "0") View.GONE else View.VISIBLE
                tvTitle?.text = it.fa_name
                tvPinYin?.text = it.pinyin
                // Each text section is hidden as a whole when its field is null or empty, so an
                // empty block is not shown.
                if (TextUtils.isEmpty(it.overviews)) {
                    llOverviews?.visibility = View.GONE
                } else {
                    llOverviews?.visibility = View.VISIBLE
                    tvOverviews?.text = it.overviews
                }
                if (TextUtils.isEmpty(it.pathogenesis)) {
                    llPathogenesis?.visibility = View.GONE
                } else {
                    llPathogenesis?.visibility = View.VISIBLE
                    tvPathogenesis?.text = it.pathogenesis
                }
                if (TextUtils.isEmpty(it.treatment)) {
                    llTreatment?.visibility = View.GONE
                } else {
                    llTreatment?.visibility = View.VISIBLE
                    tvTreatment?.text = it.treatment
                }
                if (it.new_option.isNullOrEmpty()) {
                    llOption?.visibility = View.GONE
                } else {
                    it.new_option?.let { newOptions ->
                        llOption?.visibility = View.VISIBLE
                        var content = ""
                        // Joins the options with newlines and leaves no trailing newline, so ["a",
                        // "b", "c"] becomes "a\nb\nc".
                        newOptions.forEachIndexed { index, item ->
                            content += if (index == newOptions.size - 1) item else "$item\n"
                        }
                        tvOption?.text = content
                    }
                }
                // The dialog opened in initData is closed here, after the page is filled.
                dismissProgressDialog()
            })
        }
    }

    override fun providerVMClass(): Class<HealthyDiseaseSchemeViewModel> {
        return HealthyDiseaseSchemeViewModel::class.java
    }
}
