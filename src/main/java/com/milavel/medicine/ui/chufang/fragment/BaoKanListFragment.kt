/*
 * Shows ChuFang items in a two-column grid on a white background, filtered by a pid given when the
 * fragment is created. The pid travels in the fragment arguments, and startObserve copies it into
 * BaoKanViewModel, whose requests send it with each page. Tapping an item opens its details in
 * WebActivity, and a login request shows a toast and opens the SMS login screen.
 */
package com.milavel.medicine.ui.chufang.fragment

import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.TDevice
import com.milavel.base.utils.argument
import com.milavel.medicine.WebActivity
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.chufang.adapter.BaoKanAdapter
import com.milavel.medicine.ui.chufang.bean.ChuFang
import com.milavel.medicine.ui.chufang.viewmodel.BaoKanViewModel
import kotlinx.android.synthetic.main.fragment_base_recycler.*

class BaoKanListFragment :
    BaseRecyclerFragment<BaoKanViewModel, ChuFang>() {

    companion object {
        /**
         * The pid is kept in the fragment's arguments, so it is restored if the system recreates
         * the fragment.
         */
        fun newInstance(pid: String): BaoKanListFragment {
            val fragment = BaoKanListFragment()
            fragment.mPid = pid
            return fragment
        }
    }

    // Delegated to the arguments bundle, so the value set in newInstance is read back after the
    // fragment is recreated.
    var mPid by argument("")

    override fun login() {
        SimpleToast.show("请登录")
        context?.let { c ->
            c.startActivity(Intent(c, SmsLoginActivity::class.java))
        }
    }

    override fun startObserve() {
        super.startObserve()
        // The pid is copied only when isInitialized() is true and mPid is non-empty; otherwise the
        // view model keeps its own default of "0".
        if (isInitialized() && !TextUtils.isEmpty(mPid)) {
            mViewModel.pid = mPid
        }
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(
            mContext,
            2
        )
    }

    override fun getAdapter(): BaseRecyclerAdapter<ChuFang> {
        return BaoKanAdapter(context, 2)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun initWidget(root: View) {
        super.initWidget(root)
        setBgColor(Color.parseColor("#ffffff"))
        val rv = recyclerView
        /**
         * Adds 10dp on the left and right and none on the top or bottom, so the grid cells sit
         * inset from the screen edges; the call is skipped if the view is null.
         */
        rv?.setPadding(
            TDevice.dipToPx(resources, 10f),
            0,
            TDevice.dipToPx(resources, 10f),
            0
        )
    }

    override fun onItemClick(model: ChuFang, position: Int) {
        // Items whose details is null ignore the tap; otherwise details goes into
        // WebActivity.Params with the fixed title and is sent under the "param" extra.
        model.details?.let {
            val webParam = WebActivity.Params("详情", it)
            context?.let {c->
                val intent = Intent(c, WebActivity::class.java)
                intent.putExtra("param", webParam)
                c.startActivity(intent)
            }
        }
    }

    override fun providerVMClass(): Class<BaoKanViewModel> = BaoKanViewModel::class.java
}
