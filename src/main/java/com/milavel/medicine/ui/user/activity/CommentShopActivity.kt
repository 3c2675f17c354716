/*
 * Lets the user review each item of one shop order, plus logistics and service, and posts the
 * review as a multipart form. The order number arrives as the "param" bundle extra. initData asks
 * the view model for the order's items, and the infos observer gives them to CommentShopsLayout.
 * On publish, commit reads the edited items back, checks them, puts each item's pictures inline as
 * base64, turns the whole list into JSON and sends it. When commitData emits, the screen posts
 * OrderDetailRefreshEvent and closes.
 */
package com.milavel.medicine.ui.user.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.os.Bundle
import android.widget.CheckBox
import android.widget.RatingBar

import com.google.gson.Gson
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.utils.FileUtil
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.user.bean.OrderDetailRefreshEvent
import com.milavel.medicine.ui.user.viewmodel.CommentShopViewModel
import com.milavel.medicine.view.CommentShopsLayout

import java.io.File

import okhttp3.MultipartBody

import org.greenrobot.eventbus.EventBus

class CommentShopActivity : BaseVMActivity<CommentShopViewModel>() {

  private var mSn = ""

  /**
   * A missing or empty "param" shows a toast and returns false instead of calling the base class.
   */
  override fun initBundle(bundle: Bundle?): Boolean {
    mSn = bundle?.getString("param")?:""
    if(mSn.isEmpty()){
      SimpleToast.show("缺少参数")
      return false
    }
    return super.initBundle(bundle)
  }

  override fun initWidget() {
    super.initWidget()

    findViewById<QMUITopBarLayout>(R.id.topbar)?.let {
      it.setTitle("发表评价")
      it.setBackgroundDividerEnabled(false)
      it.addLeftBackImageButton().setOnClickListener {
        finish()
      }
      it.addRightTextButton("发布", QMUIViewHelper.generateViewId()).setOnClickListener {
        // Any exception thrown in commit closes the progress dialog and shows the exception
        // message, or "评价失败" if there is none.
        try {
          commit()
        }catch (e:Exception){
          dismissProgressDialog()
          SimpleToast.show(e.message?:"评价失败")
        }
      }
    }
  }

  override fun initData() {
    super.initData()
    showProgressDialog()
    mViewModel.getInfos(mSn)
  }

  override fun startObserve() {
    super.startObserve()
    mViewModel.let {
      it.infos.observe(this) { datas ->
        dismissProgressDialog()

        findViewById<CommentShopsLayout>(R.id.layout).setData(datas)
      }

      it.commitData.observe(this) {
        dismissProgressDialog()

        // OrderDetailRefreshEvent is posted only after commitData emits.
        EventBus.getDefault().post(OrderDetailRefreshEvent())

        SimpleToast.show("评价成功")
        finish()
      }
    }
  }

  private fun commit() {

    val result = findViewById<CommentShopsLayout>(R.id.layout).result
    if(result.isNullOrEmpty()){
      SimpleToast.show("结果为空")
      return
    }

    // The return inside forEach exits commit itself, so one unrated item stops the submit. Items
    // checked before it may already have had their content replaced.
    result.forEach {
      if(it.desVal.isNullOrEmpty()){
        SimpleToast.show("请进行商品评分")
        return
      }
      if(it.content.isNullOrEmpty()){
        it.content = "对方未发表文字评价,系统默认好评!"
      }
    }
    // Stars are doubled and truncated, so 4.5 stars sends 9; an unrated bar gives 0 and is
    // rejected below.
    val expVal = (findViewById<RatingBar>(R.id.rating_bar_wuliu).rating * 2).toInt()
    val serVal = (findViewById<RatingBar>(R.id.rating_bar_service).rating * 2).toInt()
    // This screen sends anonymity as "1" or "0".
    val isAnonymous = if(findViewById<CheckBox>(R.id.cb_niming).isChecked)"1" else "0"

    if (expVal <= 0) {
      SimpleToast.show("请评价物流服务")
      return
    }
    if (serVal <= 0) {
      SimpleToast.show("请评价服务态度")
      return
    }

    // Files that do not exist are skipped. Two images give
    // "data:image/jpeg;base64,AAA|data:image/jpeg;base64,BBB" once the trailing "|" is removed;
    // with no images, pic is an empty string.
    result.forEach {
      var paths:List<String>? = null
      val previewer = it.previewer
      if(previewer != null){
        paths = previewer.paths
      }
      val builder = StringBuilder()
      paths?.let {
        try {
          for(path in paths){
            val file = File(path)
            if(file.exists()){
              builder.append("data:image/jpeg;base64,"+FileUtil.fileToBase64(file))
              builder.append("|")
            }
          }
        }catch (e:Exception){
          // An encoding error only shows a toast; the item keeps the pictures encoded before the
          // error, and the submit goes on.
          e.message?.let {
            SimpleToast.show(it)
          }
        }
      }

      //去掉最后一个 "|"
      if (builder.isNotEmpty()) {
        builder.deleteCharAt(builder.length -1)
      }

       it.pic = builder.toString()
    }
    showProgressDialog()
    // The item list is sent as one JSON string in the "content" field. It carries each item's
    // score, its text (or the default text) and its pic string.
    val content = Gson().toJson(result)
    val body = MultipartBody.Builder()
      .setType(MultipartBody.FORM)
      .addFormDataPart("orderSn", mSn)
      .addFormDataPart("expVal", expVal.toString())
      .addFormDataPart("serVal", serVal.toString())
      .addFormDataPart("isAnonymous", isAnonymous)
      .addFormDataPart("content", content).build()
    mViewModel.commit(body)
  }

  override fun providerVMClass(): Class<CommentShopViewModel>? {
    return CommentShopViewModel::class.java
  }

  override fun getContentView(): Int {
    return R.layout.activity_comment_shop
  }
}
