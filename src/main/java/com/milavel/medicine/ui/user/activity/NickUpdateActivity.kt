/*
 * Edits one profile field of the signed-in user: either the nickname or the set of preference
 * labels, chosen by the "param" extra that initBundle reads. initWidget shows the text field or
 * the label flex layout to match that key. initData asks the view model for labels, and each
 * labelData emission rebuilds the tag buttons through freshLocal and addItem. Save calls commit,
 * which validates the input and sends one form field through upload. When userData arrives, the
 * returned user is stored with AccountHelper.login and the screen finishes.
 */
package com.milavel.medicine.ui.user.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.TDevice
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ease.EaseUtils
import com.milavel.medicine.ui.qa.bean.QALabel
import com.milavel.medicine.ui.user.viewmodel.MeViewModel
import kotlinx.android.synthetic.main.activity_update_nick.*
import kotlin.properties.Delegates
import okhttp3.MultipartBody

class NickUpdateActivity : BaseVMActivity<MeViewModel>() {

    /**
     * Holds "nickname" or "preference". Reading it before initBundle assigns it throws, because of
     * the notNull delegate. Any other value matches neither branch in initWidget or commit.
     */
    private var mKey: String by Delegates.notNull()

    /**
     * Raw preference string of the current user, used by addItem to decide which labels start out
     * selected.
     */
    private var mPrefrence = ""

    /**
     * Ids of the selected labels, in the order they were added. commit joins them with "|".
     */
    private val ids = arrayListOf<String>()


    override fun initBundle(bundle: Bundle?): Boolean {
        mKey = bundle?.getString("param") ?: ""
        // A missing or empty extra is reported with a toast, and false is returned to the base
        // class instead of its own result.
        if (TextUtils.isEmpty(mKey)) {
            SimpleToast.show("缺少参数")
            return false
        }
        return super.initBundle(bundle)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.run {
            labelData.observe(this@NickUpdateActivity) {
                freshLocal(it)
            }

            userData.observe(this@NickUpdateActivity) {
                AccountHelper.login(it)
                SimpleToast.show("修改成功")
                finish()
            }
        }
    }

    override fun initWidget() {
        super.initWidget()
        // Read before any labels arrive, so that addItem can preselect against it.
        mPrefrence = AccountHelper.getUser().preference ?: ""
        topbar?.run {
            if ("nickname" == mKey) {
                setTitle("修改昵称")
                et_nick.setText(AccountHelper.getUser().nickname)
                et_nick.visibility = View.VISIBLE
                flex_label.visibility = View.GONE
            } else if ("preference" == mKey) {
                setTitle("修改关注")
                et_nick.visibility = View.GONE
                flex_label.visibility = View.VISIBLE
            }
            setBackgroundDividerEnabled(false)
            addLeftBackImageButton().setOnClickListener { finish() }
            addRightTextButton("保存", QMUIViewHelper.generateViewId()).setOnClickListener {
                commit()
            }
        }
    }

    override fun initData() {
        super.initData()
        mViewModel?.run {
            getLabels()
        }
    }

    private fun commit() {
        if ("nickname" == mKey) {
            val nick = et_nick.text.toString().trim()
            if (TextUtils.isEmpty(nick)) {
                SimpleToast.show("请输入昵称")
                et_nick.requestFocus()
                return
            }
            upload(mKey,nick)
            // The push nickname is updated inside runOnUiThread, so the view model call happens on
            // the main thread whatever thread the callback runs on. The form upload has already
            // been started independently.
            EaseUtils.setNickname(nick) {
                runOnUiThread {
                    mViewModel.updatePushNickname(nick)
                }
            }

        } else if ("preference" == mKey) {
            // The emptiness check also guarantees the StringBuilder below is non-empty, so
            // deleteCharAt never gets index -1.
            if (ids.isEmpty()) {
                SimpleToast.show("请选择偏好")
                return
            }
            val sb = StringBuilder()
            ids.forEach {
                sb.append(it).append("|")
            }
            // Drops the trailing separator. For example, ids ["3","7"] build "3|7|", which becomes
            // "3|7".
            sb.deleteCharAt(sb.length - 1)
            upload(mKey,sb.toString())
        }
    }

    private fun upload(key: String, value: String) {
        val builder: MultipartBody.Builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart(key, value)
        showProgressDialog()
        mViewModel?.run {
            update(builder.build())
        }
    }


    override fun getContentView(): Int =R.layout.activity_update_nick



    override fun providerVMClass(): Class<MeViewModel>? =MeViewModel::class.java



    fun addItem(value: QALabel, params: ViewGroup.LayoutParams) {
        val purseView: View =
            LayoutInflater.from(this).inflate(R.layout.item_list_gather_label, null, false)
        val tag_purse: QMUIRoundButton = purseView as QMUIRoundButton
        tag_purse.text = value.name
        tag_purse.tag = value.id
        // This is a substring test on the raw stored string, so a label is preselected whenever
        // its name occurs anywhere in that string.
        tag_purse.isSelected = mPrefrence.contains(value.name)
        if (mPrefrence.contains(value.name)) {
            // Preselected ids are seeded into ids so that saving without changes sends them back.
            ids.add(value.id)
        }
        // The button's tag carries the label id. Each tap toggles that id's membership in ids
        // together with the selected state.
        tag_purse.setOnClickListener { v ->
            if (ids.contains(v.tag)) {
                ids.remove(v.tag)
                v.isSelected = false
            } else {
                ids.add(v.tag as String)
                v.isSelected = true
            }
        }

        // Every button is added with the same shared margin params instance.
        flex_label.addView(tag_purse, params)
    }

    fun freshLocal(list: List<QALabel>) {
        // Clears the tag buttons from any earlier emission before the list is rebuilt.
        flex_label.removeAllViews()
        val params =
            ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        //设置每项的边距
        params.setMargins(0, TDevice.dipToPx(resources, 5F), TDevice.dipToPx(resources, 10F), TDevice.dipToPx(resources, 5F))
        for (i in list.indices) {
            addItem(list[i], params)
        }
    }

}
