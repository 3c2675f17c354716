/*
 * Lists QALabel categories that HealthyTypeViewModel loads, and reports the id of the chosen
 * category to a Callback. When the view model publishes firstData, that id goes to the callback at
 * once. A tap instead marks the tapped position in HealthyTypeAdapter before sending its id. The
 * list sits on an opaque light-grey background.
 */
package com.milavel.medicine.ui.healthy.fragment

import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.lifecycle.Observer
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.hostCallback
import com.milavel.medicine.ui.account.activity.LoginActivity
import com.milavel.medicine.ui.healthy.activity.Callback
import com.milavel.medicine.ui.healthy.adapter.HealthyTypeAdapter
import com.milavel.medicine.ui.healthy.viewmodel.HealthyTypeViewModel
import com.milavel.medicine.ui.qa.bean.QALabel

class HealthyTypeListFragment : BaseRecyclerFragment<HealthyTypeViewModel, QALabel>() {

    companion object {
        fun newInstance(callback: Callback):HealthyTypeListFragment {
            val fragment = HealthyTypeListFragment()
            // The callback lives only in a field, so a fragment recreated by the system without
            // newInstance calls its activity instead.
            fragment.mCallback = callback
            return fragment
        }
    }

    override fun login() {
        SimpleToast.show("请登录")
        context?.startActivity(Intent(context,LoginActivity::class.java))
    }

    override fun providerVMClass(): Class<HealthyTypeViewModel> = HealthyTypeViewModel::class.java

    /**
     * Until newInstance assigns it, mCallback is the activity.
     */
    private var mCallback: Callback by hostCallback()

    override fun getAdapter(): BaseRecyclerAdapter<QALabel> {
        return HealthyTypeAdapter(context, 0)
    }

    override fun startObserve() {
        super.startObserve()
        // The fragment is the lifecycle owner, so the observer is removed only when the fragment
        // is destroyed, and each new firstData value calls the callback again.
        mViewModel?.firstData?.observe(this, Observer {
            mCallback.callback(it.id)
        })
    }

    override fun initWidget(root: View) {
        super.initWidget(root)
        // The leading FF alpha keeps the background opaque.
        parentView.setBackgroundColor(Color.parseColor("#FFF4F4F4"))
    }

    override fun onItemClick(model: QALabel, position: Int) {
        (mAdapter as HealthyTypeAdapter).setIndex(position)
        mCallback.callback(model.id)
    }
}
