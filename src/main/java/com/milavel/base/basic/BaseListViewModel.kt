/*
 * Exposes LiveData streams for a paged list. onRefreshing resets mPage to 1 and then calls
 * request(false), while onLoadMore calls request(true) without touching mPage, so any page advance
 * is left to request.
 */
package com.milavel.base.basic

import androidx.lifecycle.MutableLiveData

import com.milavel.base.bean.ErrorBean

abstract class BaseListViewModel<Model> : BaseViewModel() {

    val refreshData: MutableLiveData<List<Model>> = MutableLiveData()
    val moreData: MutableLiveData<List<Model>> = MutableLiveData()
    val noMoreData: MutableLiveData<ErrorBean> = MutableLiveData()
    val completeData: MutableLiveData<ErrorBean> = MutableLiveData()
    val searchCount: MutableLiveData<Int> = MutableLiveData()
    var mPage = 1

    /**
     * 刷新
     */
    fun onRefreshing() {
        mPage = 1
        request(false)
    }

    /**
     * 加载更多
     */
    fun onLoadMore() {
        request(true)
    }

    abstract fun request(isMore: Boolean)

}
