/*
 * Shows one group's portrait, name and horizontal member list, and lets the user leave the group
 * after confirming a dialog. The group id from the "param" extra drives the view-model requests:
 * members and group info on load and again on a GroupDetailRefresh event, and quit after
 * confirmation. Results come back through the memberData, infoData and quitData observers, which
 * fill the list, fill the header, or post a QuitEvent and close the screen. A progress dialog is
 * shown before each request and is dismissed only by the infoData or quitData observer.
 */
package com.milavel.medicine.ui.msg.activity

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.bean.currentDialogStyle
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.msg.adapter.GroupMemberAdapter
import com.milavel.medicine.ui.msg.bean.GroupDetailRefresh
import com.milavel.medicine.ui.msg.bean.QuitEvent
import com.milavel.medicine.ui.msg.viewmodel.GroupDetailViewModel
import de.hdodenhof.circleimageview.CircleImageView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GroupDetailActivity : BaseVMActivity<GroupDetailViewModel>() {
    /**
     * Set in initBundle and used by every request below, so it must be assigned before initData,
     * onRefresh or quit run; reading it earlier throws for an uninitialized lateinit.
     */
    private lateinit var mId: String
    private var mAdapter: GroupMemberAdapter? = null
    override fun getContentView(): Int = R.layout.activity_group_detail

    override fun initBundle(bundle: Bundle?): Boolean {
        // A null bundle and a missing key both collapse to "", so the one emptiness check covers
        // both cases; returning false then skips the base initBundle.
        mId = bundle?.getString("param") ?: ""
        if (mId.isEmpty()) {
            SimpleToast.show("缺少id")
            return false
        }
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()
        val topBar = findViewById<QMUITopBarLayout>(R.id.topbar)
        topBar?.apply {
            setTitle("群组信息")
            addLeftBackImageButton().setOnClickListener { finish() }
        }
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(
                this@GroupDetailActivity,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            // The observers reach the adapter through a safe call, so a member list that arrives
            // while this is still null is dropped rather than crashing.
            mAdapter = GroupMemberAdapter(this@GroupDetailActivity, 0)
            adapter = mAdapter
        }
        findViewById<QMUIRoundButton>(R.id.bt_quit).setOnClickListener { quit() }
    }

    override fun initData() {
        super.initData()
        mViewModel.apply {
            // One dialog covers both requests, but it is closed when group info arrives, so it may
            // disappear before the member list is filled.
            showProgressDialog()
            getMembers(mId)
            getGroupInfo(mId)
        }
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.apply {
            memberData.observe(this@GroupDetailActivity) {
                mAdapter?.resetItem(it)
                // The count comes from the received list size, e.g. five members gives "(5)".
                findViewById<TextView>(R.id.tv_count).text = "全部群成员(${it.size})"
            }
            infoData.observe(this@GroupDetailActivity) {
                dismissProgressDialog()
                GlideUtitls.loadPhoto(
                    this@GroupDetailActivity,
                    findViewById<CircleImageView>(R.id.iv_group_portrait),
                    it.pic,
                    false
                )
                findViewById<TextView>(R.id.tv_group_nickname).text = it.name
                findViewById<QMUIRoundButton>(R.id.bt_quit).text = "退出"
            }
            quitData.observe(this@GroupDetailActivity) {
                dismissProgressDialog()
                SimpleToast.show("退出成功")
                // The event is posted before finish so that subscribers elsewhere can react to the
                // departure.
                EventBus.getDefault().post(QuitEvent())
                finish()
            }
        }
    }

    override fun providerVMClass(): Class<GroupDetailViewModel>? = GroupDetailViewModel::class.java

    private fun quit() {
        QMUIDialog.MessageDialogBuilder(this).apply {
            setTitle("温馨提示")
            setMessage("您确认要退出此群吗？")
            addAction("取消") { dialog, _ -> dialog.dismiss() }
            // The confirm action carries the negative action property; the progress dialog shown
            // here is closed by the quitData observer once the quit request returns.
            addAction(
                0,
                "确定",
                QMUIDialogAction.ACTION_PROP_NEGATIVE
            ) { dialog, _ ->
                showProgressDialog()
                mViewModel.quit(mId)
                dialog.dismiss()
            }
            create(currentDialogStyle).show()
        }
    }

    /**
     * Repeats initData's two requests. SelectGroupMemberActivity posts this event after a
     * successful invite, so the member list and count update when the user comes back.
     */
    @Subscribe
    fun onRefresh(event: GroupDetailRefresh) {
        mViewModel.apply {
            showProgressDialog()
            getMembers(mId)
            getGroupInfo(mId)
        }
    }
}
