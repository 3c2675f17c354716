/*
 * Lets the user pick people to add to group mId and submits them in one request. The list fragment
 * is built with the group id and holds the selection. Tapping the confirm button reads its ids,
 * joins them and sends a multipart form through GroupEditViewModel.add. When addData emits, the
 * screen dismisses the progress dialog, posts GroupDetailRefresh so the group detail screen
 * reloads, and finishes.
 */
package com.milavel.medicine.ui.msg.activity

import android.os.Bundle
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.msg.bean.GroupDetailRefresh
import com.milavel.medicine.ui.msg.fragment.SelectGroupListFragment
import com.milavel.medicine.ui.msg.viewmodel.GroupEditViewModel
import okhttp3.MultipartBody
import org.greenrobot.eventbus.EventBus

class SelectGroupMemberActivity : BaseVMActivity<GroupEditViewModel>() {
    private lateinit var mId: String
    /**
     * Assigned in initWidget; selectMember reads it and is reachable only through the top bar
     * button created in the same method.
     */
    private lateinit var mFragment: SelectGroupListFragment
    override fun getContentView(): Int = R.layout.activity_focus

    override fun initBundle(bundle: Bundle?): Boolean {
        mId = bundle?.getString("param") ?: ""
        if (mId.isEmpty()) {
            SimpleToast.show("ID is null")
            return false
        }
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()
        val topBar = findViewById<QMUITopBarLayout>(R.id.topbar)
        topBar?.apply {
            setTitle("选择群组成员")
            addLeftBackImageButton().setOnClickListener { finish() }
            addRightTextButton("确认", QMUIViewHelper.generateViewId()).setOnClickListener {
                selectMember()
            }
        }
        mFragment = SelectGroupListFragment.newInstance(mId)
        addFragment(com.milavel.base.R.id.fragment_container, mFragment)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.addData.observe(this) {
            dismissProgressDialog()
            SimpleToast.show("邀请成功")
            EventBus.getDefault().post(GroupDetailRefresh())
            finish()
        }
    }

    override fun providerVMClass(): Class<GroupEditViewModel>? = GroupEditViewModel::class.java

    private fun selectMember() {
        val ids = mFragment.getIds()
        // A null or empty selection stops here with a prompt, and no request or progress dialog
        // follows.
        if (ids.isNullOrEmpty()) {
            SimpleToast.show("请选择成员")
            return
        }
        // Selected member ids joined with "|"
        val buffer = StringBuilder()
        ids.forEach {
            buffer.append(it).append("|")
        }
        // Drops the trailing separator: ids [a, b] build "a|b|", which becomes "a|b".
        if (buffer.isNotEmpty())
            buffer.deleteCharAt(buffer.length - 1)
        // Form fields: utype is fixed at "2", gid is the group id, and users is the joined id
        // string.
        val builder: MultipartBody.Builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("utype", "2")
            .addFormDataPart("gid", mId)
            .addFormDataPart("users", buffer.toString())
        showProgressDialog()
        mViewModel.add(builder.build())
    }
}
