/*
 * Lists the user's questions in a recycler fragment, with MyQAListViewModel supplying the data and
 * MyQAAdapter drawing the rows. Tapping a row opens QADetailActivity with the question id as the
 * "param" extra. login() shows a toast and opens the SMS login screen.
 */
package com.milavel.medicine.ui.user.fragment

import android.content.Intent
import android.view.View

import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.qa.activity.QADetailActivity
import com.milavel.medicine.ui.qa.bean.QABean
import com.milavel.medicine.ui.user.adapter.MyQAAdapter
import com.milavel.medicine.ui.user.viewmodel.MyQAListViewModel

import java.io.Serializable

class MyQAListFragment : BaseRecyclerFragment<MyQAListViewModel, QABean>() {
    override fun providerVMClass(): Class<MyQAListViewModel>? {
        return MyQAListViewModel::class.java
    }

    override fun getAdapter(): BaseRecyclerAdapter<QABean> {
        return MyQAAdapter(context, 2)
    }

    override fun initWidget(root: View) {
        super.initWidget(root)
    }

    override fun onItemClick(model: QABean, position: Int) {
        // Nothing happens on a tap while the fragment is detached, because no Intent can be built
        // without a context.
        if (context != null) {
            val id = model.id
            val intent = Intent(context, QADetailActivity::class.java)
            // The question id is handed to the detail screen as the "param" extra
            if (id == null) {
                // A bare null would match several putExtra overloads, so the cast picks the
                // Serializable one; the extra is still added, with a null value.
                intent.putExtra("param", null as Serializable?)
            } else {
                // The cast makes the id go in through the CharSequence overload of putExtra.
                intent.putExtra("param", id as CharSequence)
            }
            context!!.startActivity(intent)
        }
    }

    override fun login() {
        SimpleToast.show("请登录")
        // Same guard as onItemClick: the login screen is only started while a context exists.
        if (context != null) {
            context!!.startActivity(Intent(context, SmsLoginActivity::class.java))
        }
    }

    companion object {
        fun newInstance(): MyQAListFragment {
            return MyQAListFragment()
        }
    }
}
