/*
 * Hosts the delivery-address list screen: it mounts an address-list fragment, passes it the pick
 * mode read from the launch extras, and lets the user open the editor to create a new address. An
 * EmptyEvent from the event bus switches the view between an empty placeholder and the fragment
 * container.
 */
package com.milavel.medicine.ui.address.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.basic.BaseActivity
import com.milavel.base.bean.EmptyEvent
import com.milavel.medicine.R
import com.milavel.medicine.ui.address.fragment.AddressListFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class AddressActivity : BaseActivity(), View.OnClickListener {

    override fun getContentView(): Int {
        return R.layout.activity_address
    }

    /***选取模式***/
    private var mSelect: Boolean = false

    /**
     * mSelect has to be read here, before initWidget builds the fragment, or the list would always
     * start in non-select mode.
     */
    override fun initBundle(bundle: Bundle?): Boolean {
        if (bundle != null) {
            mSelect = bundle.getBoolean("param", false)
        }
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()
        val topBar = findViewById<QMUITopBarLayout>(R.id.topbar)
        topBar.setBackgroundDividerEnabled(false)
        topBar.setTitle("收货地址")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<QMUIRoundButton>(R.id.bt_new).setOnClickListener(this)
        findViewById<QMUIRoundButton>(R.id.bt_new_).setOnClickListener(this)
        // The container id comes from the base module's resources, while the other views use this
        // module's R.
        addFragment(com.milavel.base.R.id.fragment_container, AddressListFragment.newInstance(mSelect))
    }

    /**
     * The isRegistered check means onDestroy only unregisters when a registration actually
     * happened for this instance.
     */
    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    /**
     * The two views are always shown in opposite states: an empty list shows the placeholder and
     * hides the fragment, and a non-empty list does the reverse.
     */
    @Subscribe
    fun onEvent(event: EmptyEvent) {
        if (event.empty) {
            findViewById<LinearLayout>(R.id.layout_empty).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.fragment_container).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.layout_empty).visibility = View.GONE
            findViewById<FrameLayout>(R.id.fragment_container).visibility = View.VISIBLE
        }
    }

    /**
     * Both buttons start the editor without a "param" extra, so it opens in create mode because
     * its mAddress stays null.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bt_new -> {
                startActivity(Intent(this@AddressActivity, EditAddressActivity::class.java))
            }
            R.id.bt_new_ -> {
                startActivity(Intent(this@AddressActivity, EditAddressActivity::class.java))
            }
        }
    }

}
