/*
 * Shows one case study, identified by the id in the "param" extra, and lets the user open the
 * linked service item or the doctor. initBundle refuses to open without an id. initData shows a
 * progress dialog and asks CaseStudyViewModel for the detail. The observer on caseStudyDetail
 * dismisses the dialog and passes the result to handleUI. handleUI fills the doctor row, case
 * text, picture grid, video player and service card, and stores the detail in mDetail, which the
 * click handlers set up in initWidget read at tap time.
 */
package com.milavel.medicine.ui.medicalbeauty.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.makeramen.roundedimageview.RoundedImageView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.bean.ImgBean
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.StringUtils
import com.milavel.base.view.HJzvd
import com.milavel.base.view.PicturesLayout
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.medicalbeauty.bean.CaseStudyDetail
import com.milavel.medicine.ui.medicalbeauty.viewmodel.CaseStudyViewModel

class CaseStudyDetailActivity : BaseVMActivity<CaseStudyViewModel>() {

    /**
     * Case id from the extras; never empty once initBundle has returned true.
     */
    var caseId: String = ""
    /**
     * Last detail received; null until the first non-null response, and read by both click
     * handlers.
     */
    var mDetail : CaseStudyDetail? = null

    override fun initBundle(bundle: Bundle?): Boolean {
        caseId = bundle?.getString("param") ?: ""
        if (caseId.isEmpty()) {
            return  false
        }
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()
        val mTopBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        mTopBar.setTitle("案例详情")
        mTopBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        findViewById<ConstraintLayout>(R.id.serviceLayout).setOnClickListener {
            // Does nothing until a detail has arrived, because mDetail is still null before that.
            mDetail?.run {
                val itemId = this.item_id
                startActivity(Intent(this@CaseStudyDetailActivity, ServiceShopDetailActivity::class.java).apply {
                    putExtra("itemId", itemId)
                })
            }
        }
        findViewById<RoundedImageView>(R.id.doctorHeadImg).setOnClickListener {
            val mId = mDetail?.m_id
            // Passes the doctor's m_id under "param", read from mDetail at the moment of the tap.
            startActivity(Intent(this,BeautyDoctorDetailActivity::class.java).apply {
                putExtra("param",mId)
            })
        }
    }

    override fun initData() {
        super.initData()
        showProgressDialog()
        mViewModel.getBeautyCaseDetail(caseId)
    }

    override fun startObserve() {
        super.startObserve()
        // The progress dialog is dismissed before handleUI, so it closes even when the emitted
        // value is null.
        mViewModel.caseStudyDetail.observe(this){
            dismissProgressDialog()
            handleUI(it)
        }
    }

    private fun handleUI(detail: CaseStudyDetail?) {
        // A null detail leaves both the screen and mDetail unchanged.
        if (detail != null) {
            mDetail = detail
            val doctorHeadImg = findViewById<RoundedImageView>(R.id.doctorHeadImg)
            val photo = StringUtils.getPhoto(detail.head_image)
            GlideUtitls.loadPhoto(this@CaseStudyDetailActivity, doctorHeadImg, photo, false)

            findViewById<TextView>(R.id.doctorName).text = detail.username
            findViewById<TextView>(R.id.doctorTitle).text = detail.beauty_title
            findViewById<TextView>(R.id.dateTime).text =
                StringUtils.getDateToString_1(detail.add_time)

            findViewById<TextView>(R.id.caseTitle).text = "[项目] %s".format(detail.title)
            findViewById<TextView>(R.id.projectCase).text = detail.desc

            // Builds one ImgBean per entry in pic, in the same order, each path passed through
            // StringUtils.getPhoto.
            findViewById<PicturesLayout>(R.id.picLayout).setImage(Array(detail.pic.size){
                ImgBean(StringUtils.getPhoto(detail.pic.get(it)))
            })
            findViewById<HJzvd>(R.id.videoView).setUp(StringUtils.getPhoto(detail.video),detail.title)
            // The video thumbnail uses video_pic and falls back to the item picture when video_pic
            // is empty.
            val thumbImg = if (detail.video_pic.isEmpty()) {
                detail.item_pic
            } else {
                detail.video_pic
            }
            GlideUtitls.loadPhoto(this@CaseStudyDetailActivity,findViewById<HJzvd>(R.id.videoView).thumbImageView,StringUtils.getPhoto(thumbImg),false)

            val shopImg = findViewById<RoundedImageView>(R.id.shopImg)
            val url = StringUtils.getPhoto(detail.item_pic)
            GlideUtitls.loadPhoto(this@CaseStudyDetailActivity, shopImg, url, false)
            findViewById<TextView>(R.id.shopName).text = detail.item_name
            // current_price is shown exactly as received, without extra formatting.
            findViewById<TextView>(R.id.shopPrice).text = detail.current_price
        }

    }

    override fun getContentView(): Int {
        return R.layout.activity_mb_case_study_detail_layout
    }

    override fun providerVMClass(): Class<CaseStudyViewModel> {
        return CaseStudyViewModel::class.java
    }
}
