/*
 * Shows a hospital's goods as a selectable list and runs single and batch edits on them: put on
 * sale, take off sale, price edits, batch price and count edits, and deletion. Item checkboxes
 * write `is_select` on each `GoodBean`. `getAll` rebuilds `listSelect` from those flags and
 * redraws the "select all" icon on the outside `tvAll` view. The batch methods send `listSelect`
 * to the view model. Each result LiveData hides the progress dialog and calls `onRefreshing`, and
 * the new `allData` runs `getAll` again so the selection matches the reloaded items.
 */
package com.milavel.medicine.ui.institution.fragment

import android.content.Intent
import android.widget.TextView

import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.media.Util
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.StringUtils
import com.milavel.base.utils.argument
import com.milavel.base.utils.drawableImg
import com.milavel.medicine.R
import com.milavel.medicine.main.dialog.TipDialog
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.institution.adapter.GoodManageAdapter
import com.milavel.medicine.ui.institution.bean.GoodBean
import com.milavel.medicine.ui.institution.dialog.GoodBatchEditDialog
import com.milavel.medicine.ui.institution.dialog.GoodPriceEditDialog
import com.milavel.medicine.ui.institution.viewmodel.GoodManageListViewModel

class GoodManageFragment :
    BaseRecyclerFragment<GoodManageListViewModel, GoodBean>(),
    GoodManageAdapter.Callback {

    companion object {
        /**
         * Builds the fragment with the hospital, status and type filters. `tv` is the caller's
         * "select all" label, whose icon this fragment updates.
         */
        fun newInstance(
            hospital_id: String,
            status: String,
            type: Int,
            tv: TextView
        ): GoodManageFragment {
            return GoodManageFragment().apply {
                mHospitalId = hospital_id
                mStatus = status
                mType = type
                tvAll = tv
            }
        }
    }

    private var mType by argument(1)
    private var mStatus by argument("0")
    private var mHospitalId by argument("0")
    /**
     * Held as a plain field, so it stays null unless it was set through `newInstance`; every use
     * goes through `?.`, so a null view just leaves the icon alone.
     */
    private var tvAll: TextView? = null
    /**
     * Ids of the selected items, stored as strings. It is rebuilt by `getAll` and `setAll`, and
     * the batch methods read it.
     */
    private val listSelect = arrayListOf<String>()

    /**
     * Lazy because `requireContext()` only works once the fragment is attached, so the first icon
     * redraw computes it.
     */
    val dp20 by lazy { Util.dipTopx(requireContext(), 20f) }

    /**
     * If there is no context, no activity is started; only the toast is shown.
     */
    override fun login() {
        SimpleToast.show("请登录")
        context?.also {
            it.startActivity(Intent(it, SmsLoginActivity::class.java))
        }
    }

    override fun startObserve() {
        // The filters go to the view model before `super.startObserve()`, so anything it starts
        // already uses this hospital, status and type.
        if (isInitialized) {
            mViewModel.setStatus(mHospitalId, mStatus, mType.toString())
        }
        super.startObserve()
        with(mViewModel) {
            // New list data clears the old selection state by rebuilding it from the items' flags.
            allData.observe(this@GoodManageFragment) {
                getAll()
            }
            // The state, price, count and delete results all end the same way: hide the progress
            // dialog and call `onRefreshing`.
            stateData.observe(this@GoodManageFragment) {
                dismissProgressDialog()
                onRefreshing()
            }
            priceData.observe(this@GoodManageFragment) {
                dismissProgressDialog()
                onRefreshing()
            }
            countData.observe(this@GoodManageFragment) {
                dismissProgressDialog()
                onRefreshing()
            }
            deleteData.observe(this@GoodManageFragment) {
                dismissProgressDialog()
                onRefreshing()
            }
        }
    }

    override fun getAdapter() = GoodManageAdapter(context, 2, this)

    override fun onItemClick(model: GoodBean, position: Int) {

    }

    /**
     * Rebuilds the selection from scratch instead of adding or removing one id, so an id never
     * appears twice. The icon is checked only when every item is selected and there is at least
     * one: 3 of 3 gives checked, 2 of 3 gives normal, and 0 of 0 gives normal. When `items` is
     * null, neither the list nor the icon changes.
     */
    fun getAll() {
        listSelect.clear()
        mAdapter?.items?.also {
            if (it.isNotEmpty()) {
                it.forEach { item ->
                    if (item.is_select == 1) {
                        listSelect.add("${item.id}")
                    }
                }
            }
            tvAll?.also { tv ->
                tv.drawableImg(
                    3,
                    if (listSelect.size == it.size && listSelect.size > 0) R.mipmap.ic_receiver_state_checked else R.mipmap.ic_receiver_state_normal,
                    dp20
                )
            }
        }
    }

    /**
     * Toggles everything, using `listSelect` as kept by `getAll`. With 5 items and 2 selected, all
     * 5 get `is_select = 1` and 5 ids are stored. With 5 of 5 selected, all are cleared. An empty
     * list does nothing.
     */
    fun setAll() {
        mAdapter?.items?.also {
            if (it.isNotEmpty()) {
                if (listSelect.size == it.size) {
                    //全不选
                    listSelect.clear()
                    it.forEach { item ->
                        item.is_select = 0
                    }
                    tvAll?.also { tv1 ->
                        tv1.drawableImg(
                            3,
                            R.mipmap.ic_receiver_state_normal,
                            dp20
                        )
                    }
                } else {
                    //全选
                    listSelect.clear()
                    it.forEach { item ->
                        item.is_select = 1
                        listSelect.add("${item.id}")
                    }
                    tvAll?.also { tv1 ->
                        tv1.drawableImg(
                            3,
                            R.mipmap.ic_receiver_state_checked,
                            dp20
                        )
                    }
                }
                // Needed because the flags were changed in place on the adapter's own items.
                mAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * The adapter has already changed `item`'s flag, so recounting all items keeps the selection
     * and the icon in step.
     */
    override fun select(item: GoodBean) {
        getAll()
    }

    override fun upGood(item: GoodBean) {
        TipDialog(requireContext(), "", "所选当前商品已准备就绪\n确认上架？", "取消", "确定") {
            showProgressDialog()
            // Status "1" is the value sent for putting goods on sale, here for one id.
            mViewModel?.institutionGoodState("${item?.id}", "1")
        }
    }

    override fun priceEdit(item: GoodBean) {
        GoodPriceEditDialog(
            requireActivity(),
            "${item?.price}"
        ) { price ->
            showProgressDialog()
            mViewModel?.institutionGoodPrice(
                "${item?.id}",
                "$price"
            )
        }
    }

    /**
     * Does nothing when no item is selected. The dialog's price and count are applied to every
     * selected id in one request.
     */
    fun bathEdit() {
        if (listSelect.isNotEmpty()) {
            GoodBatchEditDialog(requireActivity()) { price, count ->
                showProgressDialog()
                mViewModel.institutionGoodBatchEdit(
                    StringUtils.listToString(listSelect),
                    price,
                    count
                )
            }
        }
    }

    /**
     * Puts every selected id on sale in one request, using the same status "1" as `upGood`.
     */
    fun bathUp() {
        if (listSelect.isNotEmpty()) {
            TipDialog(requireContext(), "", "所选商品已准备就绪\n确认上架？", "取消", "确定") {
                showProgressDialog()
                mViewModel.institutionGoodState(
                    StringUtils.listToString(listSelect),
                    "1"
                )
            }
        }
    }

    /**
     * Status "2" is sent for taking the selected goods off sale.
     */
    fun bathDown() {
        if (listSelect.isNotEmpty()) {
            TipDialog(requireContext(), "", "确认下架所选商品？", "取消", "确定") {
                showProgressDialog()
                mViewModel.institutionGoodState(
                    StringUtils.listToString(listSelect),
                    "2"
                )
            }
        }
    }

    /**
     * Deletes every selected id in one request, after a confirmation dialog.
     */
    fun bathDelete() {
        if (listSelect.isNotEmpty()) {
            TipDialog(requireContext(), "", "确认删除所选商品？", "取消", "确定") {
                showProgressDialog()
                mViewModel.institutionGoodDelete(
                    StringUtils.listToString(listSelect)
                )
            }
        }
    }

    override fun providerVMClass(): Class<GoodManageListViewModel> =
        GoodManageListViewModel::class.java

}
