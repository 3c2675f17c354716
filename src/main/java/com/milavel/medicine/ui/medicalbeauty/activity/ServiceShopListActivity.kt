/*
 * Shows a paged two-column grid of goods for the id passed in, with pull-to-refresh and load-more.
 * show() puts the id under "param" and a type string under "type"; initBundle reads them back and
 * refuses to continue when the id is empty. getData sends type "1" to the beauty shop list request
 * and every other type to the doctor shop list request. Each request has its own refresh and
 * load-more LiveData, but all four feed the same adapter: refresh results replace the list, and
 * load-more results are appended. Tapping an item opens ServiceShopDetailActivity.
 */
package com.milavel.medicine.ui.medicalbeauty.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.medicalbeauty.adapter.ServiceShopGridAdapter
import com.milavel.medicine.ui.medicalbeauty.viewmodel.ServiceShopViewModel
import com.milavel.medicine.view.NoDataView

class ServiceShopListActivity : BaseVMActivity<ServiceShopViewModel>() {

    override fun getContentView(): Int =
        R.layout.activity_refresh_recyclerview_layout

    override fun providerVMClass(): Class<ServiceShopViewModel> = ServiceShopViewModel::class.java

    /**
     * Stays empty unless "param" is present, and initBundle returns false while it is empty.
     */
    var mId:String = ""
    /**
     * Only the exact string "1" picks the beauty shop list; "2" or any other value picks the
     * doctor shop list.
     */
    var type = "1"
    /**
     * Created with an empty list when the activity is constructed, so it already exists when
     * initWidget attaches the empty view and click listener.
     */
    var mAdapter = ServiceShopGridAdapter(arrayListOf())

    companion object{
        fun show(context: Context,mId:String,type:String){
            val starter = Intent(context,ServiceShopListActivity::class.java)
            starter.putExtra("param",mId)
            starter.putExtra("type",type)
            context.startActivity(starter)
        }
    }

    override fun initBundle(bundle: Bundle?): Boolean {
        bundle?.let {
            // With a null bundle the let block is skipped, so mId stays "" and the check below
            // rejects it.
            mId = bundle.getString("param")?:""
            type = bundle.getString("type")?:"1"
        }
        if (mId.isEmpty()){
            return false
        }
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()
        val topbar = findViewById<QMUITopBarLayout>(R.id.topbar)
        topbar.setBackgroundDividerEnabled(true)
        topbar.setTitle("商品列表")
        topbar.addLeftBackImageButton().setOnClickListener {
            finish()
        }

        // A refresh calls getData with isMore false and a load-more calls it with true, so the
        // view model receives which kind of request it is.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            getData(false)
        }.setOnLoadMoreListener {
            getData(true)
        }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this,2)
        // The NoDataView is shown while the adapter holds no items, for example after a refresh
        // that returns an empty list.
        mAdapter.setEmptyView(NoDataView(this).setText("暂无商品~"))
        mAdapter.setOnItemClickListener { _, _, position ->
            val intent = Intent(this, ServiceShopDetailActivity::class.java)
            // Only the item's id is passed to the detail screen, under the key "itemId".
            intent.putExtra("itemId", mAdapter.getItem(position).id)
            startActivity(intent)
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
    }

    private fun getData(isMore:Boolean){
        // For example, show(context, "42", "2") makes every request here call
        // getBeautyDoctorShopList(isMore, "42").
        if (type == "1"){
            mViewModel.getBeautyShopList(isMore,mId)
        }else{
            mViewModel.getBeautyDoctorShopList(isMore,mId)
        }
    }

    override fun initData() {
        super.initData()
        // The first load goes through the refresh path, so its result replaces the empty list.
        getData(false)
    }

    override fun startObserve() {
        super.startObserve()
        with(mViewModel){
            // Each refresh path stops the refresh animation and replaces the whole list with the
            // new result.
            refreshData.observe(this@ServiceShopListActivity){
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                mAdapter.setList(it)
            }
            refreshDoctorData.observe(this@ServiceShopListActivity){
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                mAdapter.setList(it)
            }
            // Appends the new batch; an empty batch adds nothing and marks the layout as having no
            // more data, which stops further load-more calls.
            loadMoreData.observe(this@ServiceShopListActivity){
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                mAdapter.addData(it)
                if (it.isEmpty()){
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(true)
                }
            }
            // Same handling as loadMoreData, for the doctor shop list.
            loadMoreDoctorData.observe(this@ServiceShopListActivity){
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                mAdapter.addData(it)
                if (it.isEmpty()){
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(true)
                }
            }
        }
    }
}
