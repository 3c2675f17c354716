/*
 * Shows one institution's details with its product tabs. The hospitalId extra may be a plain id or
 * an id followed by "|" and more text. initWidget wires the back button and builds the tabs
 * according to that form. initData shows a progress dialog and asks DoctorForHospitalViewModel for
 * the details, and the observer in startObserve dismisses it and fills the header views.
 */
package com.milavel.medicine.ui.institution.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.makeramen.roundedimageview.RoundedImageView
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.doctor.viewmodel.DoctorForHospitalViewModel
import com.milavel.medicine.ui.institution.fragment.InstitutionProjectFragment
import com.milavel.medicine.view.FoldTextView

class InstitutionDetailActivity : BaseVMActivity<DoctorForHospitalViewModel>(), View.OnClickListener {

    /**
     * Id sent to the view model and the tab fragments: the part before the first "|" when param
     * has one.
     */
    var hospitalId: String = ""
    /**
     * Raw extra as received; whether it contains "|" decides which tabs appear.
     */
    var param = ""

    private val fragments = ArrayList<Pair<String, Fragment>>()

    override fun initBundle(bundle: Bundle?): Boolean {
        param = bundle?.getString("hospitalId") ?: ""
        if (TextUtils.isEmpty(param)) {
            SimpleToast.show("id is null")
            return false
        }
        if(param.contains("|")){
            // For example, "12|abc" splits into "12" and "abc", giving hospitalId "12", while a
            // plain "12" is used whole.
            val strs = param.split("|")
            if(strs.size < 2){
                return false
            }
            hospitalId = strs[0]
        }else{
            hospitalId = param
        }
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()
        findViewById<ImageView>(R.id.backIv).setOnClickListener(this)
        injectDataToViewPager()
    }

    override fun initData() {
        super.initData()
        showProgressDialog()
        mViewModel.getDoctorHospitalDetail(hospitalId)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.hospitalDetailResp.observe(this) { resp ->
            dismissProgressDialog()
            GlideUtitls.loadPhoto(this, findViewById<RoundedImageView>(R.id.headImg), StringUtils.getPhoto(resp.door_photos), isHead = true)
            findViewById<TextView>(R.id.hospitalName).text = resp.name
            findViewById<TextView>(R.id.hospitalPhone).text = resp.phone
            findViewById<TextView>(R.id.hospitalAddress).text = resp.hospital_address
            findViewById<FoldTextView>(R.id.tv_info).text = resp.intro
        }
    }

    /**
     * With "|" in param there is one tab, 精选商品 with type "newGood"; without it there are two, 精选商品
     * with an empty type and 健康项目 with "50".
     */
    private fun injectDataToViewPager() {
        fragments.clear()
        fragments.add(Pair("精选商品",
            InstitutionProjectFragment.newInstance(hospitalId,if(param.contains("|")) "newGood" else "")))
        if(!param.contains("|")){
            fragments.add(Pair("健康项目",
                InstitutionProjectFragment.newInstance(hospitalId,"50")))
        }

        // The adapter reads fragments by position, so the list must be filled before the adapter
        // is attached.
        findViewById<ViewPager>(R.id.viewPager).adapter =
            object : FragmentStatePagerAdapter(supportFragmentManager) {
                override fun getItem(position: Int): Fragment {
                    return fragments[position].second
                }

                override fun getCount(): Int {
                    return fragments.size
                }

                override fun getPageTitle(position: Int): CharSequence? {
                    return fragments[position].first
                }
            }

        // Tab titles come from getPageTitle, so the tabs follow the order of the fragments list.
        findViewById<TabLayout>(R.id.tab_nav).setupWithViewPager(findViewById(R.id.viewPager))
    }

    override fun onClick(v: View?) {
        // The clicked view is compared with the back ImageView looked up again by id, the only
        // view given this listener in initWidget.
        when (v) {
            findViewById<ImageView>(R.id.backIv) -> finish()
        }
    }

    override fun getContentView(): Int {
        return R.layout.activity_institution_detail
    }

    override fun providerVMClass(): Class<DoctorForHospitalViewModel>? {
        return DoctorForHospitalViewModel::class.java
    }


}
