/*
 * Lets the user complain about an after-sale goods order. It uses the same view model as the
 * doctor complaint with code "2" instead of "1". The launching bundle must carry a non-empty
 * "param", which is sent as the complaint's object number. The product header is filled from a
 * sticky AftersaleInfo event. When the server confirms the complaint, the screen posts
 * SaleDetailRefreshEvent so subscribers can reload, then closes. commit still requires that event
 * to have arrived, even though the form uses only the bundle value.
 */
package com.milavel.medicine.ui.user.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import com.makeramen.roundedimageview.RoundedImageView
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
import com.milavel.medicine.ui.user.bean.AftersaleInfo
import com.milavel.medicine.ui.user.bean.SaleDetailRefreshEvent
import com.milavel.medicine.ui.user.viewmodel.ComplainDoctorViewModel
import okhttp3.MultipartBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * It reuses ComplainDoctorViewModel, so getLabels and complain behave exactly as on the doctor
 * screen. Only the codes passed in differ.
 */
class ComplainSaleActivity : BaseVMActivity<ComplainDoctorViewModel>() {

    /**
     * Holds the reason labels for the picker. Each labelData emission replaces the whole list.
     */
    private val mResons : ArrayList<QALabel> = ArrayList()
    /**
     * Set only by the sticky event. While it is null, the header is left unfilled and commit
     * returns early.
     */
    private var mInfo : AftersaleInfo? = null
    /**
     * This is the objectNumber sent on submit. It is taken from the bundle, not from mInfo.
     */
    private var mNumber = ""

    override fun getContentView(): Int {
        return R.layout.activity_complain_sale
    }

    override fun providerVMClass(): Class<ComplainDoctorViewModel> {
        return ComplainDoctorViewModel::class.java
    }

    /**
     * A missing or empty "param" shows a toast and returns false before super.initBundle is ever
     * called.
     */
    override fun initBundle(bundle: Bundle?): Boolean {
        mNumber = bundle?.getString("param") ?: ""
        if (mNumber.isEmpty()){
            SimpleToast.show("缺少参数")
            return false
        }
        return super.initBundle(bundle)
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
        if (mInfo != null){
            GlideUtitls.loadPhoto(this@ComplainSaleActivity,
                findViewById<RoundedImageView>(R.id.iv_item),
                mInfo?.goods_pic,false)
            findViewById<TextView>(R.id.tv_title).text = mInfo?.goods_name
            // For example, money "12.5" and num 2 are shown as "￥12.5" and "x2".
            findViewById<TextView>(R.id.tv_price).text = "￥${mInfo?.money}"
            findViewById<TextView>(R.id.tv_count).text = "x${mInfo?.num}"
            findViewById<TextView>(R.id.tv_attr).text = mInfo?.goods_attribute_value
        }
        showProgressDialog()
        // The "2" sent here matches the object code this form later submits.
        mViewModel.getLabels("2")
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.labelData.observe(this, Observer<List<QALabel>>{
            Response ->
            dismissProgressDialog()
            // Clearing first keeps a re-emission from duplicating entries.
            mResons.clear()
            mResons.addAll(Response)
        })
        mViewModel.complainData.observe(this, Observer<EmptyBean>{
            Response ->
            dismissProgressDialog()
            SimpleToast.show("投诉成功")
            // The event is posted before finish(), so the refresh request goes out while this
            // screen is still alive.
            EventBus.getDefault().post(SaleDetailRefreshEvent())
            finish()
        })
    }

    @Subscribe(sticky = true)
    fun onEvent(info : AftersaleInfo){
        this.mInfo = info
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

        // This guard depends on the sticky event, although no field of mInfo is read below.
        if (null == mInfo)
            return

        val content : String = findViewById<EditText>(R.id.et_content_cd).text.toString().trim()

        val reson = findViewById<TextView>(R.id.tv_reason).text.toString().trim()
        // The reason is validated first. The description is checked only after a reason has been
        // chosen.
        if (TextUtils.isEmpty(reson)){
            SimpleToast.show("请选择投诉原因")
            return
        }

        if (TextUtils.isEmpty(content)){
            SimpleToast.show("请详细描述")
            // Focus moves to the empty description box so the user can type straight away.
            findViewById<EditText>(R.id.et_content_cd).requestFocus()
            return
        }

        // The form sends object "2", the bundle's number, the chosen reason and the trimmed
        // description.
        MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("object","2")
            .addFormDataPart("objectNumber",mNumber)
            .addFormDataPart("reason", reson)
            .addFormDataPart("desc", content).let {
                mViewModel?.complain(it.build())
            }
    }
}
