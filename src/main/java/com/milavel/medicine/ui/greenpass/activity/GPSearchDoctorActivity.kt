/*
 * Searches doctors by keyword and keeps a saved search history. The screen starts on the history
 * grid and switches to the results list once a search runs. refreshData reads the text field,
 * saves any non-empty keyword under "GPSearchHistory" and asks GPViewModel for the first page. The
 * view model's refreshData and loadMoreData streams then replace or extend the adapter's list. The
 * stored keyword is what lets pull-to-refresh and load-more repeat the same query.
 */
package com.milavel.medicine.ui.greenpass.activity

import android.content.Intent
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.milavel.base.bean.currentDialogStyle
import com.milavel.base.utils.SpUtils
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.doctor.activity.DoctorDetailActivity
import com.milavel.medicine.ui.greenpass.adapter.GPHomeDoctorListAdapter
import com.milavel.medicine.ui.greenpass.bean.GPDoctorListBean
import com.milavel.medicine.ui.greenpass.viewmodel.GPViewModel
import com.milavel.medicine.view.NoDataView
import kotlinx.android.synthetic.main.activity_gp_search_doctor_layout.*

class GPSearchDoctorActivity : BaseVMActivity<GPViewModel>(), View.OnClickListener {

    // Keyword of the last search. Refresh and load-more reuse it, so paging stays on the same
    // query even if the field is edited before the next search.
    private var searchGPKeywords = ""
    var doctorAdapter: GPHomeDoctorListAdapter? = null

    override fun initWidget() {
        super.initWidget()
        backIv.setOnClickListener(this)
        searchTv.setOnClickListener(this)
        deleteHistory.setOnClickListener(this)
        searchHistoryLayout.visibility = View.VISIBLE
        refreshLayout.visibility = View.GONE

        // Pull-to-refresh reloads from the first page; load-more asks for the next page, both with
        // searchGPKeywords.
        refreshLayout.setOnRefreshListener { getDoctorList(false) }
            .setOnLoadMoreListener { getDoctorList(true) }

        recyclerView.layoutManager = LinearLayoutManager(this)
        doctorAdapter = GPHomeDoctorListAdapter(ArrayList())
        doctorAdapter?.setEmptyView(NoDataView(this))
        // Position indexes the adapter's current data, which the refresh and load-more observers
        // keep in sync with what is shown.
        doctorAdapter?.setOnItemClickListener { _, _, position ->
            val bean: GPDoctorListBean = doctorAdapter!!.data[position]
            val intent = Intent(this, DoctorDetailActivity::class.java)
            intent.putExtra("param", bean.id)
            intent.putExtra(
                "isOffLine",
                false
            )
            startActivity(intent)
        }
        recyclerView.adapter = doctorAdapter

        searchEdt.setOnEditorActionListener { _, actionId, event ->
            // The keyboard's search action or the Enter key starts a search
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && (event.keyCode == KeyEvent.KEYCODE_ENTER))) {
                refreshData()
                return@setOnEditorActionListener true
            }
            false
        }
    }

    override fun initData() {
        super.initData()
        setSearchHistoryRv()
    }

    override fun startObserve() {
        super.startObserve()
        // A refresh result replaces the whole list, stops the refresh indicator and scrolls back
        // to the top.
        mViewModel.refreshData.observe(this) {
            refreshLayout.finishRefresh()
            doctorAdapter?.setList(it)
            recyclerView.smoothScrollToPosition(0)
        }

        // A load-more result is appended. An empty page marks the list as having no more data, so
        // further load-more pulls stop.
        mViewModel.loadMoreData.observe(this) {
            refreshLayout.finishLoadMore()
            doctorAdapter?.addData(it)
            if (it.isEmpty()) {
                refreshLayout.setNoMoreData(true)
            }
        }
    }

    private fun getDoctorList(isMore: Boolean) {
        // Only the keyword argument is filled; the five other arguments are passed as empty
        // strings.
        mViewModel.getGpDoctorList(isMore, "", "", "", "", "", searchGPKeywords)
    }

    override fun getContentView(): Int {
        return R.layout.activity_gp_search_doctor_layout
    }

    override fun onClick(v: View?) {
        if (v == backIv) {
            finish()
        } else if (v == searchTv) {
            refreshData()
        } else if (v == deleteHistory) {
            // Clearing the history needs confirmation. Only the second, negative-styled action
            // calls clear; the first just closes the dialog.
            QMUIDialog.MessageDialogBuilder(this)
                .setMessage("您确认要清空历史搜索吗？")
                .setTitle("提示")
                .addAction("点错了") { dialog, _ -> dialog.dismiss() }
                .addAction(0, "删除", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, _ ->
                    clear()
                    dialog.dismiss()
                }
                .create(currentDialogStyle).show()
        }
    }

    private fun clear() {
        // Removes the whole history key, then runs refreshData, which hides the history panel and
        // searches with the current text.
        SpUtils.getInstance().remove("GPSearchHistory")
        refreshData()
    }

    fun insert(query: String) {
        // Empty queries are never written to the history.
        if (!TextUtils.isEmpty(query)) {
            SpUtils.getInstance().addHistory("GPSearchHistory", query)
        }
    }

    // Runs even when the field is empty. The keyword is then blank and is not saved, but the first
    // page is still requested.
    fun refreshData() {
        refreshLayout.visibility = View.VISIBLE
        searchHistoryLayout.visibility = View.GONE
        searchGPKeywords = searchEdt.text.toString()
        if (searchGPKeywords.isNotEmpty() && searchGPKeywords.length > 0) {
            insert(searchGPKeywords)
        }
        getDoctorList(false)
    }

    private fun setSearchHistoryRv() {
        // History is read once, from initData. Tapping an entry fills the field, puts the cursor
        // at its end and searches, which saves that keyword again through insert.
        val list: MutableList<String> = SpUtils.getInstance().getHistory("GPSearchHistory")
        searchHistoryRv.layoutManager = GridLayoutManager(this, 4)
        searchHistoryRv.adapter = SearchDoctorHistoryStrGridAdapter(list).also {
            it.setEmptyView(NoDataView(this).setText("您还没有搜索记录~"))

            it.setOnItemClickListener { _, _, position ->
                searchEdt.setText(it.data[position])
                searchEdt.setSelection(it.data[position].length)
                refreshData()
            }
        }
    }

    class SearchDoctorHistoryStrGridAdapter(data: MutableList<String>) :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_search_gp_history_layout, data) {

        override fun convert(holder: BaseViewHolder, item: String) {
            // Each history string is shown in itemTv of the item layout.
            holder.setText(R.id.itemTv, item)
        }
    }

    override fun providerVMClass(): Class<GPViewModel>? {
        // Gives the base activity the view model class it works with as mViewModel.
        return GPViewModel::class.java
    }
}
