/*
 * Shows a list of QALabel categories and reports the id of the chosen label to the Callback passed
 * to newInstance. When the view model's firstData emits a label, its id is reported too, so the
 * host gets a starting selection without a tap. Each tap passes its position to the adapter's
 * setIndex before reporting.
 */
package com.milavel.medicine.ui.doctor.fragment

import android.content.Intent
import android.graphics.Color
import android.view.View
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.doctor.adapter.DocotrTypeAdapter
import com.milavel.medicine.ui.doctor.viewmodel.DoctorTypeViewModel
import com.milavel.medicine.ui.qa.bean.QALabel

class DoctorTypeListFragment : BaseRecyclerFragment<DoctorTypeViewModel, QALabel>() {

    /**
     * Holds no value until newInstance sets it, so a fragment built any other way (one the system
     * recreates) reports nothing.
     */
    private lateinit var mCallback: Callback


    override fun initWidget(root: View) {
        super.initWidget(root)
        // Paints the base class's parentView an opaque light grey behind the list.
        parentView.setBackgroundColor(Color.parseColor("#FFF4F4F4"))
    }


    /**
     * Base-class login hook: shows a toast asking the user to log in, then opens SmsLoginActivity;
     * with no attached context only the toast appears.
     */
    override fun login() {
        SimpleToast.show("请登录")
        context?.run {
            startActivity(Intent(this, SmsLoginActivity::class.java))
        }
    }

    override fun getAdapter(): BaseRecyclerAdapter<QALabel> {
        return DocotrTypeAdapter(context, 0)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.let {
            // The isInitialized check keeps a fragment that never received a callback from
            // throwing UninitializedPropertyAccessException.
            mViewModel.firstData.observe(this, {
                if (::mCallback.isInitialized) mCallback.callback(it.id)
            })
        }
    }

    override fun providerVMClass(): Class<DoctorTypeViewModel>? {
        return DoctorTypeViewModel::class.java
    }

    override fun onItemClick(model: QALabel, position: Int) {
        (mAdapter as DocotrTypeAdapter).setIndex(position)
        if (::mCallback.isInitialized) mCallback.callback(model.id)
    }

    companion object {
        /**
         * The callback is held only in the field and is not put into the fragment arguments.
         */
        fun newInstance(callback: Callback): DoctorTypeListFragment {
            val fragment = DoctorTypeListFragment()
            fragment.mCallback = callback
            return fragment
        }
    }
}
