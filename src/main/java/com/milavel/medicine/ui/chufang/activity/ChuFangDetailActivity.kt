/*
 * Shows the detail of one entry chosen by the "param" id. initData asks ChuFangDetailViewModel for
 * the detail, and the detailData observer fills the title, a header row and the list. Tapping a
 * row stores its position in currentIndex, then either opens another screen or asks the view model
 * for a product list. The detailLbData observer reads that stored position to choose where to go,
 * so it must still match the adapter data when the reply arrives.
 */
package com.milavel.medicine.ui.chufang.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.milavel.base.share.ShareDialog
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.chufang.adapter.ChuFangDetailAdapter
import com.milavel.medicine.ui.chufang.bean.ChuFang
import com.milavel.medicine.ui.chufang.bean.ChuFangDetail
import com.milavel.medicine.ui.chufang.viewmodel.ChuFangDetailViewModel
import com.milavel.medicine.ui.healthy.activity.HealthyExamActivity
import com.milavel.medicine.ui.offline.activity.OfflineActivity
import com.milavel.medicine.ui.shop.activity.DrugDetailActivity
import com.milavel.medicine.view.NoDataView
import com.milavel.base.R as BaseR

class ChuFangDetailActivity : BaseVMActivity<ChuFangDetailViewModel>() {

    /**
     * Non-empty once initBundle accepts it; it is sent to detail() and compared with "35" and "36"
     * to change the list contents and the tap handling.
     */
    var mId: String = ""
    var mAdapter = ChuFangDetailAdapter(arrayListOf())

    override fun initBundle(bundle: Bundle?): Boolean {
        mId = bundle?.getString("param") ?: ""
        if (TextUtils.isEmpty(mId)) {
            SimpleToast.show("缺少参数")
            return false
        }
        return super.initBundle(bundle)
    }

    var tvTitle: TextView? = null
    var ivPhoto: RoundedImageView? = null
    override fun initWidget() {
        super.initWidget()
        val topBar = findViewById<QMUITopBarLayout>(R.id.topbar)
        topBar.setBackgroundDividerEnabled(true)
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        // Pull-to-refresh reloads the whole detail through getData, and load-more is switched off.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                .setOnRefreshListener { getData(false) }
                .setEnableLoadMore(false)
                .setOnLoadMoreListener { getData(true) }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this@ChuFangDetailActivity)
        mAdapter.setEmptyView(NoDataView(this@ChuFangDetailActivity).setText("暂无数据~"))
        mAdapter.setOnItemClickListener() { adapter, view, position ->
            currentIndex = position
            // The position is kept so the detailLbData observer can read the same row later; rows
            // whose id is null do nothing when tapped.
            val id = mAdapter.data[currentIndex].id ?: return@setOnItemClickListener
            //如果是36
            if (mId == "36")
            {
                val intent2 = Intent(this@ChuFangDetailActivity,BaoKanActivity::class.java)
                intent2.putExtra("param", id)
                startActivity(intent2)
            }
            else {

                // "-5" matches the extra offline row that the detailData observer appends when mId
                // is "35", so a tap on that row opens OfflineActivity instead of reaching the view
                // model.
                if (id == "-5")
                {
                    //跳转线下
                    val intent = Intent(this,OfflineActivity::class.java)
                    intent.putExtra("param","线下体验店")

                    startActivity(intent)
                }
                else {
                    //请求列表
                    mViewModel.detailLb(id)
                }
            }
        }
        // The header is inflated with no parent and added once; tvTitle and ivPhoto keep
        // references to it so each detail reply can update it.
        val header = LayoutInflater.from(this@ChuFangDetailActivity).inflate(R.layout.item_chufang_detail_top, null)
        tvTitle = header.findViewById(BaseR.id.tvTitle)
        ivPhoto = header.findViewById(R.id.ivPhoto)
        mAdapter.addHeaderView(header)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter

    }

    override fun initData() {
        super.initData()
        getData(false)
    }

    private var mDetail: ChuFang? = null
    override fun startObserve() {
        super.startObserve()
        mViewModel.detailData.observe(this) {
            // Kept for share(), which returns early while this is still null.
            mDetail = it
            findViewById<QMUITopBarLayout>(R.id.topbar).setTitle(it.name)
            tvTitle?.setText(it.address)
            ivPhoto?.let { imageView ->  GlideUtitls.loadPhoto_(this, imageView, it.pic, false) }
            // The rows are copied into a new list before the extra row is added, so the view
            // model's list is left unchanged and each reply rebuilds the rows from scratch. When
            // list is null, the adapter keeps its previous rows.
            it.list?.let { list ->
                val items = ArrayList<ChuFangDetail>()
                items.addAll(list)
                //如果是35加上线下体验店
                if (mId == "35")
                {
                    items.add(ChuFangDetail("-5", "线下体验店", "", "线下体验店", ""))
                }
                mAdapter.setList(items)
            }
            // Runs whether or not list is null, so the refresh spinner stops after every detail
            // reply.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        }

        mViewModel.detailLbData.observe(this)
        {
            // With one product, DrugDetailActivity opens with the tapped row's
            // goods_property_group_id; with three, HealthyExamActivity opens with the row's id.
            // Both read mAdapter.data[currentIndex].
            if (it == null || it.isEmpty())
            {
                SimpleToast.show("暂无产品")
            }
            else if (it.size==1)
            {
                val intent = Intent(this@ChuFangDetailActivity, DrugDetailActivity::class.java)
                intent.putExtra("param", mAdapter.data[currentIndex].goods_property_group_id)
                startActivity(intent)
            }
            else
            {
                val intent = Intent(this@ChuFangDetailActivity, HealthyExamActivity::class.java)
                intent.putExtra("param", mAdapter.data[currentIndex].id)
                startActivity(intent)
            }
        }
    }

    private fun getData(isMore: Boolean) {
        mViewModel.detail(mId)
    }

    /**
     * Stays -1 until the first tap, which sets it before the detailLbData reply that the tap
     * triggers.
     */
    private var currentIndex = -1

    override fun getContentView(): Int {
        return R.layout.activity_refresh_recyclerview_layout
    }

    override fun providerVMClass(): Class<ChuFangDetailViewModel> {
        return ChuFangDetailViewModel::class.java
    }

    /**
     * Each time the activity comes back to the foreground, an existing share dialog has its
     * progress hidden and is then dismissed.
     */
    override fun onResume() {
        super.onResume()
        mShareDialog?.let {
            it.hideProgressDialog()
            it.dismiss()
        }
    }

    private var mShareDialog: ShareDialog? = null
    private fun share() {
        val share = mDetail ?: return
        // The dialog is built only once, from the detail present at the first call, and an empty
        // name or address falls back to the same fixed label.
        if (mShareDialog == null) {
            var displayContent = share.name ?: ""
            displayContent = if (TextUtils.isEmpty(displayContent)) "示例平台" else displayContent

            var title = share.address ?: ""
            title = if (TextUtils.isEmpty(title)) "示例平台" else title

            // name goes to title and address goes to content, with details as the link and pic as
            // the image.
            mShareDialog = ShareDialog(this@ChuFangDetailActivity, "123", null, false)
                    .title(displayContent)
                    .content(title)
                    .imageUrl(share.pic)
                    .url(share.details)
                    .with()
        }

        mShareDialog?.let {
            it.show()
        }
    }

}
