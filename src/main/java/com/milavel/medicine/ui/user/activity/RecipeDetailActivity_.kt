/*
 * Shows one recipe. The recipe id from the launching intent drives a view-model load on every
 * resume. The observed goods list fills the item list, total price, item count, the status text
 * and the right button. Handling the first item also requests hospital and doctor details, which
 * arrive through a separate observer. The right button's action is chosen by its current label, so
 * the labels set in handleData must match those checked in rightClick exactly. Adopting posts a
 * form to the view model and opens order confirmation once the purchase data comes back.
 */
package com.milavel.medicine.ui.user.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.makeramen.roundedimageview.RoundedImageView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.media.ImageGalleryActivity
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.StringUtils
import com.milavel.doctor.util.BigDecimalUtils
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.shop.activity.ConfirmOrderActivity
import com.milavel.medicine.ui.shop.activity.PayActivity
import com.milavel.medicine.ui.shop.activity.PayParams
import com.milavel.medicine.ui.user.bean.ApplyDetailEvent
import com.milavel.medicine.ui.user.bean.RecipeGoodsBean
import com.milavel.medicine.ui.user.viewmodel.RecipeDetailViewModel
import com.milavel.medicine.view.RecipeItemsLayout

import okhttp3.MultipartBody

import org.greenrobot.eventbus.Subscribe

class RecipeDetailActivity_ : BaseVMActivity<RecipeDetailViewModel>(), View.OnClickListener {

    /**
     * Set in initBundle and required to be non-empty. It is passed to every view-model call and to
     * the order-confirmation data.
     */
    private var mRecipeId = ""
    /**
     * Holds the first goods item of the last loaded list and supplies the order number and picture
     * for clicks. It is null until data arrives, so those clicks do nothing before then.
     */
    private var mDetail: RecipeGoodsBean? = null
    private var mAgentsNum = ""

    override fun initBundle(bundle: Bundle?): Boolean {
        mRecipeId = bundle?.getString("param") ?: ""
        // An empty id stops here with a toast and returns false without calling the base
        // initBundle.
        if (mRecipeId.isEmpty()) {
            SimpleToast.show("缺少参数")
            return false
        }
        return super.initBundle(bundle)
    }

    override fun getContentView(): Int = R.layout.activity_recipe_detail

    override fun providerVMClass(): Class<RecipeDetailViewModel> = RecipeDetailViewModel::class.java

    override fun initWidget() {
        super.initWidget()
        findViewById<QMUITopBarLayout>(R.id.topbar)?.run {
            setTitle("处方详情")
            setBackgroundDividerEnabled(false)
            addLeftBackImageButton().setOnClickListener {
                finish()
            }
        }
        findViewById<Button>(R.id.bt_right).setOnClickListener(this)
        findViewById<Button>(R.id.bt_left).setOnClickListener(this)
        findViewById<RoundedImageView>(R.id.iv_item).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so the state and buttons are refreshed after returning from the
        // order or payment screens.
        getData()
    }

    private fun getData() {
        // The listData observer dismisses this dialog. directBuy shows it again, and the buyData
        // observer dismisses it.
        showProgressDialog()
        mViewModel.lookArRecipe(mRecipeId)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.run {
            listData.observe(this@RecipeDetailActivity_) {
                dismissProgressDialog()
                // The whole list goes to the item layout even when it is empty. Price, count and
                // header are only updated for a non-empty list, so an empty result leaves the
                // previous values on screen.
                findViewById<RecipeItemsLayout>(R.id.layout).setDatas(it.toMutableList())
                if (it.isNotEmpty()) {
                    handleData(it[0])
                    var money = 0.0
                    var num = 0
                    it.forEach {
                        money += it.goods_price.toDouble() * it.num.toInt()
                        num += it.num.toInt()
                    }
                    // Type "3" shows the raw sum through %s, so 24.0 prints as ¥24.0. Other types
                    // multiply the sum by the first item's agents_num via BigDecimalUtils.mul,
                    // e.g. 24.0 × 2 for agents_num "2".
                    if (it[0].type == "3") {
                        findViewById<TextView>(R.id.tv_money).text = String.format("¥%s", money)
                    } else {
                        findViewById<TextView>(R.id.tv_money).text =
                            String.format("¥%s", BigDecimalUtils.mul(money, it[0].agents_num.toDouble(), 2))
                    }
                    findViewById<TextView>(R.id.dutyCount).text = "(共${num}件)"
                }
            }
            buyData.observe(this@RecipeDetailActivity_) {
                dismissProgressDialog()
                // The returned object is changed in place to carry this recipe id and type "3"
                // before it is handed to order confirmation.
                startActivity(Intent(this@RecipeDetailActivity_, ConfirmOrderActivity::class.java).putExtra("param", it.apply {
                    id = mRecipeId
                    type = "3"
                }))
            }
            // Delivered in answer to the getDetail call that handleData makes on each list load.
            detailData.observe(this@RecipeDetailActivity_) {
                findViewById<TextView>(R.id.tv_hospital).text = it.hospital_name
                findViewById<TextView>(R.id.tv_name).text = it.doctor_name
            }
        }
    }

    /**
     * Hides bt_left first so only status "2" shows it again; each reload therefore resets it. Also
     * requests the hospital and doctor details each time a list arrives.
     */
    private fun handleData(bean: RecipeGoodsBean?) {
        bean?.run {
            mDetail = this
            findViewById<Button>(R.id.bt_left).visibility = View.GONE
            mViewModel.getDetail(mRecipeId)
            GlideUtitls.loadPhoto(this@RecipeDetailActivity_, findViewById<RoundedImageView>(R.id.iv_item), pic, false)
            // add_time must be a numeric string, or toLong throws.
            findViewById<TextView>(R.id.tv_date).text = StringUtils.stampToDate4(add_time.toLong())
            findViewById<TextView>(R.id.tv_result).text = result
            findViewById<TextView>(R.id.tv_charge).text = advice
            // Type "3" hides the dose, days, usage and frequency section. Other types show it and
            // fill it from the first item.
            if (type == "3") {
                findViewById<ConstraintLayout>(R.id.infoAttrLayout).visibility = View.GONE
            } else {
                findViewById<ConstraintLayout>(R.id.infoAttrLayout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.doseCount).text = this.agents_num
                findViewById<TextView>(R.id.dosageCount).text = this.agent_day
                findViewById<TextView>(R.id.usageEdt).text = this.usage
                findViewById<TextView>(R.id.frequencyEdt).text = this.frequency
            }
            // Status "3" is split further by order_status "1". Any status other than "2", "3" or
            // "4" leaves the state text and right button as they were.
            when (status) {
                "2" -> {
                    findViewById<TextView>(R.id.tv_state).text = "待采纳"
                    findViewById<Button>(R.id.bt_left).visibility = View.VISIBLE
                    findViewById<Button>(R.id.bt_right).text = "一键采纳"
                    findViewById<Button>(R.id.bt_right).setTextColor(Color.parseColor("#FFFFFF"))
                    findViewById<Button>(R.id.bt_right)
                        .setBackgroundColor(Color.parseColor("#F8B54A"))
                }
                "3" -> {
                    if ("1" == this.order_status) {
                        findViewById<TextView>(R.id.tv_state).text = "待支付"
                        findViewById<Button>(R.id.bt_right).text = "去支付"
                        findViewById<Button>(R.id.bt_right).setTextColor(Color.parseColor("#FFFFFF"))
                        findViewById<Button>(R.id.bt_right)
                            .setBackgroundColor(Color.parseColor("#FF0000"))
                    } else {
                        findViewById<TextView>(R.id.tv_state).text = "已采纳"
                        findViewById<Button>(R.id.bt_right).text = "查看订单"
                        findViewById<Button>(R.id.bt_right).setTextColor(Color.parseColor("#FFFFFF"))
                        findViewById<Button>(R.id.bt_right)
                            .setBackgroundColor(Color.parseColor("#539CFB"))
                    }
                }
                "4" -> {
                    findViewById<TextView>(R.id.tv_state).text = "已放弃"
                    findViewById<Button>(R.id.bt_right).text = "删除"
                    findViewById<Button>(R.id.bt_right).setTextColor(Color.parseColor("#777777"))
                    findViewById<Button>(R.id.bt_right)
                        .setBackgroundColor(Color.parseColor("#E4E4E4"))
                }
            }
        }
    }

    /**
     * Acts on the button's visible label, not on the status, so each label here must equal the one
     * handleData sets. A label that matches no branch, such as the status "4" one, does nothing.
     * Nothing happens at all when checkLogin returns false.
     */
    private fun rightClick(text: String) {
        if (!checkLogin()) return
        when (text) {
            "一键采纳" -> directBuy()
            "查看订单" -> {
                mDetail?.run {
                    startActivity(
                        Intent(this@RecipeDetailActivity_, OrderDetailActivity::class.java)
                            .putExtra("param", this.order_sn)
                    )
                }
            }
            "去支付" -> {
                mDetail?.run {
                    startActivity(
                        Intent(this@RecipeDetailActivity_, PayActivity::class.java)
                            .putExtra("param", PayParams(this.order_sn, "2"))
                    )
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bt_left -> {
                finish()
            }
            R.id.bt_right -> {
                rightClick((v as Button).text.toString())
            }
            // Opens the gallery on the first item's picture, only after mDetail has been set by a
            // load.
            com.hyphenate.easeim.R.id.iv_item -> {
                mDetail?.run { ImageGalleryActivity.show(this@RecipeDetailActivity_, StringUtils.getPhoto(pic)) }
            }
        }
    }

    /**
     * Sends type "3" and the recipe id as multipart form fields. The response comes back through
     * buyData, whose observer opens order confirmation.
     */
    private fun directBuy() {
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("type", "3")
            .addFormDataPart("typeId", mRecipeId)
        showProgressDialog()
        mViewModel?.directBuy(builder.build())
    }

    /**
     * Whenever an ApplyDetailEvent is delivered, reloads the recipe the same way onResume does.
     */
    @Subscribe
    fun onEvent(event: ApplyDetailEvent) {
        getData()
    }
}
