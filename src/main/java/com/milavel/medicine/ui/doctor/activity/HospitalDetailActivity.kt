/*
 * Shows one hospital's photo, name, phone, address and intro, and embeds
 * DoctorForHospitalListFragment for the same hospital. initBundle requires a non-empty
 * "hospitalId". initData then shows a progress dialog and requests the detail from
 * DoctorForHospitalViewModel. The hospitalDetailResp observer closes that dialog and fills the
 * header views. The back image finishes the activity through onClick.
 */
package com.milavel.medicine.ui.doctor.activity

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
import com.milavel.medicine.ui.doctor.fragment.DoctorForHospitalListFragment
import com.milavel.medicine.ui.doctor.viewmodel.DoctorForHospitalViewModel
import com.milavel.medicine.view.FoldTextView

class HospitalDetailActivity : BaseVMActivity<DoctorForHospitalViewModel>(), View.OnClickListener {

    var hospitalId: String = ""

    override fun initBundle(bundle: Bundle?): Boolean {
        hospitalId = bundle?.getString("hospitalId") ?: ""
        // Short-circuits, so an empty id returns false without calling super.initBundle.
        return hospitalId.isNotEmpty() && super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()

        findViewById<ImageView>(R.id.backIv).setOnClickListener(this)

        // The list fragment gets the same hospitalId and goes into a container whose id comes from
        // the base module's resources.
        val fragment = DoctorForHospitalListFragment.newInstance(hospitalId)
        addFragment(com.milavel.base.R.id.fragment_container, fragment)
    }

    override fun initData() {
        super.initData()
        // Closed again in the hospitalDetailResp observer, once the detail arrives.
        showProgressDialog()
        mViewModel.getDoctorHospitalDetail(hospitalId)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.hospitalDetailResp.observe(this, Observer {
            dismissProgressDialog()

            // door_photos passes through StringUtils.getPhoto before loading, so the raw field is
            // not used as the image source directly.
            GlideUtitls.loadPhoto(
                this@HospitalDetailActivity,
                findViewById<RoundedImageView>(R.id.headImg),
                StringUtils.getPhoto(it.door_photos),
                true
            )
            findViewById<TextView>(R.id.hospitalName).text = it.name
            findViewById<TextView>(R.id.hospitalPhone).text = it.phone
            findViewById<TextView>(R.id.hospitalAddress).text = it.hospital_address
            findViewById<FoldTextView>(R.id.tv_info).text = it.intro
        })
    }

    override fun onClick(v: View?) {
        // Compares the clicked view with the view looked up by id. Only backIv is registered with
        // this listener, so any other view matches no branch and nothing happens.
        when (v) {
            findViewById<ImageView>(R.id.backIv) -> {
                finish()
            }
        }
    }

    override fun getContentView(): Int {
        return R.layout.activity_hospital_detail_layout
    }

    override fun providerVMClass(): Class<DoctorForHospitalViewModel>? {
        return DoctorForHospitalViewModel::class.java
    }
}
