/*
 * Shows a list of ChuFang items backed by ChuFangViewModel, and a tap opens the detail screen for
 * that item. A login request shows a toast and then opens the SMS login activity.
 */
package com.milavel.medicine.ui.chufang.fragment

import android.content.Intent
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.chufang.activity.ChuFangDetailActivity
import com.milavel.medicine.ui.chufang.adapter.ChuFangAdapter
import com.milavel.medicine.ui.chufang.bean.ChuFang
import com.milavel.medicine.ui.chufang.viewmodel.ChuFangViewModel

class ChuFangFragment :
    BaseRecyclerFragment<ChuFangViewModel, ChuFang>() {

    override fun login() {
        SimpleToast.show("请登录")
        context?.let { c ->
            c.startActivity(Intent(c, SmsLoginActivity::class.java))
        }
    }

    override fun getAdapter(): BaseRecyclerAdapter<ChuFang> {
        return ChuFangAdapter(context, 2)
    }

    override fun onItemClick(model: ChuFang, position: Int) {
        // A null id makes the tap do nothing; otherwise the id is passed to ChuFangDetailActivity
        // under the "param" extra, and the same key is used for BaoKanListFragment's web page.
        model.id?.let {
            context?.let { c ->
                val intent = Intent(c, ChuFangDetailActivity::class.java)
                intent.putExtra("param", it)
                c.startActivity(intent)
            }
        }
    }

    override fun providerVMClass(): Class<ChuFangViewModel> = ChuFangViewModel::class.java

}
