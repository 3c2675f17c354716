/*
 * Hosts the search screen: a text field above one container that shows either the history page
 * (index 0) or the results page (index 1). Typing, the search key and taps on history chips all go
 * through switch_, which records the query in history when asked and then shows the right page.
 * mIndex holds the page on screen, and the cancel button and back key read it to go from results
 * back to history before leaving the screen.
 */
package com.milavel.medicine.ui.search.activity

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.milavel.base.basic.BaseActivity
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.TDevice
import com.milavel.medicine.R
import com.milavel.medicine.ui.search.fragment.SearchRecordFragment
import com.milavel.medicine.ui.search.fragment.SearchResultFragment

class SearchActivity : BaseActivity(), View.OnClickListener {

    private var mRecordFragment: SearchRecordFragment? = null
    private var mListFragment: SearchResultFragment? = null

    /**
     * 0 while the history page is shown, 1 while results are shown.
     */
    private var mIndex: Int = 0

    override fun onClick(v: View?) {
        when (v?.id) {
            // From results this returns to the history page. From history it closes the screen.
            com.hyphenate.easeim.R.id.tv_cancel -> {
                if (mIndex == 1) {
                    switch_(0, "")
                } else finish()
            }

        }
    }

    override fun getContentView(): Int = R.layout.activity_search

    override fun initWidget() {
        super.initWidget()
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<EditText>(R.id.search_view).setOnEditorActionListener { _, actionId, event ->
            val query = findViewById<EditText>(R.id.search_view).text.toString().trim()
            // An empty or blank query is rejected and the event consumed, whatever the action.
            if (TextUtils.isEmpty(query)) {
                SimpleToast.show("请输入搜索的内容")
                return@setOnEditorActionListener true
            }

            // Either the keyboard's search action or a hardware Enter runs a saved search. Other
            // actions fall through unhandled.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                || event != null && event.keyCode == KeyEvent.KEYCODE_ENTER
            ) {
                search(query)
                return@setOnEditorActionListener true
            }
            false
        }
        findViewById<EditText>(R.id.search_view).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Each non-empty edit searches live with save=false, so typing "ab" queries "a" and
            // then "ab" without adding either to history. Clearing the field leaves the current
            // page as it is.
            override fun afterTextChanged(s: Editable?) {
                s ?: return
                if (s.isEmpty()) return
                search(s.toString(), false)
            }
        })
    }

    override fun initData() {
        super.initData()
        switch_(0, "")
    }

    /**
     * Switching back with an empty query saves nothing, because insert ignores empty text. Saving
     * also needs the history fragment to exist.
     */
    fun switch_(which: Int, query: String, save: Boolean = true) {
        mIndex = which
        if (save) mRecordFragment?.insert(query)

        when (which) {
            0 -> {
                if (mRecordFragment == null) {
                    mRecordFragment = SearchRecordFragment()
                }
                addFragment(com.milavel.base.R.id.fragment_container, mRecordFragment!!)
            }
            1 -> {
                // The results fragment is built once with the first query. Later queries reach the
                // same instance through setQuery.
                if (mListFragment == null) {
                    mListFragment = SearchResultFragment.newInstance(query)
                    addFragment(com.milavel.base.R.id.fragment_container, mListFragment!!)
                } else {
                    mListFragment?.setQuery(query)
                    addFragment(com.milavel.base.R.id.fragment_container, mListFragment!!)
                }
            }
        }
    }


    fun search(query: String, save: Boolean = true) {
        switch_(1, query, save)
        TDevice.hideSoftKeyboard(findViewById<EditText>(R.id.search_view))
    }

    override fun onBackPressed() {
        if (mIndex == 1) switch_(0, "")
        else super.onBackPressed()
    }

}
