/*
 * Shows a prompt about a pushed recipe with two buttons. The close button just finishes this
 * screen. The see button opens the recipe detail screen for the id passed in "param", then
 * finishes this screen.
 */
package com.milavel.medicine.ui.user.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.basic.BaseActivity
import com.milavel.base.utils.ActivityHook
import com.milavel.medicine.R

class PushRecipeActivity : BaseActivity(), View.OnClickListener {

    private var mId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityHook.hookOrientation(this)
        super.onCreate(savedInstanceState)
    }

    override fun initWidget() {
        super.initWidget()
        // A missing extra becomes an empty string, so mId is never null. An empty mId makes the
        // see button finish without opening anything.
        mId = intent.getStringExtra("param") ?: ""
        findViewById<QMUIRoundButton>(R.id.bt_close).setOnClickListener(this)
        findViewById<QMUIRoundButton>(R.id.bt_see).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bt_close -> finish()
            R.id.bt_see -> {
                // The detail screen rejects an empty id in its own initBundle, so this guard
                // avoids opening it only to have it refuse.
                if (mId.isNotEmpty()) {
                    startActivity(Intent(this, RecipeDetailActivity_::class.java).putExtra("param", mId))
                }
                finish()
            }
        }
    }

    override fun getContentView(): Int =R.layout.activity_push_receipe
}
