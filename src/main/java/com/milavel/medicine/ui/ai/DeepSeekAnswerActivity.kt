/*
 * Shows a menu of six image buttons, each opening one AI service in an in-app web page. onClick
 * maps the tapped view id to a type number from 1 to 6 and a page title. intoAi builds a URL
 * carrying that type and the current user id, wraps it with the title in WebActivity.Params, and
 * starts WebActivity. The top bar gets a title, no divider and a back button that finishes this
 * screen.
 */
package com.milavel.medicine.ui.ai

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.config.AccountHelper
import com.milavel.medicine.R
import com.milavel.medicine.WebActivity
import com.milavel.medicine.config.BaseVMActivity

class DeepSeekAnswerActivity : BaseVMActivity<BaseViewModel>(), View.OnClickListener {

    override fun initBundle(bundle: Bundle?): Boolean {
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()
        // The top bar is looked up as nullable, so a layout without it skips this setup instead of
        // crashing.
        val topbar: QMUITopBarLayout? = findViewById(R.id.topbar)
        topbar?.let {
            it.setTitle("AI医生")
            it.setBackgroundDividerEnabled(false)
            it.addLeftBackImageButton()
                .setOnClickListener {
                    finish()
                }
        }

        // These six views are used without a null check, so each id must exist in
        // activity_deepseek_answer or startup throws.
        findViewById<ImageView>(R.id.ivAiType01).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivAiType02).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivAiType03).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivAiType04).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivAiType05).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivAiType06).setOnClickListener(this)
    }

    override fun startObserve() {
        super.startObserve()
    }

    override fun getContentView() = R.layout.activity_deepseek_answer

    override fun providerVMClass() = BaseViewModel::class.java

    /**
     * A null view, or any id other than the six, matches no branch and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivAiType01 -> {
                intoAi(1, "AI健康问答")
            }

            R.id.ivAiType02 -> {
                intoAi(2, "AI亚健康筛查")
            }

            R.id.ivAiType03 -> {
                intoAi(3, "AI健康管理方案")
            }

            R.id.ivAiType04 -> {
                intoAi(4, "AI智能设备调理")
            }

            R.id.ivAiType05 -> {
                intoAi(5, "AI找医生")
            }

            R.id.ivAiType06 -> {
                intoAi(6, "AI客服")
            }

        }
    }

    fun intoAi(
        type: Int,
        title: String,
    ) {
        // The user id is read at tap time, so it is whoever is logged in then; for example,
        // ivAiType03 yields type=3 with that uid.
        val url =
            "http://ai-doctor.example/interface.php/user/Goods/deepseekView2?type=$type&uid=${AccountHelper.getUserId()}&isApp=1"
        val param = WebActivity.Params(title, url)
        val intent = Intent(this, WebActivity::class.java)
        // putExtra only accepts Params here because it is Parcelable or Serializable.
        intent.putExtra("param", param)
        startActivity(intent)
    }
}
