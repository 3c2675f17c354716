/*
 * Builds the home tab: a rounded banner, a one-row strip of shortcut items, two column grids, an
 * optional ad strip and a tabbed pager of label pages, all backed by HomeViewModel. getData starts
 * the network requests, and the LiveData observers registered in startObserve fill the views when
 * the results arrive. Every click handler maps a displayed label or a server type code to one
 * activity launch or event. The QR button runs a chain: camera permission, then CaptureActivity,
 * then onActivityResult parses the scan and asks the view model for organ details, and the
 * organDetailData observer shows them in a dialog.
 */
package com.milavel.medicine.main.tabs

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.ViewPager
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.milavel.base.bean.currentDialogStyle
import com.milavel.base.bean.ErrorBean
import com.milavel.base.permission.PermissionsManager
import com.milavel.base.permission.PermissionsResultAction
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.SharedPreferencesHelper
import com.milavel.base.utils.StringUtils
import com.milavel.base.utils.TDevice
import com.milavel.base.view.FragmentPagerAdapter
import com.milavel.base.view.TextureVideoViewOutlineProvider
import com.milavel.medicine.R
import com.milavel.medicine.WebActivity
import com.milavel.medicine.config.BaseVMFragment
import com.milavel.medicine.main.adapter.HomeColumnAdapter
import com.milavel.medicine.main.adapter.HomeTypeAdapter
import com.milavel.medicine.main.bean.ApplyEvent
import com.milavel.medicine.main.bean.HomeType
import com.milavel.medicine.main.inter.OnTabReselectListener
import com.milavel.medicine.main.viewmodel.HomeViewModel
import com.milavel.medicine.ui.ai.DeepSeekAnswerActivity
import com.milavel.medicine.ui.chufang.activity.ChuFangActivity
import com.milavel.medicine.ui.chufang.activity.ChuFangDetailActivity
import com.milavel.medicine.ui.doctor.activity.DoctorDetailActivity
import com.milavel.medicine.ui.doctor.activity.DoctorLunJianActivity
import com.milavel.medicine.ui.doctor.bean.HospitalEvent
import com.milavel.medicine.ui.greenpass.activity.GPHomeActivity
import com.milavel.medicine.ui.healthy.activity.CheckAllocationActivity
import com.milavel.medicine.ui.healthy.activity.HealthInstitutionDiseaseActivity
import com.milavel.medicine.ui.healthy.activity.HealthyExamActivity
import com.milavel.medicine.ui.healthy.activity.HealthyManageActivity
import com.milavel.medicine.ui.healthy.activity.HealthyManagerDetailActivity
import com.milavel.medicine.ui.institution.activity.InstitutionActivity
import com.milavel.medicine.ui.institution.activity.NewsGoodActivity
import com.milavel.medicine.ui.medicalbeauty.activity.InstitutionListActivity
import com.milavel.medicine.ui.offline.activity.OfflineActivity
import com.milavel.medicine.ui.qa.activity.QADetailActivity
import com.milavel.medicine.ui.qa.activity.QAMainActivity
import com.milavel.medicine.ui.qa.bean.QALabel
import com.milavel.medicine.ui.search.activity.SearchActivity
import com.milavel.medicine.ui.shop.activity.DrugDetailActivity
import com.milavel.medicine.ui.subject.activity.SubjectActivity
import com.milavel.medicine.ui.subject.fragment.SubjectHomeListFragment
import com.milavel.medicine.ui.user.activity.CaptureActivity
import com.milavel.medicine.ui.video.activity.VideoMainActivity
import kotlinx.android.synthetic.main.fragment_tab_home.*
import org.greenrobot.eventbus.EventBus

/**
 * Serves as the click listener for the header views, and as the tab-reselect target that resets
 * the pager and fetches everything again.
 */
class HomeTabFragment : BaseVMFragment<HomeViewModel>(), View.OnClickListener, OnTabReselectListener {


    /**
     * The order of this list sets both the shortcut strip's display order and the index the
     * strip's click handler reads back, because the adapter is given this same list.
     */
    private val types by lazy {
        listOf(
            HomeType("健康服务", R.mipmap.ic_home_item_jkfw),
            HomeType("健康设备", R.mipmap.ic_home_item_jksb),
            HomeType("招商加盟", R.mipmap.ic_home_item_zsjm),
            HomeType("AI医生", R.mipmap.ic_home_item_ai),
            HomeType("疑难杂症", R.mipmap.ic_home_item_yinanzazheng),
            HomeType("老年健康", R.mipmap.ic_home_item_laonianjiankang),
            HomeType("健康报刊", R.mipmap.ic_home_jkbk),
            HomeType("健康疗愈", R.mipmap.ic_home_jkly),
            HomeType("专家咨询", R.mipmap.ic_home_item_00),
            HomeType("诊疗中心", R.mipmap.ic_home_item_04),
            HomeType("特色中医", R.mipmap.ic_home_item_tcm),
            HomeType("宣教室", R.mipmap.ic_home_item_02)
        )
    }

    /**
     * Items for recycler_column; its click handler indexes this list by the clicked position.
     */
    private val listColumn by lazy {
        listOf(
            HomeType("医生论健", R.mipmap.ic_home_yslj),
            HomeType("新奇特品", R.mipmap.ic_home_xqtp),
            HomeType("特色机构", R.mipmap.ic_home_tsjg),
        )
    }
    /**
     * Mutable because handleUI appends tijian to it after creation.
     */
    private val listColumn1 by lazy {
        arrayListOf(
            HomeType("健康管理", R.mipmap.ic_home_jkgl),
            HomeType("健康处方", R.mipmap.ic_home_jkcf),
        )
    }
    /**
     * One shared instance, so the contains check in handleUI finds it again on later calls even by
     * reference equality.
     */
    val tijian by lazy {
        HomeType("健康体检", R.mipmap.ic_home_jktj)
    }

    /**
     * Target of the ad click. It is written only when the ad response has status "200".
     */
    private var page_url = ""
    override fun getLayoutId(): Int {
        return R.layout.fragment_tab_home
    }

    override fun providerVMClass(): Class<HomeViewModel> {
        return HomeViewModel::class.java
    }

    /**
     * Wires the header clicks and shows the collapsing layout before any data has loaded.
     */
    override fun initWidget(root: View) {
        super.initWidget(root)
        tv_title_search.setOnClickListener(this)
        ivQrcode.setOnClickListener(this)
        ivAd.setOnClickListener(this)
        ivAdClose.setOnClickListener(this)
        iv_logo.setOnClickListener(this)
        collapsing_layout.setVisibility(View.VISIBLE)
        // View outlines and clipping to an outline exist only from API 21, so older devices keep
        // square banner corners.
        if (Build.VERSION.SDK_INT >= 21) {
            banner_view.setOutlineProvider(
                TextureVideoViewOutlineProvider(
                    TDevice.dipToPx(
                        context?.resources,
                        8f
                    )
                )
            )
            banner_view.setClipToOutline(true)
        }

    }

    /**
     * Fetches first and then builds the static lists; the static lists do not depend on the
     * fetched data.
     */
    override fun initData() {
        super.initData()
        getData()
        handleUI()

    }

    /**
     * Opens a progress dialog that only the labelData and healthAuth/organDetail observers
     * dismiss, not the banner or ad observers. onTabReselect calls this again for a refresh.
     */
    private fun getData() {
        showProgressDialog()
        mViewModel?.getBanners()
        mViewModel?.getLabels()
        getMViewModel()?.getAd()
    }

    /**
     * Every observer uses the fragment as lifecycle owner, so callbacks stop after the fragment is
     * destroyed.
     */
    override fun startObserve() {
        super.startObserve()
        // The label list decides the pager's tabs, and a new adapter is built on every emission,
        // including refreshes.
        mViewModel?.labelData?.observe(this, Observer { data ->
            dismissProgressDialog()
            injectDataToViewPager(data)

        })
        // Each banner click dispatches on the server-provided type string. Unknown types do
        // nothing, and ext carries the id or URL that the chosen screen receives as "param".
        mViewModel?.bannerData?.observe(this, Observer { datas ->
            banner_view.initData(datas) { data ->
                when (data.type) {
                    "1" -> {//网页
                        // Falls back to a fixed title when the banner has none, so the web page
                        // never opens untitled.
                        val title = if (!TextUtils.isEmpty(data.title)) {
                            data.title
                        } else {
                            "详情"
                        }
                        context?.run {
                            val params = WebActivity.Params(title, data.ext)
                            val intent = Intent(this, WebActivity::class.java)
                            intent.putExtra("param", params)
                            startActivity(intent)
                        }
                    }

                    "2" -> {//商品详情
                        context?.run {
                            val intent = Intent(this, DrugDetailActivity::class.java)
                            intent.putExtra("param", data.ext)
                            startActivity(intent)
                        }
                    }

                    "3" -> {//医生详情
                        context?.run {
                            val intent = Intent(this, DoctorDetailActivity::class.java)
                            intent.putExtra("param", data.ext)
                            startActivity(intent)
                        }
                    }

                    "4" -> {//问答详情
                        context?.run {
                            val intent = Intent(this, QADetailActivity::class.java)
                            intent.putExtra("param", data.ext)
                            startActivity(intent)
                        }
                    }

                    "5" -> {//专题
                        context?.run {
                            val qaLabel = QALabel(data.ext, "专题")
                            val intent = Intent(this, SubjectActivity::class.java)
                            intent.putExtra("param", qaLabel)
                            startActivity(intent)
                        }
                    }

                    "6"->{//活动详情
                        val title = if (!TextUtils.isEmpty(data.title)) {
                            data.title
                        } else {
                            "活动详情"
                        }
                        // The string template turns ext into a String for WebActivity.Params.
                        val url = "${data.ext}"
                        context?.run {
                            val params = WebActivity.Params(title, url, true)
                            val intent = Intent(this, WebActivity::class.java)
                            intent.putExtra("param", params)
                            startActivity(intent)
                        }
                    }

                    "7" -> {
                        // The hospital value is posted as sticky first. EventBus keeps it for
                        // later subscribers, so it is already stored when ApplyEvent is handled.
                        EventBus.getDefault().postSticky(HospitalEvent(data.ext))
                        EventBus.getDefault().post(ApplyEvent())
                    }
                }
            }
        })
        // A did of "0" opens the general management screen. Any other value is passed on as the id
        // for the detail screen.
        mViewModel?.healthAuth?.observe(this, Observer { data ->
            dismissProgressDialog()
            data.run {
                if (did == "0") {
                    context?.startActivity(Intent(context, HealthyManageActivity::class.java))
                } else {
                    context?.run {
                        val intent = Intent(this, HealthyManagerDetailActivity::class.java)
                        intent.putExtra("param", did)
                        startActivity(intent)
                    }
                }
            }
        })
        // Result of the organDetail call made from a scanned QR code. It shows the institution's
        // abbreviation and address in a dialog that only closes itself.
        mViewModel?.organDetailData?.observe(this, Observer {
            dismissProgressDialog()
            it.run {
                val message = "机构名称：$abbreviation\n机构地址：$hospital_address"
                QMUIDialog.MessageDialogBuilder(getMContext())
                    .setMessage(message)
                    .setTitle("机构信息")
                    .addAction("知道了") { dialog, _ ->
                        dialog.dismiss()
                    }
                    .create(currentDialogStyle).show()
            }

        })
        // Hides the whole ad strip for any status other than "200", so the ad image or link from
        // an earlier response is never left visible.
        mViewModel?.adData?.observe(this, Observer {
            if (it.status == "200") {
                llAd.setVisibility(View.VISIBLE)
                GlideUtitls.loadPhoto(requireContext(), ivAd, it.img_url, false)
                page_url = it.page_url
            }else{
                llAd.visibility = View.GONE
            }
        })
    }

    /**
     * Only errors of type 3 with one of these two codes trigger navigation, each to a fixed
     * screen. Every other error is left to the base class.
     */
    override fun onError(data: ErrorBean) {
        super.onError(data)
        if (data.type == 3) {
            when (data.code) {
                10114 -> {
                    context?.run { startActivity(Intent(this, HealthInstitutionDiseaseActivity::class.java)) }
                }

                10145 -> {
                    context?.run { startActivity(Intent(this, CheckAllocationActivity::class.java)) }
                }
            }
        }
    }

    /**
     * Builds the shortcut strip and both column grids from the local lists. No fetched data is
     * needed, so this can run before any response arrives.
     */
    private fun handleUI() {
        // One span with HORIZONTAL orientation gives a single row that scrolls sideways.
        val verticalManager = StaggeredGridLayoutManager(
            1,
            StaggeredGridLayoutManager.HORIZONTAL
        )
        recycler_type.setLayoutManager(verticalManager)
        val typeAdapter = HomeTypeAdapter(requireContext())
        // pos indexes types directly, which is valid only while the adapter holds that exact list
        // in that order.
        typeAdapter.setOnItemClickListener { pos, _ ->
            val item = types[pos]
            when (item.name) {
                "疑难杂症", "老年健康", "健康报刊", "健康疗愈" -> {
                    context?.run {
                        // The four labels map to distinct param codes for ChuFangDetailActivity,
                        // so all four share one detail screen.
                        val marker = when (item.name) {
                            "疑难杂症" -> {
                                "28"
                            }

                            "老年健康" -> {
                                "29"
                            }

                            "健康报刊" -> {
                                "36"
                            }

                            "健康疗愈" -> {
                                "35"
                            }

                            else -> {
                                "0"
                            }
                        }
                        val intent = Intent(this, ChuFangDetailActivity::class.java)
                        intent.putExtra("param", marker)
                        startActivity(intent)
                    }
                }

                "健康问答" -> {
                    context?.startActivity(Intent(context, QAMainActivity::class.java))
                }

                "专家咨询" -> {
                    context?.startActivity(Intent(context, GPHomeActivity::class.java))
                }

                "宣教室" -> {
                    context?.startActivity(Intent(context, VideoMainActivity::class.java))
                }

                "健康设备", "健康服务" -> {
                    context?.run {
                        // The two device/service labels open the same exam screen and differ only
                        // by the param marker.
                        val marker = if (item.name == "健康服务") {
                            "home92"
                        } else {
                            "home94"
                        }
                        val intent = Intent(this, HealthyExamActivity::class.java)
                        intent.putExtra("param", marker)
                        startActivity(intent)
                    }
                }

                "诊疗中心", "特色中医" -> {
                    // The clicked label itself is sent as the param, so OfflineActivity is told
                    // which of the two entries was chosen.
                    context?.run {
                        val intent = Intent(this, OfflineActivity::class.java)
                        intent.putExtra("param", item.name)
                        startActivity(intent)
                    }
                }

                "招商加盟" -> {
                    context?.run {
                        val params = WebActivity.Params(
                            "招商加盟",
                            "https://www.health-portal.example/user/index/agreement?type=7"
                        )
                        val intent = Intent(this, WebActivity::class.java)
                        intent.putExtra("param", params)
                        startActivity(intent)
                    }
                }

                "AI医生" -> {
                    context?.run {
                        startActivity(Intent(this, DeepSeekAnswerActivity::class.java))
                    }
                }

                "美幻城"->{
                    context?.run { startActivity(Intent(this, InstitutionListActivity::class.java)) }
                }
            }
        }
        // Items are supplied before the adapter is attached.
        typeAdapter.resetItem(types)
        recycler_type.setAdapter(typeAdapter)
        // Moves a small indicator bar in step with the strip's horizontal scroll.
        recycler_type.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val range = recyclerView.computeHorizontalScrollRange()
                val view = recyclerView.computeHorizontalScrollExtent()
                val offset = recyclerView.computeHorizontalScrollOffset()
                // The fraction scrolled: offset over the scrollable length. For example, range
                // 1000, extent 400 and offset 300 give 300 / 600 = 0.5.
                val scale = offset.toFloat() / (range - view)
                // The free travel of the indicator inside its track. With a track 100 px wide and
                // an indicator 40 px wide this is 60, so the example gives translationX 30.
                val distance = requireView().findViewById<RelativeLayout>(R.id.mIndicatorLayout).width -
                        requireView().findViewById<View>(R.id.mIndicatorView).width
                requireView().findViewById<View>(R.id.mIndicatorView).translationX=distance * scale
            }
        })
        val columnAdapter = HomeColumnAdapter(requireContext())
        recycler_column.setAdapter(columnAdapter)
        // Click dispatch reads the name from listColumn by position, matching the list given to
        // resetItem below.
        columnAdapter.setOnItemClickListener { position, _ ->
            when (listColumn[position].name) {
                "医生论健" -> {
                    context?.run {
                        startActivity(Intent(this, DoctorLunJianActivity::class.java))
                    }
                }

                "新奇特品" -> {
                    context?.run {
                        startActivity(Intent(this, NewsGoodActivity::class.java))
                    }
                }

                "特色机构" -> {
                    context?.run {
                        startActivity(Intent(this, InstitutionActivity::class.java))
                    }
                }
            }

        }
        columnAdapter.resetItem(listColumn)
        val columnAdapter1 = HomeColumnAdapter(requireContext())
        TDevice.getScreenWidth(getMContext())
        // handleUI can run again on the same fragment instance while the lazy list survives, so
        // this check keeps tijian from being appended twice.
        if(!listColumn1.contains(tijian)){
            listColumn1.add(tijian)
        }
        // Three columns, so the three items of listColumn1 fill exactly one row.
        val gridLayoutManager = GridLayoutManager(requireContext(), 3)
        recycler_column1.setLayoutManager(gridLayoutManager)
        recycler_column1.setAdapter(columnAdapter1)
        // Reads listColumn1 after tijian has been added, so position 2 resolves to the exam entry.
        columnAdapter1.setOnItemClickListener { position, _ ->
            when (listColumn1[position].name) {
                "健康管理" -> {
                    context?.run {
                        startActivity(Intent(this, HealthInstitutionDiseaseActivity::class.java))
                    }
                }

                "健康处方" -> {
                    context?.run {
                        startActivity(Intent(this, ChuFangActivity::class.java))
                    }
                }
                "健康体检"->{
                    context?.run {
                        val intent = Intent(this, HealthyExamActivity::class.java)
                        intent.putExtra("param", "home9")
                        startActivity(intent)
                    }
                }
            }

        }
        columnAdapter1.resetItem(listColumn1)
    }

    /**
     * The fragment last made primary by the pager. Null means the next setPrimaryItem call
     * triggers commitUpdate.
     */
    private var mCurFragment: Fragment? = null
    private var mAdapter: FragmentPagerAdapter? = null
    /**
     * Replaces the pager's adapter with one built over the given labels. Each page is a
     * SubjectHomeListFragment for that label's id, and the page title is the label's name.
     */
    private fun injectDataToViewPager(list: List<QALabel>) {
        mAdapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                // A new fragment is created per request, and its argument comes from the label at
                // that position.
                return SubjectHomeListFragment.newInstance(list[position].id)
            }

            override fun getCount(): Int {
                return list.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return list[position].name
            }

            // The first primary item after a new adapter, or after onTabReselect clears
            // mCurFragment, calls commitUpdate once. Later page changes only record the fragment.
            override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
                super.setPrimaryItem(container, position, obj)
                if (mCurFragment == null) {
                    commitUpdate()
                }
                mCurFragment = obj as Fragment?
            }

            // POSITION_NONE makes ViewPager treat every existing page as removed whenever the data
            // set changes, so pages are rebuilt rather than kept.
            override fun getItemPosition(obj: Any): Int {
                return POSITION_NONE
            }

        }
        viewPager.setAdapter(mAdapter)
        // A listener is added on each call, so later label refreshes stack further listeners on
        // the same ViewPager.
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // 滑动停止后提交页面更新
                    mAdapter?.commitUpdate()
                }
            }
        })
        // TabLayout takes its tabs from the adapter's getPageTitle values.
        tab_nav.setupWithViewPager(viewPager)
        tab_nav.setSmoothScrollingEnabled(true)
    }

    /**
     * Dispatches on the clicked view's id, and ids not listed are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_title_search -> context?.startActivity(
                Intent(
                    context,
                    SearchActivity::class.java
                )
            )

            R.id.ivQrcode -> {
                // Without camera permission, an explanation dialog is shown first, and the
                // permission request starts only after the user dismisses it.
                if (!PermissionsManager.getInstance().hasAllPermissions(requireContext(), arrayOf(Manifest.permission.CAMERA))) {
                    QMUIDialog.MessageDialogBuilder(requireContext())
                        .setTitle("相机权限使用说明：")
                        .setMessage("用于摄像头扫描")
                        .addAction("知道了") { dialog, _ ->
                            dialog.dismiss()
                            // Runs after dismiss, so the system permission prompt follows the
                            // explanation dialog.
                            intoQrCode()
                        }
                        .create(currentDialogStyle).show()
                } else {
                    // Request code 6666 is the value onActivityResult checks to recognise a scan
                    // result.
                    startActivityForResult(Intent(requireContext(), CaptureActivity::class.java), 6666)
                }
            }

            // page_url is passed through StringUtils.getPhoto before it reaches WebActivity.
            R.id.ivAd->{
                val params = WebActivity.Params("详情", StringUtils.getPhoto(page_url))
                val intent = Intent(requireContext(), WebActivity::class.java)
                intent.putExtra("param", params)
                requireContext().startActivity(intent)
            }
            
            // Hides the ad only for this view's lifetime; a new "200" ad response shows it again.
            R.id.ivAdClose->{
                llAd.visibility = View.GONE
            }
        }
    }

    /**
     * Clearing mCurFragment before the refetch lets the rebuilt pager commit its first primary
     * page.
     */
    override fun onTabReselect() {
        mCurFragment = null
        getData()
    }

    /**
     * Casts context to Activity because the permission helper needs one. Only a grant continues to
     * the scanner.
     */
    private fun intoQrCode() {
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(context as Activity, arrayOf(Manifest.permission.CAMERA), object : PermissionsResultAction() {
            override fun onGranted() {
                val intent = Intent(requireContext(), CaptureActivity::class.java)
                startActivityForResult(intent, 6666)
            }

            // Denial does nothing, and the user stays on the home tab.
            override fun onDenied(permission: String) {
            }
        })
    }

    /**
     * Handles only results with code 6666 and RESULT_OK. Scans without the "info" extra, without
     * the prefix or with a malformed body are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 6666 && resultCode == Activity.RESULT_OK) {
            data?.run {
                val info = this.getStringExtra("info")
                info?.let {
                    // substring(7) drops exactly the seven characters of this prefix.
                    if (it.startsWith("xkdyyw:")) {
                        val temp=it.substring(7)
                        if (!TextUtils.isEmpty(temp)) {
                            // The body must hold exactly two parts. For example, "xkdyyw:12-34"
                            // gives ["12", "34"], while "12-34-5" gives three parts and is
                            // ignored.
                            val result=temp.split("-")
                            if (result.size==2){
                                showProgressDialog()
                                // Only the first part is looked up, and the result arrives through
                                // the organDetailData observer.
                                mViewModel.organDetail(result[0])
                                // Both parts are stored under fixed keys so that other screens can
                                // read them later.
                                SharedPreferencesHelper.set(requireContext(), "shareId", result[0])
                                SharedPreferencesHelper.set(requireContext(), "shareUId", result[1])
                            }
                        }
                    }
                }

            }
        }
    }

}
