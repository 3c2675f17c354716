/*
 * Shows the user's saved addresses in a refreshable list and lets them set a default or delete one
 * through a long-press menu followed by a confirmation dialog. A confirmed action shows a progress
 * dialog and calls the view model, and the observers on deleteData and defaultData close that
 * dialog, show a toast and reload the list. The fragment registers with EventBus when its widgets
 * are set up and unregisters in onDestroy, so AddressEvent and RefreshEvent posted elsewhere reach
 * it only in between. In select mode a tap posts the chosen address and finishes the host
 * activity.
 */
package com.milavel.medicine.ui.address.fragment

import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.basic.BaseRecyclerFragment
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.EmptyEvent
import com.milavel.base.bean.RefreshEvent
import com.milavel.base.bean.currentDialogStyle
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.medicine.ui.account.activity.LoginActivity
import com.milavel.medicine.ui.address.activity.EditAddressActivity
import com.milavel.medicine.ui.address.adapter.AddressAdapter
import com.milavel.medicine.ui.address.bean.AddressEvent
import com.milavel.medicine.ui.address.bean.AdressBean
import com.milavel.medicine.ui.address.viewmodel.AddressViewModel
import com.milavel.medicine.ui.shop.bean.SelectAddressEvent
import java.io.Serializable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 地址列表
 */
class AddressListFragment : BaseRecyclerFragment<AddressViewModel, AdressBean>(),
    BaseRecyclerAdapter.OnItemLongClickListener {

    /**
     * Select-mode flag, false unless newInstance is given true; onItemClick reads it to decide
     * whether a tap picks an address.
     */
    private var mSelect by argument(false)

    companion object {
        fun newInstance(select: Boolean = false): AddressListFragment {
            val fragment = AddressListFragment()
            fragment.mSelect = select
            return fragment
        }
    }

    /**
     * A null item, such as for a position with no data behind it, opens no menu.
     */
    override fun onLongClick(position: Int, itemId: Long) {
        val item = mAdapter?.getItem(position)
        if (item != null) {
            showMenuDialog(item.id, position)
        }
    }

    override fun setErrorHint(): String {
        return "还没有添加地址！"
    }

    override fun getAdapter(): BaseRecyclerAdapter<AdressBean> {
        val adapter = AddressAdapter(requireContext(), 0)
        adapter.setOnItemLongClickListener(this)
        return adapter
    }

    /**
     * Each result closes the progress dialog opened by delete or setDefault, then calls
     * onRefreshing so the list reloads with the changed addresses.
     */
    override fun startObserve() {
        super.startObserve()
        mViewModel?.apply {
            deleteData.observe((this@AddressListFragment), Observer<EmptyBean> {
                dismissProgressDialog()
                SimpleToast.show("删除成功")
                onRefreshing()

            })
            defaultData.observe((this@AddressListFragment)) {
                dismissProgressDialog()
                SimpleToast.show("设置成功")
                onRefreshing()
            }
        }
    }

    override fun initWidget(root: View) {
        super.initWidget(root)
        // Registration must come before any AddressEvent or RefreshEvent can be delivered;
        // onDestroy undoes it.
        EventBus.getDefault().register(this)
    }

    /**
     * Outside select mode a tap does nothing.
     */
    override fun onItemClick(model: AdressBean, position: Int) {
        if (mSelect) {
            EventBus.getDefault().post(SelectAddressEvent(model))
            activity?.finish()
        }

    }

    override fun providerVMClass(): Class<AddressViewModel>? = AddressViewModel::class.java
    override fun showEmpty(empty: Boolean) {
        super.showEmpty(empty)
        // Besides the base behaviour, posts the empty state as an EmptyEvent tagged 2 so EventBus
        // subscribers learn whether the list has entries.
        EventBus.getDefault().post(EmptyEvent(empty, 2))
    }

    override fun login() {
        SimpleToast.show("请登录")
        context?.let {
            it.startActivity(Intent(it, LoginActivity::class.java))
        }
    }


    /**
     * The chosen index picks the next dialog: 0 asks to set the default, 1 asks to delete, and the
     * menu closes after either choice.
     */
    private fun showMenuDialog(id: String, pos: Int) {
        val items = arrayOf<CharSequence>("设为默认", "删除")
        QMUIDialog.MenuDialogBuilder(activity)
            .addItems(items) { dialog, which ->
                when (which) {
                    0 -> defaultDialog(id, pos)
                    1 -> deleteDialog(id, pos)
                }
                dialog.dismiss()
            }
            .create(currentDialogStyle).show()
    }

    private fun deleteDialog(id: String, pos: Int) {
        QMUIDialog.MessageDialogBuilder(activity)
            .setTitle("温馨提示")
            .setMessage("确定要删除吗？")
            .addAction("取消") { dialog, _ ->
                dialog.dismiss()
            }
            .addAction(0, "删除", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, index ->
                delete(id, pos)
                dialog.dismiss()
            }
            .create(currentDialogStyle)
            .show()
    }

    private fun defaultDialog(id: String, pos: Int) {
        QMUIDialog.MessageDialogBuilder(activity)
            .setTitle("温馨提示")
            .setMessage("确定设置为默认地址吗？")
            .addAction("取消") { dialog, _ ->
                dialog.dismiss()
            }
            .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, _ ->
                setDefault(id)
                dialog.dismiss()
            }
            .create(currentDialogStyle)
            .show()
    }

    /**
     * The progress dialog stays open until the deleteData observer fires.
     */
    fun delete(id: String, pos: Int) {
        showProgressDialog()
        mViewModel?.delete(id)
    }


    /**
     * The progress dialog stays open until the defaultData observer fires.
     */
    fun setDefault(id: String) {
        showProgressDialog()
        mViewModel?.setDefault(id)
    }

    /**
     * Type 1 opens the address editor with the item passed as the "param" extra; type 2 reuses the
     * set-default confirmation; any other type is ignored.
     */
    @Subscribe
    fun onEvent(event: AddressEvent) {
        when (event.type) {
            1 -> {
                context?.let {
                    val intent = Intent(it, EditAddressActivity::class.java)
                    intent.putExtra("param", event.item as Serializable?)
                    it.startActivity(intent)
                }
            }
            2 -> {
                defaultDialog(event.item.id, event.pos)
            }
        }
    }


    /**
     * Reloads the list only when the event's type is 2; any other type is ignored.
     */
    @Subscribe
    fun onEvent(event: RefreshEvent) {
        if (event.type == 2) {
            onRefreshing()
        }

    }

    /**
     * The isRegistered check keeps unregister from running if this fragment was never registered.
     */
    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

}
