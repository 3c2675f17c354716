/*
 * Loads paged drug listings from the shop goods endpoint, filtered by type id, search text, sort
 * order and class id. setId and setIdAndQuery only store values, while setQuery, setOrderBy and
 * setClassId also call onRefreshing so the list reloads under the new filter. Each request sends
 * all four filters plus the page as form fields, even when a filter is still empty.
 */
package com.milavel.medicine.ui.shop.viewmodel

import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ApiResponse
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.shop.bean.DrugBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class DrugViewModel : BaseListViewModel<DrugBean>() {

    private var mId: String = ""
    private var mQuery: String = ""
    private var mOrderBy: String = ""
    private var mClassId: String = ""

    fun setId(id: String) {
        mId = id
    }

    /**
     * Stores both values without starting a reload, so it fits setup before the first request.
     */
    fun setIdAndQuery(id: String, query: String) {
        mId = id
        mQuery = query
    }

    fun setQuery(query: String) {
        mQuery = query
        onRefreshing()
    }

    fun setOrderBy(orderby: String) {
        mOrderBy = orderby
        onRefreshing()
    }

    fun setClassId(classId: String) {
        mClassId = classId
        onRefreshing()
    }

    override fun request(isMore: Boolean) {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("page", "$mPage")
            .addFormDataPart("goodsTypeId", mId)
            .addFormDataPart("search", mQuery)
            .addFormDataPart("orderBy", mOrderBy)
            .addFormDataPart("classId", mClassId)

        onLaunch(0) {
            val response: ApiResponse<List<DrugBean>> = withContext(Dispatchers.IO) {
                VRetrofit.service.getShops(builder.build())
            }
            execute(response, {
                if (isMore)
                    moreData.value = response.data
                else {
                    refreshData.value = response.data
                    searchCount.value = response.num
                }
                // Fewer than 20 results means this is the last page; the page counter still
                // advances after every successful load, whether refresh or more.
                if (response.data.size < 20)
                    noMoreData.value = ErrorBean(0, 0)
                mPage++
                completeData.value = ErrorBean(0, 0)
            }) {
                onFailure(response.msg, response.code, 0)
            }
        }

    }

}
