/*
 * Shows a refreshable, pageable list of cases for the id and type passed in the launch intent, and
 * opens a case's detail screen when its row is tapped. The intent extras are read in initBundle,
 * and the list, header and refresh listeners are set up in initWidget. initData then asks the view
 * model for the first page. The view model's refreshData and loadMoreData results come back
 * through the observers registered in startObserve, which update the adapter, the count header and
 * the refresh layout's state.
 */
package com.milavel.medicine.ui.medicalbeauty.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.medicalbeauty.adapter.CaseStudyListAdapter
import com.milavel.medicine.ui.medicalbeauty.viewmodel.CaseStudyViewModel
import com.milavel.medicine.view.NoDataView

/**
 * @Describe: 病例列表
 */
class CaseStudyListActivity : BaseVMActivity<CaseStudyViewModel>() {

    companion object {


        /**
         * @param mId 主键
         * @param type 类型
         */
        fun show(context: Context, mId: String, type: String) {
            val intent = Intent(context, CaseStudyListActivity::class.java)
            // The "param" and "type" keys must match the keys that initBundle reads.
            intent.putExtra("param", mId)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    //主键
    var mId: String = ""

    /**
     * 类型
     */
    var type = "1"

    lateinit var mAdapter: CaseStudyListAdapter

    var countTv: TextView? = null

    /**
     * The adapter is created here so that it already exists when initWidget attaches its empty
     * view, header and click listener.
     */
    init {
        mAdapter = CaseStudyListAdapter(ArrayList())
    }

    override fun initBundle(bundle: Bundle?): Boolean {
        mId = bundle?.getString("param") ?: ""
        type = bundle?.getString("type") ?: "1"
        // A missing or empty id returns false without calling super; a missing type falls back to
        // "1".
        if (mId.isNullOrEmpty()) return false
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()

        val topBarLayout = findViewById<QMUITopBarLayout>(R.id.topbar)
        topBarLayout.setBackgroundDividerEnabled(true)
        topBarLayout.setTitle("案例列表")
        topBarLayout.addLeftBackImageButton().setOnClickListener {
            finish()
        }


        findViewById<SmartRefreshLayout>(R.id.refreshLayout).apply {
            //刷新
            setOnRefreshListener {
                getData(false)
            }
            //加载
            setOnLoadMoreListener {
                getData(true)
            }
        }

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@CaseStudyListActivity)
            // The empty view shows "暂无案例~" whenever the adapter holds no data.
            mAdapter.setEmptyView(NoDataView(this@CaseStudyListActivity).setText("暂无案例~"))
            mAdapter.setOnItemClickListener { adapter, sview, position ->
                val caseId = mAdapter.data[position].case_id
                val intent = Intent(this@CaseStudyListActivity, CaseStudyDetailActivity::class.java)
                intent.putExtra("param", caseId)
                this@CaseStudyListActivity.startActivity(intent)
            }

            //设置头部
            val countView = LayoutInflater.from(this@CaseStudyListActivity).inflate(
                R.layout.layout_mb_top_count_tv,
                null
            )
            (countView.findViewById<TextView>(R.id.labelTv)).text = "精选案例"
            // This TextView is kept so that both observers can rewrite the header count after each
            // response.
            countTv = (countView.findViewById<TextView>(R.id.countTv))

            mAdapter.addHeaderView(countView)

            adapter = mAdapter
        }
    }

    override fun initData() {
        super.initData()
        getData(false)
    }


    /**
     * isMore is false for the first load and pull-to-refresh, and true for load-more; every call
     * sends the same type and mId.
     */
    private fun getData(isMore: Boolean) {
        mViewModel.getBeautyCaseList(isMore, type, mId)
    }


    override fun startObserve() {
        super.startObserve()
        mViewModel.run {
            //刷新
            refreshData.observe(this@CaseStudyListActivity) {
                // A refresh replaces the whole list, and the header shows the count in brackets,
                // so a count of 12 is shown as "(12)".
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                mAdapter.setList(it.list)
                countTv?.text = String.format("(%s)", it.count)
            }

            //加载
            loadMoreData.observe(this@CaseStudyListActivity) {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                // A load-more appends its page to the current rows instead of replacing them.
                mAdapter.addData(it.list)
                countTv?.text = String.format("(%s)", it.count)
                // An empty page disables further load-more on the refresh layout.
                if (it.list.isEmpty()) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(true)
                }
            }
        }
    }

    override fun providerVMClass(): Class<CaseStudyViewModel> = CaseStudyViewModel::class.java

    override fun getContentView(): Int = R.layout.activity_refresh_recyclerview_layout
}
