/*
 * Shows the search start page with two chip rows. flex_start is filled from the view model's data
 * after getHots, and flex_end is filled from the local history stored under the
 * "SearchRecordHistory" key. insert and clear change that stored history and then rebuild
 * flex_end. Tapping any chip runs that text as a search in the host activity.
 */
package com.milavel.medicine.ui.search.fragment

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.google.android.flexbox.FlexboxLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.bean.getCurrentDialogStyle
import com.milavel.base.utils.SpUtils
import com.milavel.base.utils.TDevice
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMFragment
import com.milavel.medicine.ui.search.activity.SearchActivity
import com.milavel.medicine.ui.search.viewmodel.SearchViewModel

class SearchRecordFragment : BaseVMFragment<SearchViewModel>(), View.OnClickListener {

    private val list: List<String> = arrayListOf()

    override fun onClick(v: View?) {
        when (v?.id) {
            // Confirming the dialog wipes the stored history and redraws the empty row.
            com.hyphenate.easeim.R.id.iv_delete -> {
                QMUIDialog.MessageDialogBuilder(context)
                    .setMessage("您确认要清空历史搜索吗？")
                    .setTitle("提示")
                    .addAction("点错了") { dialog, _ ->
                        dialog.dismiss()
                    }
                    .addAction(0, "删除", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, _ ->
                        clear()
                        dialog.dismiss()
                    }
                    .create(getCurrentDialogStyle()).show()

            }
        }
    }


    override fun getLayoutId(): Int = R.layout.fragment_search_record

    override fun providerVMClass(): Class<SearchViewModel> = SearchViewModel::class.java

    override fun startObserve() {
        super.startObserve()
        mViewModel?.let {
            it.data.observe(this, Observer { list ->
                val layout1 = requireView().findViewById<FlexboxLayout>(R.id.flex_start)
                freshLocal(list, layout1)
            })
        }

    }

    override fun initWidget(root: View) {
        super.initWidget(root)
        requireView().findViewById<ImageView>(R.id.iv_delete).setOnClickListener(this)
    }

    /**
     * Requests the view-model chips and draws the stored history immediately.
     */
    override fun initData() {
        super.initData()
        mViewModel?.getHots()
        refresh()
    }


    fun addItem(value: String, params: ViewGroup.LayoutParams, layout: FlexboxLayout) {
        val view = LayoutInflater.from(context).inflate(R.layout.item_list_search_record, null, false) as QMUIRoundButton
        view.text = value
        // Taps assume the host is SearchActivity. switch_ saves by default, so a tapped chip is
        // written to history again.
        view.setOnClickListener {
            val txts = (it as QMUIRoundButton).text
            (context as SearchActivity).switch_(1, txts.toString())
        }
        layout.addView(view, params)

    }

    /**
     * Rebuilds the row from scratch, so repeated calls never duplicate chips. One params object (0
     * left, 5dp top, 10dp right, 5dp bottom) is shared by all chips.
     */
    fun freshLocal(list: List<String>, layout: FlexboxLayout) {
        layout.removeAllViews()
        val layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(
            0,
            TDevice.dipToPx(resources, 5F),
            TDevice.dipToPx(resources, 10F),
            TDevice.dipToPx(resources, 5F)
        )

        for (query in list) {
            addItem(query, layoutParams, layout)
        }
    }

    private fun clear() {
        SpUtils.getInstance().remove("SearchRecordHistory")
        refresh()
    }

    /**
     * Empty queries are ignored, so switching back to this page with "" writes nothing.
     */
    fun insert(query: String) {
        if (TextUtils.isEmpty(query)) return
        SpUtils.getInstance().addHistory("SearchRecordHistory", query)
        refresh()
    }

    /**
     * Reads the view through requireView, so this runs only while the fragment's view exists.
     */
    private fun refresh() {
        val list = SpUtils.getInstance().getHistory("SearchRecordHistory")
        val layout = requireView().findViewById<FlexboxLayout>(R.id.flex_end)
        freshLocal(list, layout)
    }

}
