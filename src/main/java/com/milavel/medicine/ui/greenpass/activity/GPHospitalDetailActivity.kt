/*
 * Shows one hospital's details. initBundle takes hospitalId from the launch bundle, initWidget
 * embeds a doctor-list fragment for that id, and initData requests the details behind a progress
 * dialog. The hospDetail observer closes the dialog and fills the header fields and the foldable
 * intro.
 */
package com.milavel.medicine.ui.greenpass.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import com.makeramen.roundedimageview.RoundedImageView
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.greenpass.fragment.GPHospitalDetailDoctorFragment
import com.milavel.medicine.ui.greenpass.viewmodel.GPHospitalViewModel
import com.milavel.medicine.view.FoldTextView

class GPHospitalDetailActivity : BaseVMActivity<GPHospitalViewModel>() , View.OnClickListener{
    var hospitalId = ""
    override fun initBundle(bundle: Bundle?): Boolean {
        // A missing bundle or key becomes an empty string, which the next line rejects by
        // returning false without calling the base class.
        hospitalId = bundle?.getString("hospitalId") ?: ""
        if(hospitalId.isEmpty()) return false
        return super.initBundle(bundle)
    }
    override fun initWidget() {
        super.initWidget()
        findViewById<ImageView>(R.id.backIv).setOnClickListener(this)
        // Uses hospitalId, so it depends on initBundle having already run.
        addFragment(com.milavel.base.R.id.fragment_container,GPHospitalDetailDoctorFragment.getInstance(hospitalId))
    }

    override fun initData() {
        super.initData()
        // The dialog is closed only inside the hospDetail observer; if no value is ever posted, it
        // stays visible.
        showProgressDialog()
        mViewModel.getHospitalDetail(hospitalId)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.hospDetail.observe(this, Observer {
            dismissProgressDialog()
            // Door photo path is resolved through StringUtils.getPhoto before loading into the
            // rounded header image.
            GlideUtitls.loadPhoto(this, findViewById<RoundedImageView>(R.id.headImg), StringUtils.getPhoto(it.door_photos),true)
            findViewById<TextView>(R.id.hospitalName).text = it.name
            findViewById<TextView>(R.id.hospitalPhone).text = it.phone
            findViewById<TextView>(R.id.hospitalAddress).text = it.hospital_address
            findViewById<FoldTextView>(R.id.tv_info).text = it.intro

        })
    }

    override fun onClick(v: View?) {
        when(v){
            // Matches by view identity; clicks from any other view registered here are ignored.
            findViewById<ImageView>(R.id.backIv) ->{
                finish()
            }
        }
    }

    override fun getContentView(): Int  = R.layout.activity_gp_hospital_detail_layout

    override fun providerVMClass(): Class<GPHospitalViewModel> = GPHospitalViewModel::class.java
}
