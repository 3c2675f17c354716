/*
 * Lists the comments for one target, named by an id and a type from the intent, with a header row
 * that shows the total count. initBundle demands a non-empty id. After that, getData sends every
 * request with the current type and id, whether it comes from initData, pull-to-refresh or
 * load-more. Replies on refreshData replace the list and replies on loadMoreData append to it;
 * both update the header from the reply's count. Tapping a row opens MBCommentDetailActivity with
 * the whole comment object.
 */
package com.milavel.medicine.ui.medicalbeauty.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.medicalbeauty.adapter.BeautyCommentListAdapter
import com.milavel.medicine.ui.medicalbeauty.viewmodel.MBCommentViewModel
import com.milavel.medicine.view.NoDataView

class MBCommentListActivity : BaseVMActivity<MBCommentViewModel>() {
    /**
     * Set only by initBundle; an empty value makes initBundle return false.
     */
    var mId: String = ""
    /**
     * Falls back to "1" when the caller passes no type.
     */
    var type: String = "1"
    var mAdapter = BeautyCommentListAdapter(ArrayList())
    /**
     * Assigned once the header is inflated in initWidget; the observers write through a safe call,
     * so they skip it while it is null.
     */
    var countTv: TextView? = null

    override fun initBundle(bundle: Bundle?): Boolean {
        mId = bundle?.getString("param") ?: ""
        type = bundle?.getString("type") ?: "1"
        // Only the id is checked; the type is not validated, and any string is passed on to the
        // view model.
        if (mId.isEmpty()) {
            return false
        }
        return super.initBundle(bundle)
    }

    override fun getContentView() = R.layout.activity_refresh_recyclerview_layout

    override fun initWidget() {
        super.initWidget()
        val layout = findViewById<QMUITopBarLayout>(R.id.topbar).apply {
            setBackgroundDividerEnabled(true)
            setTitle("评价列表")
            addLeftBackImageButton().setOnClickListener {
                finish()
            }
        }

        findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                .setOnRefreshListener {
                    getData(false)
                }
                .setOnLoadMoreListener {
                    getData(true)
                }

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        mAdapter.setEmptyView(NoDataView(this).setText("暂无评价~"))

        // The whole comment object is passed, matching what MBCommentDetailActivity.initBundle
        // reads back from "param".
        mAdapter.setOnItemClickListener { _, _, position ->
            val intent = Intent(this, MBCommentDetailActivity::class.java)
            intent.putExtra("param", mAdapter.data[position])
            startActivity(intent)
        }

        // Inflated with no parent and attached as an adapter header so it scrolls with the rows;
        // countTv is kept so the observers can update the count later.
        val headerView = LayoutInflater.from(this).inflate(R.layout.layout_mb_top_count_tv, null)
        headerView.findViewById<TextView>(R.id.labelTv).text = "评价"
        countTv = headerView.findViewById(R.id.countTv)
        mAdapter.addHeaderView(headerView)

        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
    }

    override fun initData() {
        super.initData()
        getData(false)
    }

    override fun startObserve() {
        super.startObserve()

        mViewModel.run {
            refreshData.observe(this@MBCommentListActivity, Observer {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                mAdapter.setList(it.list)
                // The header shows the count in brackets, so a count of 12 displays "(12)"; %s
                // formats count whatever its type.
                countTv?.text =String.format("(%s)",it.count)
            })

            loadMoreData.observe(this@MBCommentListActivity, Observer {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                mAdapter.addData(it.list)
                countTv?.text =String.format("(%s)",it.count)
                // Paging stops only on an empty page, and the count shown is still taken from that
                // last reply.
                if (it.list.isEmpty()) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(true)
                }
            })
        }
    }

    /**
     * The single path for requests, so refresh and load-more always carry the same type and id.
     */
    private fun getData(isMore: Boolean) {
        mViewModel.getCommentList(isMore, type, mId)
    }

    override fun providerVMClass(): Class<MBCommentViewModel>? {
        return MBCommentViewModel::class.java
    }

    companion object {
        /**
         * Puts the id under "param" and the type under "type", the two keys initBundle reads.
         */
        fun show(context: Context, mId: String, type: String) {
            val intent = Intent(context, MBCommentListActivity::class.java)
            intent.putExtra("param", mId)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

}
