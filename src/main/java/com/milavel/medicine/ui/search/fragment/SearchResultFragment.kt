package com.milavel.medicine.ui.search.fragment

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.milavel.base.basic.BaseFragment
import com.milavel.base.bean.DataInfo
import com.milavel.base.utils.argument
import com.milavel.medicine.R
import com.milavel.medicine.view.DoctorCircleView

/**
 * The results of the global search: a count line, the doctor the server matched (if any), and the
 * articles and videos found (a [SearchListFragment]). A new query goes to the same list.
 */
class SearchResultFragment : BaseFragment(), Callback {

    companion object {
        fun newInstance(query: String): SearchResultFragment {
            val f = SearchResultFragment()
            f.mQuery = query
            return f
        }
    }

    private var mQuery: String by argument("")
    private var mListFragment: SearchListFragment? = null

    override fun getLayoutId(): Int = R.layout.fragment_search_result

    override fun initWidget(root: View) {
        super.initWidget(root)
        val list = SearchListFragment.newInstance(mQuery, this)
        mListFragment = list
        childFragmentManager.beginTransaction().replace(R.id.result_container, list).commit()
    }

    fun setQuery(query: String) {
        mQuery = query
        mListFragment?.setQuery(query)
    }

    /** The doctor matching the query; null (no doctor matched) hides the doctor row. */
    override fun callback(info: DataInfo?) {
        val root = view ?: return
        root.findViewById<LinearLayout>(R.id.layout_doctor).visibility =
            if (info == null) View.GONE else View.VISIBLE
        if (info == null) return
        root.findViewById<DoctorCircleView>(R.id.iv_portrait).setData(info.pic, info.id)
        root.findViewById<TextView>(R.id.tv_name).text = info.username
        root.findViewById<TextView>(R.id.tv_hospital).text =
            listOf(info.hospital_name, info.department_name).filter { !it.isNullOrEmpty() }.joinToString(" ")
    }

    override fun callback(num: Int) {
        val root = view ?: return
        root.findViewById<TextView>(R.id.tv_count).apply {
            visibility = View.VISIBLE
            text = String.format("共找到%s条与“%s”相关的内容", num, mQuery)
        }
    }
}
