/*
 * Lets the user rate a finished doctor consultation on three scores, write a comment, attach up to
 * three pictures and post it all as a multipart form. The order shown comes from a sticky
 * CommentDoctorEvent caught by onEvent and kept in mDetail, which initData shows and commit reads
 * for the order code. The "发布" button runs compress, which checks the scores, compresses any
 * pictures with Biscuit in the background and then calls commit. commit hands the form to the view
 * model, and the commitData observer closes the screen once a result arrives.
 */
package com.milavel.medicine.ui.user.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.text.TextUtils
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView

import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.seek.biscuit.Biscuit
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.StringUtils
import com.milavel.base.view.PicturesPreviewer
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.user.bean.CommentDoctorEvent
import com.milavel.medicine.ui.user.viewmodel.CommentDoctorViewModel

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import org.greenrobot.eventbus.Subscribe

class CommentDoctorActivity:BaseVMActivity<CommentDoctorViewModel>() {

  /**
   * Set only by onEvent; while null, initData fills nothing and compress returns without any
   * message.
   */
  private var mDetail: CommentDoctorEvent? = null

  override fun initWidget() {
    super.initWidget()

    findViewById<QMUITopBarLayout>(R.id.topbar)?.let {
      it.setTitle("发表评价")
      it.setBackgroundDividerEnabled(true)
      it.addLeftBackImageButton().setOnClickListener {
        finish()
      }
      // The publish button does not post directly: compress validates first and reaches commit
      // only if every check passes.
      it.addRightTextButton("发布", QMUIViewHelper.generateViewId()).setOnClickListener {
        compress()
      }
    }

    // The picture picker allows at most three images, so at most three "pic[]" parts are uploaded.
    findViewById<PicturesPreviewer>(R.id.pic_layout).setMaxSelectCount(3)
  }

  override fun initData() {
    super.initData()
    mDetail?.let {
      findViewById<TextView>(R.id.tv_id).text = it.order_code
      findViewById<TextView>(R.id.tv_state).text = "已完成"
      findViewById<TextView>(R.id.tv_name).text = it.doctor_name
      findViewById<TextView>(R.id.tv_relation).text = "${it.patient_name}（${it.patient_relation}）"

      GlideUtitls.loadPhoto(this, findViewById<CircleImageView>(R.id.iv_portrait), it.doctor_pic, false)
      // Type "2" shows a free-consultation label in place of an amount. Otherwise refund adds a
      // suffix: money "100" with refund "1" shows "100￥（退款中）", refund "2" shows "100￥（已退款）", and
      // any other value shows "100￥".
      if (it.type.equals("2", true)) {
        //义诊金额
        findViewById<TextView>(R.id.tv_fee).text = "义诊"
      } else {
        if (it.refund == "1") {
          val str = "%s￥（退款中）".format(it.money)
          findViewById<TextView>(R.id.tv_fee).text = str
        } else if (it.refund == "2") {
          val str = "%s￥（已退款）".format(it.money)
          findViewById<TextView>(R.id.tv_fee).text = str
        } else {
          val str = "%s￥".format(it.money)
          findViewById<TextView>(R.id.tv_fee).text = str
        }
      }

      findViewById<TextView>(R.id.tv_date).text = StringUtils.stampToDateDuration(it.start_time, it.end_time)

    }
  }

  /**
   * Because it is sticky, this can receive an event posted before the screen subscribed, so
   * mDetail may already be set when initData runs.
   */
  @Subscribe(sticky = true)
  fun onEvent(detail: CommentDoctorEvent){
    mDetail = detail
  }


  override fun startObserve() {
    super.startObserve()
    // Any value from commitData counts as success: it closes the dialog that compress opened,
    // shows a toast and ends the screen.
    mViewModel.commitData.observe(this) {
      dismissProgressDialog()
      SimpleToast.show("发布成功")
      finish()
    }
  }

  private fun compress() {
    if(mDetail == null){
      return
    }
    // Stars are doubled and truncated, so 3.5 stars sends 7 and 5 stars sends 10; an unrated bar
    // gives 0.
    val special_knowledge_level = (findViewById<RatingBar>(R.id.rating_bar_zhuanye).rating * 2).toInt()
    val communicate_ability = (findViewById<RatingBar>(R.id.rating_bar_goutong).rating * 2).toInt()
    val service_attitude = (findViewById<RatingBar>(R.id.rating_bar_service).rating * 2).toInt()

    var comment = findViewById<EditText>(R.id.et_content_cd).text.toString().trim()

    // A score of 0 or less means that bar was never rated, so the form is not sent.
    if (special_knowledge_level <= 0) {
      SimpleToast.show("请评价医生专业知识")
      return
    }
    if (communicate_ability <= 0) {
      SimpleToast.show("请评价医生沟通能力")
      return
    }
    if (service_attitude <= 0) {
      SimpleToast.show("请评价医生服务态度")
      return
    }

    // An empty or whitespace-only comment is replaced by the default good-review text, so the
    // content field is never empty.
    if (comment.isEmpty()) {
      comment = "对方未发表文字评价,系统默认好评!"
    }

    //添加图片则压缩
    val paths = findViewById<PicturesPreviewer>(R.id.pic_layout).paths
    if(!paths.isNullOrEmpty()){
      showProgressDialog()
      Biscuit.with(this)
        .path(paths)
        .listener {
          // Only the paths in mSuccessPaths are uploaded, so an image that fails to compress is
          // dropped without any message.
          commit(comment, special_knowledge_level.toString(),
            communicate_ability.toString(), service_attitude.toString(), it.mSuccessPaths)
        }.build()
        .asyncCompress()
    }else{
      // The progress dialog is shown here as well as before compression on the other branch.
      showProgressDialog()
      commit(comment, special_knowledge_level.toString(),
        communicate_ability.toString(), service_attitude.toString(), mutableListOf())
    }

  }

  private fun commit(comment: String, special_knowledge_level: String, communicate_ability: String,
                     service_attitude: String, it: MutableList<String>) {

    val builder = MultipartBody.Builder()
      .setType(MultipartBody.FORM)
      .addFormDataPart("content", comment)
      .addFormDataPart("specVal", special_knowledge_level)
      .addFormDataPart("commVal", communicate_ability)
      .addFormDataPart("serVal", service_attitude)
      .addFormDataPart("orderCode", mDetail?.order_code ?: "")

    // Anonymity is sent as "2" when the box is ticked and "1" when it is not.
    val value = if (findViewById<CheckBox>(R.id.cb_item).isChecked) {
      "2"
    } else {
      "1"
    }
    builder.addFormDataPart("isAnonymity", value)

    if (it.isNotEmpty()) {
      val mediaType = "image/*".toMediaTypeOrNull()
      for (path in it) {
        if (TextUtils.isEmpty(path)) {
          continue
        }
        val file = File(path)
        val body = file.asRequestBody(mediaType)
        builder.addFormDataPart("pic[]", file.name, body)
      }
    }
    mViewModel?.comment(builder.build())

  }

  override fun providerVMClass(): Class<CommentDoctorViewModel>? {
    return CommentDoctorViewModel::class.java
  }

  override fun getContentView(): Int {
    return R.layout.activity_comment_doctor
  }
}
