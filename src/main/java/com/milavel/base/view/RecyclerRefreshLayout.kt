/*
 * Pull-to-refresh that also asks for more items when a RecyclerView child is scrolled down to its
 * end. One isLoading flag covers both paths, so while either is running the other is not started.
 * The owner hears both through a SuperRefreshLayoutListener and must call onComplete when the work
 * ends, or neither fires again.
 */
package com.milavel.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.milavel.base.basic.BaseRecyclerAdapter

/**
 * Pull to refresh, plus load-more when the RecyclerView inside is scrolled to its end.
 */
class RecyclerRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeRefreshLayout(context, attrs), SwipeRefreshLayout.OnRefreshListener {

    interface SuperRefreshLayoutListener {
        fun onRefreshing()
        fun onLoadMore()
    }

    private var listener: SuperRefreshLayoutListener? = null
    private var isLoading = false

    init {
        setOnRefreshListener(this)
    }

    fun setSuperRefreshLayoutListener(listener: SuperRefreshLayoutListener) {
        this.listener = listener
    }

    override fun onRefresh() {
        // A swipe during a load-more is dropped: the spinner is hidden at once and the listener is
        // not called.
        if (isLoading) {
            isRefreshing = false
            return
        }
        isLoading = true
        listener?.onRefreshing()
    }

    /**
     * onViewAdded sees direct children only, so a RecyclerView nested deeper never triggers
     * load-more.
     */
    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        (child as? RecyclerView)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // A list whose adapter shows "no more" has nothing left to load.
                if (dy > 0 && !isLoading && !isRefreshing && !recyclerView.canScrollVertically(1)
                    && (recyclerView.adapter as? BaseRecyclerAdapter<*>)?.state != BaseRecyclerAdapter.STATE_NO_MORE) {
                    // Set before the call, so later scroll events of the same fling at the end of
                    // the list do not ask again.
                    isLoading = true
                    listener?.onLoadMore()
                }
            }
        })
    }

    /** A refresh or load-more has ended. */
    fun onComplete() {
        isLoading = false
        isRefreshing = false
    }
}
