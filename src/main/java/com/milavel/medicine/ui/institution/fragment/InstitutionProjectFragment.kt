/*
 * Shows an institution's drug items as a two-column grid on a light grey background, with 4 dp
 * padding on the left and right. The id and goods type id passed to newInstance are sent on to the
 * view model once observing starts, but only if isInitialized() returns true. Tapping an item
 * opens DrugDetailActivity with one param extra that joins the drug's id and this fragment's id.
 * Without a login, a toast is shown and the SMS login screen opens.
 */
package com.milavel.medicine.ui.institution.fragment

import kotlinx.android.synthetic.main.fragment_base_recycler.*
import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.TDevice
import com.milavel.base.utils.argument
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.institution.viewmodel.InstitutionProjectViewModel
import com.milavel.medicine.ui.shop.activity.DrugDetailActivity
import com.milavel.medicine.ui.shop.adapter.DrugAdapter
import com.milavel.medicine.ui.shop.bean.DrugBean

class InstitutionProjectFragment :
    BaseRecyclerFragment<InstitutionProjectViewModel, DrugBean>() {

    override fun startObserve() {
        super.startObserve()
        if (isInitialized()) {
            mViewModel?.setGoodsTypeIdAndId(mGoodsTypeId,mId)
        }
    }

    override fun login() {
        SimpleToast.show("请登录")
        context?.run {
            startActivity(Intent(this, SmsLoginActivity::class.java))
        }
    }

    companion object {
        /**
         * Both ids are kept in the arguments; each defaults to an empty string.
         */
        fun newInstance(id: String, goodsTypeId: String): InstitutionProjectFragment {
            val args = InstitutionProjectFragment()
            args.mId = id
            args.mGoodsTypeId = goodsTypeId
            return args
        }
    }

    private var mId: String by argument("")
    private var mGoodsTypeId: String by argument("")
    /**
     * Computed on first use in initWidget, when resources are reachable, and reused after that.
     */
    private val dp4 by lazy { TDevice.dipToPx(resources, 4f) }

    override fun providerVMClass(): Class<InstitutionProjectViewModel> =
        InstitutionProjectViewModel::class.java

    override fun getAdapter(): BaseRecyclerAdapter<DrugBean> {
        return DrugAdapter(requireContext(), 0)
    }

    override fun initWidget(root: View) {
        super.initWidget(root)
        this.setBgColor(Color.parseColor("#FFF4F4F4"))

        recyclerView?.setPadding(dp4, 0, dp4, 0)
    }

    override fun onItemClick(model: DrugBean, position: Int) {
        mContext?.run {
            // Joins both ids with a pipe, so drug id 12 and mId 7 give "12|7", which the detail
            // screen receives as a single string.
            val param = "${model.id}|$mId"
            val intent = Intent(this, DrugDetailActivity::class.java)
            intent.putExtra("param", param)
            startActivity(intent)
        }
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(mContext, 2)
    }

}
