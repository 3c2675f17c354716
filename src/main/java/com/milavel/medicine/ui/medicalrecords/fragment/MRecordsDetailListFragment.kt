/*
 * Shows a refreshable list of MRecordsDetail items for a single id, with loading handled by
 * MRecordsDetailViewModel through the BaseRecyclerFragment machinery. The id reaches the fragment
 * only through newInstance, is kept in the arguments and is handed to the view model when
 * observation starts. The fragment registers with EventBus in initWidget and unregisters in
 * onDestroy, and in between it reloads whenever a RefreshEvent of type 3 arrives.
 */
package com.milavel.medicine.ui.medicalrecords.fragment

import android.content.Intent
import android.graphics.Color
import android.view.View
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.bean.RefreshEvent
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.medicalrecords.adapter.MRecordsDetailAdapter
import com.milavel.medicine.ui.medicalrecords.bean.MRecordsDetail
import com.milavel.medicine.ui.medicalrecords.viewmodel.MRecordsDetailViewModel
import com.milavel.medicine.ui.shop.activity.DrugDetailActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MRecordsDetailListFragment :
    BaseRecyclerFragment<MRecordsDetailViewModel, MRecordsDetail>() {

    /**
     * Written only by newInstance and read in startObserve, so the fragment should always be
     * created through newInstance.
     */
    private var mId: String by argument()

    override fun login() {
        SimpleToast.show("请登录")
        context?.let {
            it.startActivity(Intent(it, SmsLoginActivity::class.java))
        }
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.apply {
            // The view model gets the id before any load, because the id says which record's
            // entries to fetch.
            setId(mId)
        }
    }

    override fun getAdapter(): BaseRecyclerAdapter<MRecordsDetail> {
        return MRecordsDetailAdapter(requireContext(), 2)
    }

    override fun initWidget(root: View) {
        // Balanced by the unregister in onDestroy, and EventBus throws if the same subscriber
        // registers twice.
        EventBus.getDefault().register(this)
        super.initWidget(root)
        setBgColor(Color.parseColor("#ffffff"))
    }

    override fun onItemClick(model: MRecordsDetail, position: Int) {
        // The tapped item is not put into the intent, so DrugDetailActivity opens with no extras
        // from this list.
        mContext?.let {
            it.startActivity(Intent(it, DrugDetailActivity::class.java))
        }
    }

    override fun onDestroy() {
        // The check lets onDestroy run even if initWidget never registered this fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }


    @Subscribe
    fun onEvent(event: RefreshEvent) {
        when (event.type) {
            // Only type 3 reloads this list. Other types are ignored, so one event class can aim
            // at different screens, since type 1 refreshes MedicalRecordsListFragment.
            3 -> onRefreshing()
        }
    }


    companion object {
        /**
         * The id lives in the arguments, so it survives the system recreating the fragment.
         */
        fun newInstance(id: String): MRecordsDetailListFragment {
            val instance = MRecordsDetailListFragment()
            instance.mId = id
            return instance
        }
    }

    override fun providerVMClass() = MRecordsDetailViewModel::class.java
}
