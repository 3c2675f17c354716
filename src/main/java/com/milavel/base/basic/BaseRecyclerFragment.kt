/*
 * Binds a BaseListViewModel to a pull-to-refresh recycler list. initWidget creates the view model
 * from providerVMClass, registers its observers and attaches the adapter, and initData then posts
 * the first refresh. Refresh and load-more gestures are forwarded to the view model, and its
 * LiveData results flow back: refreshData replaces the items and toggles the empty view, moreData
 * appends, and noMoreData and completeData update the footer and spinner. Errors with code 10036
 * lead either to a retry event or to login(). A single loading dialog is created lazily, reused,
 * and dismissed on destroy.
 */
package com.milavel.base.basic

import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.milavel.base.R
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.UserEvent
import com.milavel.base.config.AccountHelper
import com.milavel.base.view.RecyclerRefreshLayout
import com.milavel.base.view.SimplexToast

import kotlinx.android.synthetic.main.fragment_base_recycler.*

import org.greenrobot.eventbus.EventBus

abstract class BaseRecyclerFragment<VM : BaseListViewModel<Model>, Model> : BaseFragment(), RecyclerRefreshLayout.SuperRefreshLayoutListener, BaseRecyclerAdapter.OnItemClickListener {
    lateinit var mViewModel: VM
    protected var mAdapter: BaseRecyclerAdapter<Model>? = null
    protected var mTipDialog: QMUITipDialog? = null
    protected var showEmpView = true

    /**
     * True only once initVM has assigned mViewModel, which needs providerVMClass to return
     * non-null. The JvmName keeps this getter from clashing on the JVM with the isInitialized()
     * function below.
     */
    val isInitialized: Boolean
        @JvmName("getIsInitialized") get() = ::mViewModel.isInitialized

    fun isInitialized() = ::mViewModel.isInitialized

    override fun getLayoutId(): Int {
        return R.layout.fragment_base_recycler
    }

    private fun initVM() {
        val cls = providerVMClass()
        if (cls != null) {
            // A null class leaves mViewModel uninitialized, so every later use is guarded.
            mViewModel = ViewModelProviders.of(this).get(cls)
            // addObserver compiles here only because the view model is a lifecycle observer.
            // onDestroy removes it again.
            lifecycle.addObserver(mViewModel)
        }
    }

    override fun initWidget(root: View) {
        super.initWidget(root)
        initVM()
        startObserve()
        refreshLayout.setSuperRefreshLayoutListener(this)
        mAdapter = getAdapter()
        recyclerView.layoutManager = getLayoutManager()
        recyclerView.adapter = mAdapter
        mAdapter?.setOnItemClickListener(this)
        refreshLayout.setColorSchemeResources(
                R.color.swiperefresh_color1,
                R.color.swiperefresh_color2,
                R.color.swiperefresh_color3,
                R.color.swiperefresh_color4)
    }

    override fun initData() {
        super.initData()
        if (refreshLayout != null) {
            // post runs the first refresh on a later pass of the message queue, after the view is
            // attached, so the spinner can show. The inner safe call covers the view being gone by
            // then.
            refreshLayout.post {
                refreshLayout?.setRefreshing(true)

                if (::mViewModel.isInitialized)
                    mViewModel.onRefreshing()

            }
        }
    }

    val parentView: ViewGroup
        get() = refreshLayout

    val emptyView: QMUIEmptyView
        get() = error_layout

    protected fun getRecyclerView(): RecyclerView {
        return recyclerView
    }

    open fun setBgColor(color: Int) {
        refreshLayout.setBackgroundColor(color)
    }

    abstract fun getAdapter(): BaseRecyclerAdapter<Model>
    protected abstract fun providerVMClass(): Class<VM>?

    open fun getLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(mContext)

    override fun onItemClick(position: Int, itemId: Long) {
        // Maps the adapter's position callback to the typed overload. If the adapter or the item
        // at that position is null, the call is skipped.
        mAdapter?.getItem(position)?.let { onItemClick(it, position) }
    }

    abstract fun onItemClick(model: Model, position: Int)
    open fun startObserve() {
        if (::mViewModel.isInitialized) {
            // Only non-null error beans reach onError.
            mViewModel.mException.observe(this, { errorBean -> if (errorBean != null) onError(errorBean) })
            mViewModel.refreshData.observe(this, { models ->
                if (mAdapter == null) getAdapter()
                mAdapter?.resetItem(models)
                // Example: a refresh that returns an empty list leaves count at 0, so error_layout
                // shows the setErrorHint text. showEmpty(true) then sets its final visibility from
                // showEmpView.
                if (mAdapter?.count ?: 0 > 0) {
                    error_layout.hide()
                    refreshLayout.setVisibility(View.VISIBLE)
                    recyclerView.setVisibility(View.VISIBLE)
                    showEmpty(false)
                } else {
                    error_layout.show(setErrorHint(), null)
                    showEmpty(true)
                }
            })
            mViewModel.moreData.observe(this, { models -> mAdapter?.addAll(models) })
            mViewModel.noMoreData.observe(this, {
                // A no-more signal on an empty list is ignored, so the footer state is set only
                // when items exist.
                if (mAdapter != null && mAdapter!!.getCount() > 0) {
                    // state 1: no more data
                    mAdapter?.setState(1, true)
                }
            })
            // Any value posted to completeData, whatever its content, triggers
            // refreshLayout.onComplete().
            mViewModel.completeData.observe(this, { refreshLayout.onComplete() })
        }
    }

    open fun onError(error: ErrorBean) {
        // The loading dialog is always dismissed first. Only code 10036 gets further handling,
        // which branches on login state: logged-in users get a toast and a UserEvent(true) posted
        // on the default EventBus, and others get a toast and login().
        dismissProgressDialog()
        if (error.code == 10036) {
            if (AccountHelper.isLogin()) {
                SimplexToast.show("加载失败，请重新点击！")
                EventBus.getDefault().post(UserEvent(true))
            } else {
                SimplexToast.show("请登录")
                login()
            }
        }
    }

    abstract fun login()

    override fun onRefreshing() {
        // The footer state is set even when no view model exists. mViewModel.onRefreshing resets
        // the page to 1.
        mAdapter?.setState(5, true)
        if (::mViewModel.isInitialized)
            mViewModel.onRefreshing()
    }

    override fun onLoadMore() {
        // The view model is asked first and the footer state is set afterwards, the reverse of
        // onRefreshing. mPage is left unchanged.
        if (::mViewModel.isInitialized)
            mViewModel.onLoadMore()
        mAdapter?.setState(8, true)
    }

    open fun showEmpty(empty: Boolean) {
        // The empty view is visible only when showEmpView and empty are both true; otherwise it is
        // GONE.
        error_layout.setVisibility(if (showEmpView && empty) View.VISIBLE else View.GONE)
    }

    open fun setErrorHint(): String {
        return "暂无数据"
    }

    protected open fun showProgressDialog(hint: String) {
        // The dialog is built only once, so a later call with a different hint reuses it and keeps
        // the first text.
        if (mTipDialog == null) {
            mTipDialog = QMUITipDialog.Builder(context)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord(hint)
                    .create()
        }
        // show is skipped while the dialog is already showing, so repeated calls don't stack.
        if (mTipDialog != null && !mTipDialog!!.isShowing()) {
            mTipDialog?.show()
        }
    }

    protected fun showProgressDialog() {
        // This shares mTipDialog with the hinted overload, so whichever runs first fixes the
        // dialog's text.
        if (mTipDialog == null) {
            mTipDialog = QMUITipDialog.Builder(context)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("正在加载...")
                    .create()
        }
        if (mTipDialog != null && !mTipDialog!!.isShowing()) {
            mTipDialog?.show()
        }
    }

    protected fun setEnable() {
        // This turns pull-to-refresh off, and nothing in this class turns it back on.
        refreshLayout.setEnabled(false)
    }

    protected fun dismissProgressDialog() {
        if (mTipDialog != null) {
            mTipDialog!!.dismiss()
        }
    }

    protected val isShowing: Boolean
        protected get() = if (mTipDialog != null) {
            mTipDialog!!.isShowing
        } else false

    override fun onDestroy() {
        super.onDestroy()
        if (mTipDialog != null) {
            // The dialog is dismissed before its reference is cleared.
            mTipDialog!!.dismiss()
            mTipDialog = null
        }
        // This undoes the addObserver from initVM. It is guarded because mViewModel may never have
        // been set.
        if (::mViewModel.isInitialized)
            lifecycle.removeObserver(mViewModel)
    }

}
