/*
 * Lists schedules for one id and turns each ApplyEvent received on the default EventBus into a
 * multipart form request. The form carries did, id and type and is sent through the view model's
 * apply. When applyData emits, the shared isOfflineOrder flag picks one of two paths. For source
 * "2" it shows GetNumberDialog, which leads to ReserveEnsureInfoActivity with the order code.
 * Otherwise it opens MedicalRecordsActivity. The fragment stays registered on EventBus from
 * initWidget to onDestroy, and an ApplySuccess event reloads the list.
 */
package com.milavel.medicine.ui.doctor.fragment

import android.content.Intent
import android.view.View
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.medicine.ui.account.activity.LoginActivity
import com.milavel.medicine.ui.doctor.adapter.ScheduleAdapter
import com.milavel.medicine.ui.doctor.bean.ApplyEvent
import com.milavel.medicine.ui.doctor.bean.ApplySuccess
import com.milavel.medicine.ui.doctor.bean.ScheduleBean
import com.milavel.medicine.ui.doctor.viewmodel.ScheduleViewModel
import com.milavel.medicine.ui.greenpass.activity.ReserveEnsureInfoActivity
import com.milavel.medicine.ui.greenpass.dialog.GetNumberDialog
import com.milavel.medicine.ui.medicalrecords.activity.MedicalRecordsActivity
import com.milavel.medicine.ui.medicalrecords.activity.Params
import okhttp3.MultipartBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

class ScheduleListFragment : BaseRecyclerFragment<ScheduleViewModel, ScheduleBean>() {

    /**
     * Set only by newInstance. It is used both as the view model's id and as the "did" form field.
     */
    private var mId: String by argument()
    // Set when the applied schedule comes from an offline source ("2")
    private var isOfflineOrder = false

    override fun login() {
        SimpleToast.show("请登录")
        context?.run {
            startActivity(Intent(this, LoginActivity::class.java))
        }
    }

    override fun getAdapter(): BaseRecyclerAdapter<ScheduleBean> {
        return ScheduleAdapter(context, 2)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.let {
            // The id is given to the view model before applyData is observed.
            mViewModel.setId(mId)
            mViewModel.applyData.observe(this, { info ->
                dismissProgressDialog()
                if (isOfflineOrder) {
                    // Reset here, so the next result takes the other branch unless another source
                    // "2" event sets the flag again.
                    isOfflineOrder = false
                    GetNumberDialog(mContext, object : GetNumberDialog.OnPayNowListener {
                        override fun payNow() {
                            mContext?.run {
                                val code = info
                                val orderCode: String = code.orderCode
                                val intent = Intent(this, ReserveEnsureInfoActivity::class.java)
                                intent.putExtra("orderCode", orderCode)
                                startActivity(intent)
                            }
                        }
                    }).show()
                } else {
                    // Shows a toast asking the user to choose a patient. It then opens
                    // MedicalRecordsActivity with Params(true, orderCode) as the "param" extra.
                    SimpleToast.show("请选择患者")
                    mContext?.run {
                        val code = info
                        val params = Params(true, code.orderCode)
                        val intent = Intent(this, MedicalRecordsActivity::class.java)
                        intent.putExtra("param", params)
                        startActivity(intent)
                    }
                }
            })
        }
    }

    override fun initWidget(root: View) {
        // Registration lasts until onDestroy; ApplyEvent and ApplySuccess are delivered only while
        // registered.
        EventBus.getDefault().register(this)
        super.initWidget(root)
    }

    override fun onDestroy() {
        // The isRegistered check lets onDestroy run even if initWidget never registered this
        // fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    @Subscribe
    fun onEvent(event: ApplyEvent) {
        Timber.e("onEvent")
        // With a null item, nothing is sent and no dialog appears. Inside run, id and type are
        // read from the item.
        event.item?.run {
            // Only source "2" sets the flag; any other source leaves it as it was.
            if (event.item?.source == "2") {
                isOfflineOrder = true
            }
            val builder: MultipartBody.Builder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("did", mId)
                .addFormDataPart("id", id)
                .addFormDataPart("type", type)
            // The dialog stays open until the applyData observer dismisses it.
            showProgressDialog()
            mViewModel?.apply(builder.build())
        }
    }

    @Subscribe
    fun onApplySuccess(event: ApplySuccess) {
        // Reloads the list after an ApplySuccess event.
        onRefreshing()
    }

    override fun providerVMClass(): Class<ScheduleViewModel>? {
        return ScheduleViewModel::class.java
    }

    /**
     * Taps do nothing here; applications arrive only as ApplyEvent.
     */
    override fun onItemClick(model: ScheduleBean, position: Int) {
    }

    companion object {
        /**
         * The id goes through the argument delegate.
         */
        fun newInstance(id: String): ScheduleListFragment {
            val fragment = ScheduleListFragment()
            fragment.mId = id
            return fragment
        }
    }
}
