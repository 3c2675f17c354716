/*
 * Shows a recycler list of recipes for one room and turns the adapter's callback events into
 * screen changes: detail, order detail, payment, and a direct purchase. The room id comes from the
 * fragment arguments and is handed to RecipeListViewModel in startObserve. That is also where the
 * buyData observer is attached. A purchase goes accept() → view model directBuy → buyData emission
 * → ConfirmOrderActivity, with a progress dialog covering the gap. Each onResume refreshes the
 * list.
 */
package com.milavel.medicine.ui.user.fragment

import android.content.Intent
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.shop.activity.ConfirmOrderActivity
import com.milavel.medicine.ui.shop.activity.PayActivity
import com.milavel.medicine.ui.shop.activity.PayParams
import com.milavel.medicine.ui.user.activity.OrderDetailActivity
import com.milavel.medicine.ui.user.activity.RecipeDetailActivity_
import com.milavel.medicine.ui.user.adapter.RecipeAdapter
import com.milavel.medicine.ui.user.bean.RecipeBean
import com.milavel.medicine.ui.user.viewmodel.RecipeListViewModel
import okhttp3.MultipartBody

class RecipeListFragment : BaseRecyclerFragment<RecipeListViewModel, RecipeBean>(), RecipeAdapter.Callback {

    /**
     * Defaults to "" when newInstance was not used to set it; the view model receives whatever
     * value is present.
     */
    var mRoomId: String by argument("")

    override fun initData() {

    }

    /**
     * Shows a toast and opens SmsLoginActivity; if the fragment has no context, only the toast
     * appears.
     */
    override fun login() {
        SimpleToast.show("请登录")
        context?.let {
            it.startActivity(
                Intent(
                    it,
                    SmsLoginActivity::class.java
                )
            )
        }
    }

    override fun startObserve() {
        super.startObserve()
        // The buyData observer and the room id are only set up when isInitialized() is true;
        // otherwise purchase results never reach ConfirmOrderActivity.
        if (isInitialized()) {
            mViewModel.buyData.observe(this) {
                // Closes the dialog opened in accept() once the purchase data arrives.
                dismissProgressDialog()
                // Marks the order with type "3", the same type value sent in the form built by
                // accept().
                it.type = "3"
                context?.let { context ->
                    val intent = Intent(context, ConfirmOrderActivity::class.java)
                    intent.putExtra("param", it)
                    context.startActivity(intent)
                }
            }
            // Runs after super.startObserve(), so the room id is set only after the base
            // observation is in place.
            mViewModel.setRoomId(mRoomId)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so the list reflects changes made on the detail, order or
        // payment screens opened from here.
        onRefreshing()
    }

    override fun getAdapter(): BaseRecyclerAdapter<RecipeBean> {
        // Passing this registers the fragment as the adapter's Callback for the delete, waive,
        // openOrder, pay and accept events.
        return RecipeAdapter(requireContext(), 2, this)
    }

    override fun onItemClick(model: RecipeBean, position: Int) {
        context?.let {
            val intent = Intent(it, RecipeDetailActivity_::class.java)
            intent.putExtra("param", model.id)
            it.startActivity(intent)
        }
    }

    override fun delete(item: RecipeBean) {

    }

    override fun waive(item: RecipeBean) {

    }

    override fun openOrder(sn: String) {
        context?.let {
            val intent = Intent(it, OrderDetailActivity::class.java)
            intent.putExtra("param", sn)
            it.startActivity(intent)
        }
    }

    override fun pay(item: RecipeBean) {
        context?.let {
            // Payment is keyed by the recipe's order_sn, with "2" as the second PayParams
            // argument.
            val params = PayParams(item.order_sn, "2")
            val intent = Intent(it, PayActivity::class.java)
            intent.putExtra("param", params)
            it.startActivity(intent)
        }
    }

    override fun accept(item: RecipeBean) {
        // Builds a multipart form with type "3" and typeId set to the recipe id; the id is also
        // passed to directBuy separately.
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("type", "3").addFormDataPart("typeId", item.id)
        showProgressDialog()
        mViewModel?.directBuy(builder.build(), item.id)
    }

    override fun providerVMClass(): Class<RecipeListViewModel> {
        return RecipeListViewModel::class.java
    }

    companion object {

        /**
         * The room id is kept in the arguments, so a fragment recreated by the system keeps it.
         */
        fun newInstance(
            roomId: String,
        ): RecipeListFragment {
            // mRoomId is assigned after construction, so the value goes through the argument
            // delegate.
            val fragment = RecipeListFragment()
            fragment.mRoomId = roomId
            return fragment

        }
    }
}
