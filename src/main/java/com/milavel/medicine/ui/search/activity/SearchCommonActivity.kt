/*
 * Reads the SearchParam in initBundle, sets the hint and the typed query in initWidget, and runs
 * the first search in initData when a query came with it. Every search goes through search(),
 * which keeps one list fragment for the screen's lifetime. It reuses the cached or restored
 * fragment and builds a new one only when the container is empty. Doctor and goods lists are
 * created by class name and get the query through a public setQuery(String) found by reflection.
 */
package com.milavel.medicine.ui.search.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.TDevice
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.qa.fragment.QAListFragment
import com.milavel.medicine.ui.search.viewmodel.SearchCommonViewModel
import com.milavel.medicine.ui.subject.fragment.SubjectListFragment
import com.milavel.medicine.ui.video.fragment.VideoListFragment

/**
 * Search within one kind of content: questions, videos, articles, doctors or shop goods. The
 * "param" extra is a [SearchParam]; its query (a label tapped on a detail screen, or empty from a
 * search icon) is searched at once. The list fragment of the type shows the results and reports
 * its count line through [setCount].
 */
class SearchCommonActivity : BaseVMActivity<SearchCommonViewModel>() {

    private lateinit var mParam: SearchParam
    private var mFragment: Fragment? = null

    override fun providerVMClass(): Class<SearchCommonViewModel> = SearchCommonViewModel::class.java

    override fun getContentView(): Int = R.layout.activity_search_common

    override fun initBundle(bundle: Bundle?): Boolean {
        // mParam is set only when the extra is a SearchParam; otherwise false is returned and the
        // base initBundle is not called.
        mParam = bundle?.getSerializable("param") as? SearchParam ?: return false
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { finish() }
        val searchView = findViewById<EditText>(R.id.search_view)
        // This when covers every Type without an else, so a new type will not compile until it
        // gets a hint here and a branch in newFragment.
        searchView.hint = when (mParam.type) {
            Type.TYPE_QA -> "搜索问答"
            Type.TYPE_VIDEO -> "搜索视频"
            Type.TYPE_ARTICLE -> "搜索文章"
            Type.TYPE_DOCTOR -> "搜索医生"
            Type.TYPE_SHOP -> "搜索商品"
        }
        searchView.setText(mParam.query)
        searchView.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                || event != null && event.keyCode == KeyEvent.KEYCODE_ENTER
            ) {
                // Either the keyboard's search action or a hardware Enter triggers this; the text
                // is trimmed, so input of only spaces gives the toast and no search.
                val query = searchView.text.toString().trim()
                if (TextUtils.isEmpty(query)) {
                    SimpleToast.show("请输入搜索的内容")
                } else {
                    search(query)
                }
                // Returning true consumes the action; any other action falls through with false
                // for the default handling.
                return@setOnEditorActionListener true
            }
            false
        }
    }

    override fun initData() {
        super.initData()
        // An empty query, as from a search icon, leaves the list unbuilt until the user searches.
        if (!TextUtils.isEmpty(mParam.query)) search(mParam.query)
    }

    /**
     * Shows the results for [query]: the type's list fragment is made on the first search, and
     * later searches hand the new query to the same fragment.
     */
    fun search(query: String) {
        mParam.query = query
        // The old count line is cleared at once; the list fragment sets the new one through
        // setCount.
        setCount("")
        // After the activity is recreated, mFragment starts null while the system has already
        // restored the fragment into the container; finding it there avoids adding a second list
        // on top.
        val fragment = mFragment
            ?: supportFragmentManager.findFragmentById(com.milavel.base.R.id.fragment_container)
                ?.also { mFragment = it }
        if (fragment == null) {
            val created = newFragment(mParam.type, query)
            mFragment = created
            addFragment(com.milavel.base.R.id.fragment_container, created)
        } else {
            setQuery(fragment, query)
        }
        // The keyboard is hidden on every search, including the one that initData runs.
        TDevice.hideSoftKeyboard(findViewById<EditText>(R.id.search_view))
    }

    /** The count line above the results, e.g. 共找到12条与“感冒”相关的问答; empty hides it. */
    fun setCount(text: String) {
        findViewById<TextView>(R.id.tv_count).apply {
            this.text = text
            visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
        }
    }

    private fun newFragment(type: Type, query: String): Fragment = when (type) {
        Type.TYPE_QA -> QAListFragment.newInstance(query)
        Type.TYPE_VIDEO -> VideoListFragment.show(query)
        Type.TYPE_ARTICLE -> SubjectListFragment.show(query)
        // The doctor and goods lists belong to the doctor and shop screens; they are made by
        // name, like any fragment the system restores, and given the query through setQuery.
        Type.TYPE_DOCTOR -> byName(DOCTOR_SEARCH, query)
        Type.TYPE_SHOP -> byName(SHOP_SEARCH, query)
    }

    private fun byName(className: String, query: String): Fragment =
        supportFragmentManager.fragmentFactory.instantiate(classLoader, className).also {
            setQuery(it, query)
        }

    private fun setQuery(fragment: Fragment, query: String) {
        // Known list types are called directly. Any other fragment must declare a public
        // setQuery(String), because getMethod sees only public methods; otherwise a
        // NoSuchMethodException is thrown.
        when (fragment) {
            is QAListFragment -> fragment.setQuery(query)
            is VideoListFragment -> fragment.setQuery(query)
            is SubjectListFragment -> fragment.setQuery(query)
            else -> fragment.javaClass.getMethod("setQuery", String::class.java).invoke(fragment, query)
        }
    }

    companion object {
        /**
         * These names must match the fragment classes exactly; a rename breaks the search at run
         * time, not at compile time.
         */
        private const val DOCTOR_SEARCH = "com.milavel.medicine.ui.doctor.fragment.DoctorSearchFragment"
        private const val SHOP_SEARCH = "com.milavel.medicine.ui.shop.fragment.DrugListFragment"
    }
}
