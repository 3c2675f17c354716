/*
 * Shows one service item's detail page, for the item id carried in the launching intent. initData
 * asks ServiceShopViewModel for the item detail and its comment list, and the two observers in
 * startObserve fill the page as each result arrives. handleUI keeps the detail in mDetail, which
 * the banner, click, call and share code read later. The tab bar and the scroll view drive each
 * other: picking a tab scrolls to its section, and scrolling moves the tab indicator to the
 * section in view.
 */
package com.milavel.medicine.ui.medicalbeauty.activity

import android.Manifest
import android.content.Intent
import android.graphics.Paint
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.tabs.TabLayout
import com.milavel.base.media.ImageGalleryActivity
import com.milavel.base.share.ShareDialog
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.StringUtils
import com.milavel.base.utils.TDevice
import com.milavel.base.view.banner.Banner
import com.milavel.medicine.R
import com.milavel.medicine.WebFragment
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.medicalbeauty.adapter.BeautyCommentListAdapter
import com.milavel.medicine.ui.medicalbeauty.adapter.CaseStudyListAdapter
import com.milavel.medicine.ui.medicalbeauty.bean.ServiceDetail
import com.milavel.medicine.ui.medicalbeauty.view.DoctorHListView
import com.milavel.medicine.ui.medicalbeauty.viewmodel.ServiceShopViewModel
import com.milavel.medicine.view.NoDataView

import kotlinx.android.synthetic.main.activity_mb_shop_detail_layout.*

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class ServiceShopDetailActivity : BaseVMActivity<ServiceShopViewModel>(), View.OnClickListener,
    EasyPermissions.PermissionCallbacks, ShareDialog.OnShareClickListener {

    /**
     * Empty until initBundle runs; it is the key for both view-model requests and for the "more"
     * list screens.
     */
    private var itemId: String = ""

    /**
     * Null until the detail observer fires, so clicks made before loading mostly do nothing or
     * pass null.
     */
    private var mDetail: ServiceDetail? = null
    /**
     * Built on the first share and then reused, so later shares keep the title and content from
     * that first call.
     */
    private var mShareDialog: ShareDialog? = null

    override fun getContentView(): Int {
        return R.layout.activity_mb_shop_detail_layout
    }

    companion object {
        // The item id goes under "itemId", as initBundle reads it.
        fun start(context: Context, itemId: String) {
            context.startActivity(Intent(context, ServiceShopDetailActivity::class.java).putExtra("itemId", itemId))
        }
    }

    /**
     * A missing or empty id returns false without calling super, so the base class's own bundle
     * handling is never reached in that case.
     */
    override fun initBundle(bundle: Bundle?): Boolean {
        itemId = bundle?.getString("itemId") ?: ""
        if (itemId.isEmpty()) {
            return false
        }
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()
        backIv.setOnClickListener(this)
        titleRightIv.setOnClickListener(this)
        callPhoneIv.setOnClickListener(this)
        copyAdsTv.setOnClickListener(this)
        commentMore.setOnClickListener(this)
        caseStudyMore.setOnClickListener(this)
        nowReserveTv.setOnClickListener(this)

        // Tab positions 0 to 3 map to the detail web view, comments, case studies and purchase
        // notes, in that order.
        tab_nav.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                tab?.let {
                    tab_nav.setScrollPosition(tab.position, 0f, true)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {

                when (tab?.position) {
                    0 -> {
                        nestedScrollView.smoothScrollTo(0, detailWebViewContainer.top)
                    }
                    1 -> {
                        nestedScrollView.smoothScrollTo(0, commentLayout.top)
                    }
                    2 -> {
                        nestedScrollView.smoothScrollTo(0, caseStudyLayout.top)
                    }
                    3 -> {
                        nestedScrollView.smoothScrollTo(0, purchaseNotes.top)
                    }
                }
            }

        })
        // Sections are tested from the bottom of the page upward, so the first range that holds
        // scrollY wins. For example, if the comment block ends at 1200 and the case block starts
        // at 1200, scrollY 1200 selects tab 2. If scrollY lies above the detail container, no
        // range matches and the tab stays as it was.
        nestedScrollView.setOnScrollChangeListener { _, _, scrollY: Int, _, _ ->
            if (scrollY in purchaseNotes.top..purchaseNotes.bottom) {
                tab_nav.setScrollPosition(3, 0f, true)
            } else if (scrollY in caseStudyLayout.top..caseStudyLayout.bottom) {
                tab_nav.setScrollPosition(2, 0f, true)
            } else if (scrollY in commentLayout.top..commentLayout.bottom) {
                tab_nav.setScrollPosition(1, 0f, true)
            } else if (scrollY in detailWebViewContainer.top..detailWebViewContainer.bottom) {
                tab_nav.setScrollPosition(0, 0f, true)
            }
        }

    }

    /**
     * Both requests start together, but only the detail observer dismisses the progress dialog.
     */
    override fun initData() {
        super.initData()
        showProgressDialog()
        mViewModel.getBeautyShopDetail(itemId)
        mViewModel.getServiceShopCommentList(itemId)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.beautyShopDetail.observe(this) {
            dismissProgressDialog()
            handleUI(it)
        }
        // Each emission builds a new adapter and layout manager, replacing the previous list. The
        // count is shown in brackets, so a count of 12 reads "(12)".
        mViewModel.serviceShopCommentList.observe(this) {
            commentRecyclerView.layoutManager = LinearLayoutManager(this)
            val adapter = BeautyCommentListAdapter(it.list.toMutableList())
            adapter.setEmptyView(NoDataView(this).setText("暂无评价~"))
            adapter.setOnItemClickListener { _, _, position: Int ->
                val v = adapter.data[position]
                val intent = Intent(this, MBCommentDetailActivity::class.java)
                intent.putExtra("param", v)
                startActivity(intent)
            }
            commentRecyclerView.adapter = adapter
            commentCount.text = String.format("(%s)", it.count)
        }
    }

    private fun handleUI(detail: ServiceDetail) {
        // This must come before initBanner, which reads the picture string from mDetail, not from
        // the parameter.
        this.mDetail = detail
        detail?.let {
            initBanner()

            shopName.text = it.name
            shopPrice.text = it.current_price

            priceTv.text = it.front_money
            // A cost_price of "399" shows as "¥399", struck through by the paint flag on the next
            // line.
            originPrice.text = String.format("¥%s", it.cost_price)
            originPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG

            // The layout is made visible first, so only the else branch hides it. Code "1" shows
            // only anyTime, "2" shows only expired, "3" shows both, and any other value, null
            // included, hides the whole block.
            safeguardLayout.visibility = View.VISIBLE
            when (it.after_sales) {
                "1" -> {
                    anyTime.visibility = View.VISIBLE
                    expired.visibility = View.GONE
                }
                "2" -> {
                    anyTime.visibility = View.GONE
                    expired.visibility = View.VISIBLE
                }
                "3" -> {
                    anyTime.visibility = View.VISIBLE
                    expired.visibility = View.VISIBLE
                }
                else -> {
                    safeguardLayout.visibility = View.GONE
                }
            }

            GlideUtitls.loadPhoto(this, hospImg, StringUtils.getPhoto(it.door_photos), false)
            hospName.text = it.hospital_name
            hospAds.text = it.hospital_address

            // The container is passed through R, so it matches the intended container across
            // rebuilds.
            addFragment(R.id.detailWebViewContainer, WebFragment.newInstance(it.ulrH5) {

            })

            // With no doctors the whole doctor block is hidden instead of showing an empty strip.
            if (it.doctor_list.isEmpty()) {
                doctorLayout.visibility = View.GONE
            } else {
                doctorLayout.visibility = View.VISIBLE
                doctorHListRv.setData(ArrayList<DoctorHListView.DoctorPicListItem>().apply {
                    for (doctor in it.doctor_list) {
                        add(DoctorHListView.DoctorPicListItem(doctor.id, "name", doctor.pic))
                    }
                })
            }

            //案例
            caseStudyCount.text = String.format("(%s)", it.case_list.count)
            caseStudyRecyclerView.layoutManager = LinearLayoutManager(this)
            val adapter = CaseStudyListAdapter(it.case_list.list.toMutableList())
            adapter.setEmptyView(NoDataView(this).setText("暂无案例~"))
            adapter.setOnItemClickListener { _, _, position: Int ->
                val data = adapter.data[position]
                val intent = Intent(this, CaseStudyDetailActivity::class.java)
                // Only case_id is passed; the case detail screen has to load the rest itself.
                intent.putExtra("param", data.case_id)
                startActivity(intent)
            }
            caseStudyRecyclerView.adapter = adapter

            //购买须知
            validPeriod.text = String.format("购买之日起%s天内有效", it.effective_time)
            appointmentInfo.text = it.remarks
            availableTime.text = it.appointment_time
            consumptionProcess.text = it.flow_path
        }
    }

    /**
     * Builds one banner per picture, for example "a.jpg|b.jpg" gives two. Clicking one opens the
     * gallery at that picture.
     */
    private fun initBanner() {
        //图片地址以|分隔，拆分后逐个生成banner
        var banners: List<Banner>? = null
        // If mDetail or its pic is null, urls and banners stay null and the banner view is given
        // null.
        val urls: List<String>? = mDetail?.pic?.split("|")
        urls?.let {
            banners = it.map {
                Banner(StringUtils.getPhoto(it))
            }
        }
        bannerView.initData(banners) { banner ->
            //点击查看大图
            //求出点击的图片在集合中的位置
            var position = 0
            banners?.let {
                // The loop does not stop at the first match, so with duplicate paths the last
                // match wins. If nothing matches, the gallery opens at 0.
                for ((index, value) in it.withIndex()) {
                    if (value.picturepath == banner?.picturepath) {
                        position = index
                    }
                }
            }
            // The gallery gets the raw split strings, while the banners hold paths passed through
            // StringUtils.getPhoto.
            ImageGalleryActivity.show(this@ServiceShopDetailActivity, urls?.toTypedArray(), position)
        }
    }

    override fun providerVMClass() = ServiceShopViewModel::class.java

    /**
     * Views are matched by reference identity against the synthetic view properties.
     */
    override fun onClick(v: View?) {
        when {
            v === backIv -> {
                finish()
            }
            v === titleRightIv -> {
            }
            v === callPhoneIv -> {
                // The call path runs only once the detail has loaded, since it needs
                // hospital_phone.
                mDetail?.let {
                    checkPermission()
                }
            }
            v === copyAdsTv -> {
                TDevice.copyTextToBoard(this, mDetail?.hospital_address)
            }
            v === commentMore -> {
                MBCommentListActivity.show(this, itemId, "3")
            }
            v === caseStudyMore -> {
                CaseStudyListActivity.show(this, itemId, "2")
            }
            v === nowReserveTv -> {
                // Reservation requires checkLogin to pass; the loaded detail is handed to the
                // order screen as "param".
                if (checkLogin()) {
                    val intent = Intent(this, ServiceShopOrderConfigActivity::class.java)
                    intent.putExtra("param", mDetail)
                    startActivity(intent)
                }
            }
        }
    }

    /** 分享 */
    private fun share() {
        mDetail?.let {
            var title = it.name
            var description = it.detail
            // An empty name or detail falls back to the same fixed text, so the dialog never gets
            // an empty title or description.
            title = if (TextUtils.isEmpty(title)) "示例健康" else title
            description = if (TextUtils.isEmpty(description)) "示例健康" else description

            if (mShareDialog == null) {
                mShareDialog = ShareDialog(this, "123", this, true)
                    .title(title)
                    .content(description)
                    .imageUrl(StringUtils.getPhoto(it.pic))
                    .url(it.ulrH5)
                    .with()
            }
            mShareDialog?.show()
        }
    }

    /** 检查是否有拨打电话的权限 */
    @AfterPermissionGranted(1)
    private fun checkPermission() {
        val permissions = arrayOf(Manifest.permission.CALL_PHONE)
        // With permission held, the call happens at once. Otherwise EasyPermissions asks with
        // request code 1, and on grant it runs this method again through the annotation, which
        // then takes the first branch.
        if (EasyPermissions.hasPermissions(this, *permissions)) {
            TDevice.call(mDetail?.hospital_phone, this)
        } else {
            //如果权限没有授权弹出对话框提示用户允许权限
            EasyPermissions.requestPermissions(
                this,
                "打电话给商户需要获取拨打电话的权限，请允许权限",
                1,
                *permissions
            )
        }
    }

    /**
     * 权限申请成功，不用处理
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    /**
     * 权限拒绝
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // A denial only shows the same rationale text as a toast; no call is made and nothing
        // retries.
        SimpleToast.show("打电话给商户需要获取拨打电话的权限，请允许权限")
    }

    override fun onReport() {
    }

    override fun onRefresh() {
    }
}
