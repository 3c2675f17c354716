/*
 * Screen for creating a group chat from user ids passed in the bundle: the user picks one avatar
 * image and types a name, then the confirm button builds a multipart form and hands it to
 * GroupEditViewModel. A progress dialog is shown before sending, and the activity closes once
 * commitData emits.
 */
package com.milavel.medicine.ui.msg.activity

import android.os.Bundle
import android.widget.EditText
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.utils.FileUtil
import com.milavel.base.utils.SimpleToast
import com.milavel.base.view.PicturesPreviewer
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.msg.viewmodel.GroupEditViewModel
import java.io.File
import okhttp3.MultipartBody

class CreateGroupActivity : BaseVMActivity<GroupEditViewModel>() {

    private lateinit var mIds: String

    override fun initBundle(bundle: Bundle?): Boolean {
        // A null bundle and a missing "param" both become an empty string, so initBundle returns
        // false before the base class sees the bundle.
        mIds = bundle?.getString("param") ?: ""
        if (mIds.isEmpty()) {
            SimpleToast.show("缺少参数")
            return false
        }
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()

        val topBar: QMUITopBarLayout? = findViewById(R.id.topbar)
        topBar?.run {
            setTitle("创建群组")
            addLeftBackImageButton().setOnClickListener { finish() }
            addRightTextButton("确认", QMUIViewHelper.generateViewId()).setOnClickListener {
                commit()
            }
        }

        // One picture is enough because commit reads only the first path.
        findViewById<PicturesPreviewer>(R.id.preview).setMaxSelectCount(1)
    }

    override fun startObserve() {
        super.startObserve()

        // The dismissProgressDialog call here is paired with showProgressDialog in commit.
        mViewModel.commitData.observe(this) {
            dismissProgressDialog()
            SimpleToast.show("提交成功")
            finish()
        }
    }

    private fun commit() {
        val imgPaths: List<String>? = findViewById<PicturesPreviewer>(R.id.preview).paths
        val name = findViewById<EditText>(R.id.et_name).text.toString().trim()
        // The avatar is checked before the name, so if both are missing only the avatar prompt
        // shows.
        if (imgPaths.isNullOrEmpty()) {
            SimpleToast.show("请上传头像")
            return
        }
        if (name.isEmpty()) {
            SimpleToast.show("请输入群名称")
            findViewById<EditText>(R.id.et_name).requestFocus()
            return
        }

        val file = File(imgPaths[0])
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("utype", "2")
            .addFormDataPart("name", name)
            .addFormDataPart("users", mIds)
            .addFormDataPart("pic", "data:image/jpeg;base64," + FileUtil.fileToBase64(file))
            .build()

        showProgressDialog()
        mViewModel.commit(body)
    }

    override fun getContentView(): Int = R.layout.activity_create_group

    override fun providerVMClass(): Class<GroupEditViewModel> = GroupEditViewModel::class.java
}
