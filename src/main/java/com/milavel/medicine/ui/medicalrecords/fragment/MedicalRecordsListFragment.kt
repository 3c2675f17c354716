/*
 * Lists patients and either hands the tapped patient back to whoever opened the screen or opens
 * that patient's record details, depending on the Params passed to newInstance. A tap with Params
 * whose code is empty posts a PatientEvent and closes the activity. Any other tap copies select
 * and code from the Params into the item and starts MRecordsDetailActivity with it. A delete runs
 * from a PatientDeleteEvent to a confirmation dialog, then to the view model, and finally to the
 * deleteData observer, which reloads the list. Empty-state changes go out as EmptyEvent, and a
 * RefreshEvent of type 1 reloads the list.
 */
package com.milavel.medicine.ui.medicalrecords.fragment

import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.bean.EmptyEvent
import com.milavel.base.bean.RefreshEvent
import com.milavel.base.bean.currentDialogStyle
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.doctor.bean.PatientEvent
import com.milavel.medicine.ui.medicalrecords.activity.MRecordsDetailActivity
import com.milavel.medicine.ui.medicalrecords.activity.Params
import com.milavel.medicine.ui.medicalrecords.adapter.MedicalRecordsAdapter
import com.milavel.medicine.ui.medicalrecords.bean.PatientBean
import com.milavel.medicine.ui.medicalrecords.bean.PatientDeleteEvent
import com.milavel.medicine.ui.medicalrecords.viewmodel.MedicalRecordsViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MedicalRecordsListFragment :
    BaseRecyclerFragment<MedicalRecordsViewModel, PatientBean>() {

    /**
     * When this is null, no branch in onItemClick applies and every tap simply opens the detail
     * screen.
     */
    private var mParams: Params? by argument(null)

    override fun login() {
        SimpleToast.show("请登录")
        context?.let {
            it.startActivity(Intent(it, SmsLoginActivity::class.java))
        }
    }

    override fun getAdapter(): BaseRecyclerAdapter<PatientBean> {
        return MedicalRecordsAdapter(requireContext(), 2)
    }

    override fun initWidget(root: View) {
        super.initWidget(root)
        EventBus.getDefault().register(this)
        setBgColor(Color.parseColor("#ffffff"))
    }

    override fun onItemClick(model: PatientBean, position: Int) {
        mParams?.let {
            // For example, Params with code "" returns the patient's id and finishes, while a
            // non-empty code falls through to the detail screen.
            if (TextUtils.isEmpty(it.code)) {
                EventBus.getDefault().post(PatientEvent(model.id))
                activity?.finish()
                return
            }
        }
        mParams?.let {
            // The list item itself is changed before it goes into the intent, so the detail screen
            // receives the caller's mode values.
            model.select = it.select
            model.code = it.code
        }
        mContext?.let {
            val intent = Intent(it, MRecordsDetailActivity::class.java)
            // PatientBean must be Serializable or Parcelable for this putExtra call to compile.
            intent.putExtra("param", model)
            it.startActivity(intent)
        }
    }

    override fun showEmpty(empty: Boolean) {
        super.showEmpty(empty)
        // Every change in empty state is sent out, so components outside this fragment can react
        // to it.
        EventBus.getDefault().post(EmptyEvent(empty, 1))
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.apply {
            // The observer is bound to the fragment's lifecycle. It closes the progress dialog
            // opened in onDelete and reloads so the deleted patient disappears from the list.
            deleteData.observe(this@MedicalRecordsListFragment, Observer {
                dismissProgressDialog()
                SimpleToast.show("删除成功")
                onRefreshing()
            })
        }
    }

    @Subscribe
    fun onEvent(event: RefreshEvent) {
        when (event.type) {
            // Only type 1 reloads this list. Type 3 is handled by MRecordsDetailListFragment.
            1 -> onRefreshing()
        }
    }

    @Subscribe
    fun onDelete(event: PatientDeleteEvent) {
        // Nothing is deleted unless the user picks the negative-styled delete action, and cancel
        // only closes the dialog.
        QMUIDialog.MessageDialogBuilder(activity)
            .setTitle("温馨提示")
            .setMessage("确定要删除吗？")
            .addAction("取消") { dialog, index -> dialog?.dismiss() }
            .addAction(
                0,
                "删除",
                QMUIDialogAction.ACTION_PROP_NEGATIVE
            ) { dialog, _ ->
                showProgressDialog()
                // The progress dialog shown just before this call stays up until deleteData emits.
                mViewModel?.delete(event.id)
                dialog?.dismiss()
            }
            .create(currentDialogStyle).show()
    }


    companion object {
        /**
         * A null param gives plain browsing, where every tap opens details.
         */
        fun newInstance(param: Params?): MedicalRecordsListFragment {
            val instance = MedicalRecordsListFragment()
            instance.mParams = param
            return instance
        }
    }

    override fun providerVMClass() = MedicalRecordsViewModel::class.java
}
