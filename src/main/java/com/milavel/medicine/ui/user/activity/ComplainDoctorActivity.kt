/*
 * Lets the user file a complaint about a doctor order. A sticky EventBus event supplies the order
 * details for the header. The view model loads complaint reasons with code "1", and the title
 * bar's submit button sends them as a multipart form. Both the reason list and the submit result
 * come back through LiveData observers, and each observer closes the progress dialog. If no event
 * has reached onEvent, the header keeps its layout defaults and submitting does nothing.
 */
package com.milavel.medicine.ui.user.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.currentDialogStyle
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.qa.bean.QALabel
import com.milavel.medicine.ui.user.bean.CommentDoctorEvent
import com.milavel.medicine.ui.user.viewmodel.ComplainDoctorViewModel
import de.hdodenhof.circleimageview.CircleImageView
import okhttp3.MultipartBody
import org.greenrobot.eventbus.Subscribe

/**
 * 投诉医生
 */
class ComplainDoctorActivity : BaseVMActivity<ComplainDoctorViewModel>() {

    /**
     * Holds the reasons from the latest labelData emission. selectReson offers their names and
     * does nothing while this list is empty.
     */
    private val mResons : ArrayList<QALabel> = ArrayList()
    /**
     * Set only by the sticky event. While it is null, initData skips the header and commit returns
     * without sending.
     */
    private var mDetail : CommentDoctorEvent? = null

    override fun getContentView(): Int {
        return R.layout.activity_complain_doctor
    }

    override fun providerVMClass(): Class<ComplainDoctorViewModel> {
        return ComplainDoctorViewModel::class.java
    }

    override fun initWidget() {
        super.initWidget()
        val titleBar = findViewById<QMUITopBarLayout>(R.id.topbar)
        if (titleBar != null) {
            titleBar.setTitle("投诉")
            titleBar.setBackgroundDividerEnabled(false)
            titleBar.addLeftBackImageButton().setOnClickListener { finish() }
            titleBar.addRightTextButton("提交", QMUIViewHelper.generateViewId()).setOnClickListener { commit() }
        }
        findViewById<TextView>(R.id.tv_reason).setOnClickListener { selectReson() }
    }

    @Suppress("DEPRECATION")
    override fun initData() {
        super.initData()
        if (mDetail != null){
            // The text after the dash comes from type. Type "1", and any value no earlier branch
            // matches (null included), gets the video-consultation label.
            findViewById<TextView>(R.id.tv_name).text = "${mDetail?.doctor_name}-${
                when (mDetail?.type) {
                    "1" -> "视频问诊"
                    "2" -> "义诊"
                    "2" -> "医疗顾问"
                    else -> "视频问诊"
                }
            }"
            findViewById<TextView>(R.id.tv_money).text = "￥${mDetail?.money}"
            GlideUtitls.loadPhoto(this@ComplainDoctorActivity,
                findViewById<CircleImageView>(R.id.iv_portrait),
                mDetail?.doctor_pic,false)
        }
        // Only the labelData observer dismisses this dialog, so it stays up until the reasons
        // arrive.
        showProgressDialog()
        mViewModel.getLabels("1")
    }

    /**
     * Because the subscription is sticky, an event posted before this screen subscribed is still
     * delivered.
     */
    @Subscribe(sticky = true)
    fun onEvent(detail : CommentDoctorEvent){
        this.mDetail = detail
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.labelData.observe(this, Observer<List<QALabel>>{
            Response ->
            dismissProgressDialog()
            // Clearing first makes a repeated emission replace the list rather than append to it.
            mResons.clear()
            mResons.addAll(Response)
        })
        mViewModel.complainData.observe(this, Observer<EmptyBean>{
            Response ->
            dismissProgressDialog()
            SimpleToast.show("投诉成功")
            finish()
        })
    }


    private fun selectReson() {
        if (mResons.isEmpty()) {
            return
        }

        val items = ArrayList<String>()
        mResons.forEach {
            items.add(it.name)
        }

        QMUIDialog.MenuDialogBuilder(this)
                .addItems(items.toTypedArray()) { dialog, which ->
                    findViewById<TextView>(R.id.tv_reason).text = items[which]
                    dialog.dismiss()
                }.create(currentDialogStyle).show()
    }

    private fun commit(){

        if (null == mDetail)
            return

        // The text is trimmed, so a description of only spaces counts as empty.
        val content : String = findViewById<EditText>(R.id.et_content_cd).text.toString().trim()

        val reson = findViewById<TextView>(R.id.tv_reason).text.toString().trim()
        // The reason is checked before the description, so when both are empty only the reason
        // prompt is shown.
        if (TextUtils.isEmpty(reson)){
            SimpleToast.show("请选择投诉原因")
            return
        }

        if (TextUtils.isEmpty(content)){
            SimpleToast.show("请详细描述")
            findViewById<EditText>(R.id.et_content_cd).requestFocus()
            return
        }

        // object "1" pairs with the "1" label request. objectNumber is the event's order code, or
        // an empty string when that code is null.
        MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("object","1")
            .addFormDataPart("objectNumber",mDetail?.order_code ?: "")
            .addFormDataPart("reason", reson)
            .addFormDataPart("desc", content).let {
                mViewModel?.complain(it.build())
            }
    }
}
