/*
 * Loads a paged, filterable drug list for one shop item. request posts a multipart form built from
 * the page number, id, user id, sort order and search text on the IO dispatcher, then publishes
 * the goods to refresh or load-more values. Changing the sort order or search text calls
 * onRefreshing, so setId should be called first.
 */
package com.milavel.medicine.ui.healthy.viewmodel

import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.base.config.AccountHelper
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.shop.bean.DrugBean
import okhttp3.MultipartBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HealthyExamShopDetailViewModel : BaseListViewModel<DrugBean>() {
    private var mOrderBy = ""
    private var mSearch = ""
    private var id = ""

    fun setId(id: String) {
        this.id = id
    }

    fun setOrderBy(orderby: String) {
        this.mOrderBy = orderby
        onRefreshing()
    }

    fun setSearch(search: String) {
        this.mSearch = search
        onRefreshing()
    }

    override fun request(isMore: Boolean) {
        val body = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("page", mPage.toString())
                .addFormDataPart("id", id)
                .addFormDataPart("uid", AccountHelper.getUserId())
                .addFormDataPart("orderBy", mOrderBy)
                .addFormDataPart("search", mSearch)
        onLaunch(0) {
            val response = withContext(Dispatchers.IO) { VRetrofit.service.healthyExamShopDetail(body.build()) }
            response.execute({
                // Load-more results go to moreData, while a refresh also publishes response.num as
                // the search count.
                if (isMore) {
                    moreData.value = response.data.goods_list
                } else {
                    refreshData.value = response.data.goods_list
                    searchCount.value = response.num
                }
                // A page shorter than 20 items counts as the last, e.g. 13 items; a full page of
                // 20 never sets noMoreData.
                if (response.data.goods_list.size < 20) {//判断是否还有更多
                    noMoreData.value = ErrorBean(0, 0)
                }
                // The page advances only on success, so a failed request retries the same page.
                mPage++
                completeData.value = ErrorBean(0, 0)
            }, {
                onFailure(response.msg, response.code, 0)
            })
        }
    }
}
