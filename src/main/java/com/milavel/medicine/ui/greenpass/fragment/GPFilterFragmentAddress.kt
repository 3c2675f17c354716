/*
 * Builds a two-level picker whose entries are parsed from the bundled "ProvinceCity.json" asset.
 * Parents fill the left list, and the chosen parent's children fill the right list. The selection
 * is held in currentItem and currentItemChild and mirrored into both adapters. Confirming copies
 * the adapters' selections back into the fragment and sends them to filterListener; cancelling
 * sends only the code. Both lifecycle hooks call requireView, so they must run after the view
 * exists.
 */
package com.milavel.medicine.ui.greenpass.fragment

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.milavel.base.basic.BaseFragment
import com.milavel.medicine.R
import com.milavel.medicine.ui.greenpass.adapter.GPFilterLeftAdapter
import com.milavel.medicine.ui.greenpass.adapter.GPFilterRightAdapter
import com.milavel.medicine.ui.greenpass.bean.GPDepAdsBean
import com.milavel.medicine.ui.greenpass.interface_.OnFilterListener

import org.json.JSONArray

class GPFilterFragmentAddress : BaseFragment() {
    var data: List<GPDepAdsBean>? = null
    var currentItem: GPDepAdsBean? = null
        set(value) {
            field = value
            // The left adapter's highlight is kept in step with the fragment's selection.
            leftAdapter?.currentItem = value
        }
    var currentItemChild: GPDepAdsBean.Child? = null
        set(value) {
            // The child is stored only while a parent is selected, so a parent must be assigned
            // before its child.
            currentItem?.apply {
                field = value
                rightAdapter?.setList(this.child)
                rightAdapter?.currentItem = value
                // Both lists are scrolled by name match, so if names repeat, the last matching row
                // wins.
                data?.forEachIndexed { index, gpDepAdsBean ->
                    if (gpDepAdsBean.name == currentItem?.name) {
                        view?.findViewById<RecyclerView>(R.id.leftRv)?.scrollToPosition(index)
                    }
                }
                child.forEachIndexed { index, child ->
                    if (child.name == currentItemChild?.name) {
                        view?.findViewById<RecyclerView>(R.id.rightRv)?.scrollToPosition(index)
                    }
                }
            }
        }
    var filterListener: OnFilterListener? = null
    var leftAdapter: GPFilterLeftAdapter? = null
    var rightAdapter: GPFilterRightAdapter? = null

    override fun initWidget(root: View) {
        super.initWidget(root)
        requireView().findViewById<RecyclerView>(R.id.leftRv).layoutManager = LinearLayoutManager(getMContext())
        requireView().findViewById<RecyclerView>(R.id.rightRv).layoutManager = LinearLayoutManager(getMContext())

        // Cancel passes the same code 2 that ensureAddress receives on confirm.
        requireView().findViewById<TextView>(R.id.cancelTv).setOnClickListener { filterListener?.cancel(2) }
        requireView().findViewById<TextView>(R.id.ensureTv).setOnClickListener {
            // These assignments run the setters, which refill the right list and scroll both lists
            // to the chosen rows.
            currentItem = leftAdapter?.currentItem
            currentItemChild = rightAdapter?.currentItem
            filterListener?.ensureAddress(2, currentItem, currentItemChild)
        }
    }

    override fun initData() {
        super.initData()
        data = formatListData(openAssetsAdsInfo())
        leftAdapter = GPFilterLeftAdapter(data?.toMutableList()).apply {
            setOnItemClickListener { adapter, view, position ->
                val fragment = this@GPFilterFragmentAddress
                // Each parent is expected to have at least one child, because index 0 is read
                // here.
                fragment.currentItem = fragment.data!![position]
                fragment.currentItemChild = fragment.currentItem!!.child[0]
                fragment.rightAdapter?.setList(fragment.currentItem!!.child)
                fragment.rightAdapter?.currentItem = fragment.currentItem!!.child[0]
                requireView().findViewById<RecyclerView>(R.id.rightRv).scrollToPosition(0)
            }
            requireView().findViewById<RecyclerView>(R.id.leftRv).adapter = this
        }

        rightAdapter = GPFilterRightAdapter(arrayListOf()).apply {
            setOnItemClickListener { adapter, view, position ->
                currentItem = getItem(position)
            }
            requireView().findViewById<RecyclerView>(R.id.rightRv).adapter = this
        }

        // Adapters were null when show ran the setters, so a preselected parent and child are
        // pushed into them here.
        currentItem?.apply {
            leftAdapter?.currentItem = this
            rightAdapter?.setList(child)
            currentItemChild?.apply {
                rightAdapter?.currentItem = this
            }
        } ?: run {
            // With no parent passed in, the first parent and its first child are highlighted by
            // default.
            currentItemChild = data!![0].child[0]
            leftAdapter?.currentItem = data!![0]
            rightAdapter?.setList(data!![0].child)
            rightAdapter?.currentItem = currentItemChild
            requireView().findViewById<RecyclerView>(R.id.rightRv).scrollToPosition(0)
        }

    }

    /**
     * The whole asset is read in one call, using a buffer sized by available(). An empty string is
     * returned when there is no activity or opening or reading fails.
     */
    private fun openAssetsAdsInfo(): String {
        return try {
            activity?.assets?.open("ProvinceCity.json")?.run {
                val data = ByteArray(available());
                read(data);
                close();
                String(data)
            } ?: run {
                ""
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            ""
        }

    }

    /**
     * Each array element becomes a bean built from its id, name and "child" array, with "" as the
     * third argument. For example, [{"id":"1","name":"A","child":[{"id":"11","name":"B"}]}] gives
     * one bean with one Child("11", "", "B").
     */
    private fun formatListData(jsonStr: String): List<GPDepAdsBean> {
        return JSONArray(jsonStr).run {
            val list = arrayListOf<GPDepAdsBean>()
            for (i in 0 until this.length()) {
                val optJSONObject = optJSONObject(i)
                val arrayList = arrayListOf<GPDepAdsBean.Child>()
                optJSONObject.optJSONArray("child").apply {
                    for (j in 0 until length()) {
                        optJSONObject(j).apply {
                            arrayList.add(GPDepAdsBean.Child(optString("id"), "", optString("name")))
                        }
                    }

                }
                list.add(GPDepAdsBean(arrayList, optJSONObject.optString("id"), "", optJSONObject.optString("name")))
            }
            list
        }
    }

    companion object {
        /**
         * Because of the setter rule, currentItem must be assigned before currentItemChild, or the
         * child is dropped.
         */
        fun show(
            currentItem: GPDepAdsBean?,
            currentItemChild: GPDepAdsBean.Child?,
            filterListener: OnFilterListener
        ): GPFilterFragmentAddress {
            val f = GPFilterFragmentAddress()
            f.currentItem = currentItem
            f.currentItemChild = currentItemChild
            f.filterListener = filterListener
            return f
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.gp_fragment_filter_layout
    }
}
