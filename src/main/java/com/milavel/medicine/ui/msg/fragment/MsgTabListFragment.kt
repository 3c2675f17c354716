/*
 * Shows a summary list with at most one reusable row for each message type "1" to "5". setData
 * copies content and num from incoming messages into the matching placeholder row, then gives the
 * collected rows to MsgTabListAdapter. Any type not added in a call stays off the list. Refresh
 * and load-more are turned off, so the list changes only when outside code calls setData. Tapping
 * a type "6" row opens GroupActivity; any other row opens SystemMsgActivity with its type.
 */
package com.milavel.medicine.ui.msg.fragment

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.milavel.base.basic.BaseFragment
import com.milavel.medicine.R
import com.milavel.medicine.ui.msg.activity.GroupActivity
import com.milavel.medicine.ui.msg.activity.SystemMsgActivity
import com.milavel.medicine.ui.msg.adapter.MsgTabListAdapter
import com.milavel.medicine.ui.msg.bean.SystemMsg

/**
 * 消息Tab列表
 */
class MsgTabListFragment : BaseFragment() {

    /**
     * Cleared and rebuilt on every setData call, then passed to the adapter.
     */
    private val items = ArrayList<SystemMsg>()

    /**
     * Each placeholder keeps its "暂无消息" title. setData updates it in place, so the same object is
     * reused across calls.
     */
    private val item1 = SystemMsg("1", "", "暂无消息", "", 0, 0)
    private val item2 = SystemMsg("2", "", "暂无消息", "", 0, 0)
    private val item3 = SystemMsg("3", "", "暂无消息", "", 0, 0)
    private val item4 = SystemMsg("4", "", "暂无消息", "", 0, 0)
    private val item5 = SystemMsg("5", "", "暂无消息", "", 0, 0)
    val mAdapter: MsgTabListAdapter = MsgTabListAdapter(ArrayList())

    override fun initWidget(root: View) {
        super.initWidget(root)
        // Refreshing and paging are both disabled; only setData changes the rows.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(
            mContext
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter

        mAdapter.setOnItemClickListener { adapter, view, i ->

            val item = mAdapter.getItem(i)
            // Type "6" rows open the group screen instead of the system message list.
            if (item.message_type == "6"){
               context?.let { it.startActivity(Intent(it, GroupActivity::class.java)) }
                return@setOnItemClickListener
            }

            context?.let {
                val intent = Intent(it, SystemMsgActivity::class.java)
                // SystemMsgActivity receives the row's type, for example "3", under the key
                // "name".
                intent.putExtra("name", item.message_type)
                it.startActivity(intent)
            }
        }
    }

    fun setData(data: List<SystemMsg>) {

        // Clearing first means a type missing from data disappears from the list on the next call.
        items.clear()

        data.forEach {

            // Types other than "1" to "5" are ignored. If data holds the same type twice, the
            // shared row is added twice, and both copies show the last values.
            when (it.message_type) {

                "1" -> {

                    item1.content = it.content
                    item1.num = it.num
                    items.add(item1)
                }
                "2" -> {

                    // Types "2" and "3" appear only when their content is non-empty. For example,
                    // type "2" with content "" is left out, while type "1" with empty content
                    // still shows.
                    if (it.content.isNotEmpty()) {
                        item2.content = it.content
                        item2.num = it.num
                        items.add(item2)
                    }
                }
                "3" -> {

                    if (it.content.isNotEmpty()) {
                        item3.content = it.content
                        item3.num = it.num
                        items.add(item3)
                    }
                }
                "4" -> {
                    item4.content = it.content
                    item4.num = it.num

                    items.add(item4)
                }
                "5" -> {
                    item5.content = it.content
                    item5.num = it.num

                    items.add(item5)
                }
            }
        }

        // Rows appear in the order of data, not in type order.
        mAdapter.setList(items)

    }

    /**
     * Supplies the layout that holds the refreshLayout and recyclerView looked up in initWidget.
     */
    override fun getLayoutId(): Int {

        return R.layout.fragment_msg_tab_list_layout
    }



}
