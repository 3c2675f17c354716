/*
 * Shows the user's prescription list. The "param" string extra is read as a room id, with an empty
 * string when the extra is absent. That id goes to a RecipeListFragment placed in the fragment
 * container under a back-button top bar.
 */
package com.milavel.medicine.ui.user.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.os.Bundle
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.basic.BaseActivity
import com.milavel.medicine.R
import com.milavel.medicine.ui.user.fragment.RecipeListFragment

class MyRecipeActivity : BaseActivity() {

    /**
     * Never null, so RecipeListFragment.newInstance always receives a string.
     */
    var roomId = ""

    override fun initBundle(bundle: Bundle?): Boolean {
        roomId = intent.getStringExtra("param") ?: ""
        return super.initBundle(bundle)
    }

    override fun getContentView(): Int = R.layout.activity_common_list
    override fun initWidget() {
        super.initWidget()
        //标题
        findViewById<QMUITopBarLayout>(R.id.topbar)?.also { topbar ->
            topbar.setTitle("我的处方单")
            topbar.setBackgroundDividerEnabled(false)
            topbar.addLeftBackImageButton().setOnClickListener {
                finish()
            }
        }
        addFragment(com.milavel.base.R.id.fragment_container, RecipeListFragment.newInstance(roomId))
    }
}
