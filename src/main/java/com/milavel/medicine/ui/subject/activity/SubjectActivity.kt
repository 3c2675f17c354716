/*
 * Shows a list screen for one QALabel that arrives in the launch bundle under "param". initBundle
 * reads the label before initWidget runs. initWidget then titles the top bar with the label's
 * name, makes its back button finish the activity, and adds a SubjectListFragment for the label's
 * id to the fragment container.
 */
package com.milavel.medicine.ui.subject.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.os.Bundle
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.basic.BaseActivity
import com.milavel.medicine.R
import com.milavel.medicine.ui.qa.bean.QALabel
import com.milavel.medicine.ui.subject.fragment.SubjectListFragment

class SubjectActivity : BaseActivity() {
    private lateinit var mId: QALabel

    override fun initBundle(bundle: Bundle?): Boolean {
        // A missing bundle or param makes this cast throw, because null cannot be cast to the
        // non-null QALabel type.
        mId = bundle?.getSerializable("param") as QALabel
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()
        val topbar = findViewById<QMUITopBarLayout>(R.id.topbar)
        topbar?.let {

            it.setTitle(mId.name)
            it.setBackgroundDividerEnabled(false)
            it.addLeftBackImageButton().setOnClickListener { _ ->
                finish()
            }
            // This sits inside let, so the fragment is added only when the layout provides a
            // topbar.
            addFragment(com.milavel.base.R.id.fragment_container, SubjectListFragment.newInstance(mId.id))
        }

    }

    override fun getContentView(): Int {
        return R.layout.activity_common_list
    }
}
