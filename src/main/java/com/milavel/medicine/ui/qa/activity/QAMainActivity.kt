/*
 * Sets up the screen for a list of questions and answers. The top bar gets a title, a back button
 * that closes the screen, and a search button. The search button opens SearchCommonActivity with a
 * SearchParam limited to Type.TYPE_QA. The list itself is a QAListFragment created with null and
 * placed in the base module's fragment_container. The submit button is routed through onClick,
 * which opens AskActivity only after checkLogin passes.
 */
package com.milavel.medicine.ui.qa.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.content.Intent
import android.view.View

import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.basic.BaseActivity
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.R
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.qa.fragment.QAListFragment
import com.milavel.medicine.ui.search.activity.SearchCommonActivity
import com.milavel.medicine.ui.search.activity.SearchParam
import com.milavel.medicine.ui.search.activity.Type

class QAMainActivity : BaseActivity(), View.OnClickListener{
    override fun getContentView(): Int {
        return R.layout.activity_qa_main
    }

    override fun initWidget() {
        super.initWidget()
        val topBarLayout = findViewById<QMUITopBarLayout>(R.id.topbar)
        // If the layout has no topbar view, the whole top bar setup is skipped, including the back
        // and search buttons.
        topBarLayout?.let {
            it.setTitle("健康问答")
            it.setBackgroundDividerEnabled(false)
            it.addLeftBackImageButton().setOnClickListener { finish() }
            it.addRightImageButton(R.mipmap.ic_title_search, QMUIViewHelper.generateViewId()).setOnClickListener {
                // The empty string means the search screen opens with no keyword, limited to Q&A
                // results.
                var searchParam = SearchParam(Type.TYPE_QA, "")
                var intent= Intent(this,SearchCommonActivity:: class.java)
                intent.putExtra("param",searchParam)
                this.startActivity(intent)
            }
        }
        val viewSubmit = findViewById<QMUIRoundButton>(R.id.view_submit)
        viewSubmit.setOnClickListener(this)
        addFragment(com.milavel.base.R.id.fragment_container, QAListFragment.newInstance(null))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.view_submit -> {
                // On failure, checkLogin has already shown a toast and opened SmsLoginActivity, so
                // nothing more is done here.
                if(checkLogin()){
                    startActivity(Intent(this,AskActivity::class.java))
                }
            }
            else -> {

            }
        }
    }

    /**
     * Returns true when AccountHelper reports a login. Otherwise it shows a toast, starts
     * SmsLoginActivity on top of this screen without finishing it, and returns false.
     */
    protected fun checkLogin(): Boolean {
        if (!AccountHelper.isLogin()) {
            SimpleToast.show("请登录")
            startActivity(Intent(this, SmsLoginActivity::class.java))
            return false
        }
        return true
    }
}
