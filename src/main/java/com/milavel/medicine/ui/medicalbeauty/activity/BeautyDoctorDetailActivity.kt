/*
 * Shows one beauty doctor's detail page: an id read from the launching bundle drives two
 * view-model loads, and each LiveData emission fills its own section of the screen. The tab bar
 * and the scroll view are kept in step in both directions. Tapping a tab scrolls to the
 * service-shop or comment section, and scrolling moves the tab indicator. Calling the hospital
 * goes through an explanation dialog and then an EasyPermissions request with code 1. The
 * annotated checkPermission runs again once that request is granted. mDetail is set only when the
 * detail emits, so the call and copy actions depend on that load having arrived.
 */
package com.milavel.medicine.ui.medicalbeauty.activity

import android.Manifest
import android.os.Bundle
import android.view.View

import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.tabs.TabLayout
import com.makeramen.roundedimageview.RoundedImageView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.milavel.base.bean.getCurrentDialogStyle
import com.milavel.base.media.ImageGalleryActivity
import com.milavel.base.permission.PermissionsManager
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.StringUtils
import com.milavel.base.utils.TDevice
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.medicalbeauty.adapter.BeautyCommentListAdapter
import com.milavel.medicine.ui.medicalbeauty.adapter.ServiceShopGridAdapter
import com.milavel.medicine.ui.medicalbeauty.bean.BeauticianDetail
import com.milavel.medicine.ui.medicalbeauty.viewmodel.BeautyDoctorViewModel
import com.milavel.medicine.view.NoDataView

import kotlinx.android.synthetic.main.activity_mb_beauty_doctor_detail_layout.*

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * 医美-美容医生 - 详情页
 */
class BeautyDoctorDetailActivity : BaseVMActivity<BeautyDoctorViewModel>(),
    View.OnClickListener,
    EasyPermissions.PermissionCallbacks {
    /**
     * Id taken from the "param" extra; it is reused for both loads and for the shop-list and
     * comment-list screens.
     */
    var mId = ""
    /**
     * Stays null until the detail LiveData delivers a non-null value; the phone action returns
     * early while it is null.
     */
    var mDetail: BeauticianDetail? = null

    /**
     * A missing or empty "param" returns false without calling the base implementation.
     */
    override fun initBundle(bundle: Bundle?): Boolean {
        mId = bundle?.getString("param") ?: ""
        if (mId.isEmpty()) {
            return false
        }
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()
        //返回键监听
        titleBack.setOnClickListener(this)
        callPhoneIv.setOnClickListener(this)
        copyAdsTv.setOnClickListener(this)
        shopMoreTv.setOnClickListener(this)
        commentMore.setOnClickListener(this)
        tab_nav.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Reselecting a tab does not fire onTabSelected, so the indicator is reset here and
            // the page is scrolled to the tab's section.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                tab?.let {
                    tab_nav.setScrollPosition(it.position, 0f, true)
                }
                onTabSelected(tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                when (tab?.position) {
                    0 -> {
                        nestedScrollView.smoothScrollTo(0, shopLayout.top)
                    }
                    1 -> {
                        nestedScrollView.smoothScrollTo(0, commentLayout.top)
                    }
                }
            }

        })
        // The comment section is tested first, so a scrollY inside both ranges selects tab 1. For
        // example, with shop 200..800 and comment 800..1500, a scrollY of 800 selects tab 1.
        // Positions outside both ranges leave the indicator where it was.
        nestedScrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            if (scrollY <= commentLayout.getBottom() && commentLayout.getTop() <= scrollY) {
                tab_nav.setScrollPosition(1, 0f, true)
            } else if (scrollY <= shopLayout.getBottom() && shopLayout.getTop() <= scrollY) {
                tab_nav.setScrollPosition(0, 0f, true)
            }
        })
    }

    override fun getContentView(): Int {
        return R.layout.activity_mb_beauty_doctor_detail_layout
    }

    override fun initData() {
        super.initData()
        // Only the detail observer dismisses this dialog; the comment-list result does not.
        showProgressDialog()
        // Both requests use the same id and are fired together; their results arrive through
        // separate observers in any order.
        mViewModel.getDoctorDetail(mId)
        mViewModel.getServiceShopCommentList(mId)
    }

    override fun providerVMClass(): Class<BeautyDoctorViewModel>? {
        return BeautyDoctorViewModel::class.java
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.doctorDetail.observe(this, Observer {
            dismissProgressDialog()
            handleUI(it)
        })
        mViewModel.serviceShopCommentList.observe(this, Observer {

            // Every emission builds a fresh layout manager and adapter instead of updating the
            // existing ones.
            commentRecyclerView.layoutManager = LinearLayoutManager(this)
            val adapter = BeautyCommentListAdapter(it.list.toMutableList())
            adapter.setEmptyView(NoDataView(this).setText("暂无评价~"))

            // The clicked comment is read from the adapter's own data list at the clicked
            // position.
            adapter.setOnItemClickListener { _, _, position ->
                MBCommentDetailActivity.show(
                    this,
                    adapter.data[position]
                )
            }
            commentRecyclerView.adapter = adapter
            // The count is wrapped in parentheses; a count of 12 shows "(12)".
            commentCount.setText(String.format("(%s)", it.count))
        })
    }

    override fun onClick(v: View?) {
        when (v) {
            titleBack -> finish()
            callPhoneIv -> {
                if (mDetail == null) {
                    return
                }
                // Without CALL_PHONE, the purpose is explained first. Tapping the dialog's action
                // runs checkPermission, which either dials or asks for the permission.
                if (!PermissionsManager.getInstance()
                        .hasAllPermissions(this, Manifest.permission.CALL_PHONE)
                ) {
                    QMUIDialog.MessageDialogBuilder(this)
                        .setTitle("拨打电话权限使用说明：")
                        .setMessage("用于联系门店拨打电话")
                        .addAction("知道了") { dialog, index ->
                            checkPermission()
                            dialog.dismiss()
                        }
                        .create(getCurrentDialogStyle()).show()
                } else {
                    checkPermission()
                }

            }
            // Before the detail has loaded, the address passed here is null.
            copyAdsTv -> TDevice.copyTextToBoard(this, mDetail?.hospital_address)
            shopMoreTv -> {
                // The doctor id is passed with the literal "2"; the comment-list screen below
                // receives the same pair.
                ServiceShopListActivity.show(this, mId, "2")
            }
            commentMore -> {
                MBCommentListActivity.show(this, mId, "2")
            }
        }
    }

    /**
     * A null detail is ignored. Otherwise it is stored in mDetail and bound to the doctor,
     * honor-image, hospital and service sections.
     */
    private fun handleUI(data: BeauticianDetail?) {
        data?.let {
            mDetail = it
            //医生信息
            GlideUtitls.loadPhoto(this, doctorHeadImg, StringUtils.getPhoto(data.pic), false)
            doctorName.text = data.username
            doctorTitle.text = data.beauty_title
            // A work_age of 5 renders as "从业5年".
            doctorWorkAge.text = String.format(
                "从业%s年", data.work_age
            )
            doctorSchool.text = data.school
            qualificationNumber.text = String.format(
                "资质编号：%s", data.professional_code
            )
            introduction.text = data.speciality
            //荣誉图片
            honorRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            // The adapter gets a mutable copy of doctor_pic. A click opens the gallery over the
            // whole list, starting at the clicked index.
            val adapter = HonorHListAdapter(data.doctor_pic.toMutableList())
            adapter.setOnItemClickListener { _, _, position ->
                val pics = data.doctor_pic
                ImageGalleryActivity.show(
                    this,
                    pics.toTypedArray(),
                    position
                )
            }
            honorRecyclerView.adapter = adapter
            //所属机构
            GlideUtitls.loadPhoto(this, hospImg, StringUtils.getPhoto(data.door_photos), false)
            hospName.text = data.hospital_name
            hospAds.text = data.hospital_address
            //服务项目列表
            shopRecyclerView.layoutManager = GridLayoutManager(this, 2)

            // The service items are shown in a two-column grid. A click opens the detail page
            // using the id of data.items at the clicked position.
            val shopAdapter = ServiceShopGridAdapter(data.items.toMutableList())
            shopAdapter.setOnItemClickListener { _, _, position ->
                val object1 = data.items[position]
                ServiceShopDetailActivity.start(this, object1.id)
            }
            // This placeholder is shown when items is empty.
            shopAdapter.setEmptyView(NoDataView(this).setText("暂无服务~"))

            shopRecyclerView.adapter = shopAdapter
        }

    }

    //----荣誉图片列表----
    class HonorHListAdapter(data: MutableList<String>) :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_mb_doctor_honor_pic_layout, data) {
        /**
         * Each honor entry is passed through StringUtils.getPhoto before being loaded into the
         * item's rounded image.
         */
        override fun convert(holder: BaseViewHolder, item: String) {
            GlideUtitls.loadPhoto(
                context,
                holder.getView<RoundedImageView>(R.id.itemImg),
                StringUtils.getPhoto(item)
            )
        }

    }

    /**
     * The request code 1 matches the one passed to requestPermissions below. This lets
     * EasyPermissions call this method again after the user grants the permission, which then
     * dials.
     */
    @AfterPermissionGranted(1)
    private fun checkPermission() {
        val permissions = arrayOf(Manifest.permission.CALL_PHONE)
        if (EasyPermissions.hasPermissions(this, *permissions)) {
            // Dials the hospital phone from mDetail, not a number belonging to the doctor.
            TDevice.call(mDetail?.hospital_phone, this)
        } else {
            EasyPermissions.requestPermissions(
                this, "打电话给商户需要获取拨打电话的权限，请允许权限", 1, *permissions
            )
        }
    }


    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // The same message is toasted for any denial, whatever the request code.
        SimpleToast.show("打电话给商户需要获取拨打电话的权限，请允许权限")
    }
}
