/*
 * Publishes a video with a title, a description, optional labels and an "original" flag, using the
 * same layout as the article screen. The picture grid is hidden and replaced by iv_add; tapping it
 * opens an ImagePicker limited to videos, and the chosen path is kept in mPath with a thumbnail
 * shown in iv_add. Labels are loaded and toggled in the same way as on the article screen:
 * initData requests them, startObserve draws them, and ids collects the selection. The submit
 * button runs compress, which checks the title, then the description, then that a video has been
 * picked before commit sends one video/mp4 part through publishVideo. The videoData emission
 * closes the dialog and finishes the screen.
 */
package com.milavel.medicine.ui.doctor.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer

import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.TDevice
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.doctor.viewmodel.PublishViewModoel
import com.milavel.medicine.ui.qa.bean.QALabel
import com.milavel.medicine.view.WeChatPresenter
import com.ypx.imagepicker.ImagePicker
import com.ypx.imagepicker.bean.MimeType
import com.ypx.imagepicker.data.OnImagePickCompleteListener

import java.io.File

import kotlinx.android.synthetic.main.activity_doctor_publish_article.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class PublishVideoActivity : BaseVMActivity<PublishViewModoel>() {

    /**
     * Flipped by toggle and sent as is_original "1" or "0".
     */
    private var isOriginal = false
    /**
     * Ids of the selected labels, changed by the click handlers set up in addItem.
     */
    private val ids = mutableListOf<String>()
    /**
     * Stays empty until a pick completes, and compress will not submit while it is empty.
     */
    private var mPath = ""
    /**
     * Shares the article layout, so et_title, et_content and layout_label come from it.
     */
    override fun getContentView() = R.layout.activity_doctor_publish_article

    override fun providerVMClass() = PublishViewModoel::class.java

    override fun initWidget() {
        super.initWidget()
        topbar?.let {
            it.setTitle("发布视频")
            it.setBackgroundDividerEnabled(true)
            it.addLeftBackImageButton().setOnClickListener {
                finish()
            }
            it.addRightTextButton("提交审核", QMUIViewHelper.generateViewId())
                    .setOnClickListener {
                        compress()
                    }
        }
        // The image grid is hidden and iv_add is used as the single video slot.
        pic_layout.visibility = View.GONE
        iv_add.visibility = View.VISIBLE
        iv_add.setOnClickListener {
            selectVideo()
        }
        iv_original.setOnClickListener {
            toggle()
        }
    }

    override fun initData() {
        super.initData()
        mViewModel?.getLabels()
    }

    /**
     * The icon is chosen from the old value before the flip, so when false it shows the open icon
     * and becomes true.
     */
    private fun toggle() {
        if (isOriginal) {
            iv_original.setImageResource(R.mipmap.ic_user_push_close)
        } else {
            iv_original.setImageResource(R.mipmap.ic_user_putsh_open)
        }
        isOriginal = !isOriginal
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.let {
            it.labelData.observe(this, Observer { list ->
                freshLocal(list)
            })
            // Any emission is treated as success; the payload is not read.
            it.videoData.observe(this, Observer { pic ->
                dismissProgressDialog()
                SimpleToast.show("提交成功")
                finish()
            })
        }
    }

    /**
     * The label id travels in the view's tag so the click handler can toggle it in ids.
     */
    fun addItem(value: QALabel, params: ViewGroup.LayoutParams) {
        val view = LayoutInflater.from(this)
                .inflate(R.layout.item_list_feedback_label, null, false) as QMUIRoundButton
        view.text = value.name
        view.tag = value.id
        view.setOnClickListener {
            if (ids.contains(it.tag)) {
                ids.remove(it.tag)
                it.isSelected = false
            } else {
                ids.add(it.tag as String)
                it.isSelected = true
            }
        }
        layout_label.addView(view, params)
    }

    fun freshLocal(list: List<QALabel>) {
        layout_label.removeAllViews()
        // The same margins are shared by all buttons: 0 left, 5dp top, 10dp right, 5dp bottom.
        val params = ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT)
        params.setMargins(0, TDevice.dipToPx(resources, 5f), TDevice.dipToPx(resources, 10f), TDevice.dipToPx(resources, 5f))
        list.forEach {
            addItem(it, params)
        }
    }

    /**
     * The title is checked first, then the description; the video check comes only after the
     * labels are joined.
     */
    private fun compress() {
        val content = et_content.text.toString().trim()
        val title = et_title.text.toString().trim()
        when {
            title.isNullOrEmpty() -> {
                SimpleToast.show("请输入文章标题！")
                et_title.requestFocus()
            }
            content.isNullOrEmpty() -> {
                SimpleToast.show("请输入描述！")
                et_content.requestFocus()
            }
            else -> {
                // Joins ids with "|", so ["2","5"] becomes "2|5", and no selection gives "".
                var ids_ = ""
                if (ids.isNotEmpty()) {
                    val buffer = StringBuilder()
                    ids.forEach {
                        buffer.append(it).append("|")
                    }
                    buffer.deleteCharAt(buffer.length - 1)
                    ids_ = buffer.toString()
                }
                // Without a picked video, a toast is shown and nothing is sent.
                if (mPath.isNullOrEmpty()) {
                    SimpleToast.show("請上傳視頻！")
                } else {
                    // No compression step here, so the dialog opens and the upload starts at once.
                    showProgressDialog()
                    commit(content, ids_)
                }
            }
        }
    }

    /**
     * Builds the same text fields as the article form and adds one file part from mPath.
     */
    private fun commit(content: String, ids: String) {
        var body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("content", content)
                .addFormDataPart("title", et_title.text.toString().trim())
                .addFormDataPart("puid", AccountHelper.getUserId())
                .addFormDataPart("is_original", if (isOriginal) "1" else "0")
                .addFormDataPart("labels", if (ids.isNullOrEmpty()) "" else ids)
        val file = File(mPath)
        // The part name is "vedio" and the media type is fixed at video/mp4.
        body.addFormDataPart("vedio", file.name, file.asRequestBody("video/mp4".toMediaTypeOrNull()))
        // The reply comes back through videoData, observed in startObserve.
        mViewModel?.publishVideo(body.build())
    }

    /**
     * Only videos of 1,000 ms to 20*60*1000 = 1,200,000 ms (20 minutes) can be chosen, with
     * single-video picking turned on.
     */
    private fun selectVideo() {
        ImagePicker.withMulti(WeChatPresenter())
                //设置选择的最大数
                .setMaxCount(9)
                //设置列数
                .setColumnCount(4)
                //配置需要显示的资源和过滤条件
                .mimeTypes(MimeType.ofVideo())
                .filterMimeTypes(MimeType.GIF)
                //配置是否要在第一个Item显示预览相机
                .showCamera(true)
                //设置是否允许预览图片
                .setPreview(true)
                //配置是否要预览视频
                .setPreviewVideo(true)
                .setVideoSinglePick(true)
                .setSinglePickImageOrVideoType(true)
                .setSinglePickWithAutoComplete(false)
                //设置是否显示原图选中
                .setOriginal(true)
                //设置原图开关默认是否选中
                .setDefaultOriginal(false)
                //设置选择模式
                .setSelectMode(0)
                //设置选择最大视频时长，单位为毫秒
                .setMaxVideoDuration(20 * 60 * 1000L)
                //设置选择最小视频时长，单位为毫秒
                .setMinVideoDuration(1000)
                .pick(this, OnImagePickCompleteListener {
                    // Only the first picked item is used; its path replaces mPath, and its
                    // thumbnail is loaded into iv_add.
                    it[0]?.let {
                        mPath = it.path
                        GlideUtitls.loadPhoto(this, iv_add, mPath, false)
                    }
                })
    }
}
