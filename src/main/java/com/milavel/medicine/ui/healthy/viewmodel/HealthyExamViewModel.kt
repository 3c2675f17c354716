/*
 * Builds a multipart form request for one page of DrugBean items and posts the result into the
 * list LiveData inherited from BaseListViewModel. setOrderBy stores the sort key and class id,
 * then calls onRefreshing. request reads both fields, so they must be set before a request for the
 * filter to apply.
 */
package com.milavel.medicine.ui.healthy.viewmodel

import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.shop.bean.DrugBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class HealthyExamViewModel : BaseListViewModel<DrugBean>() {

    /**
     * Empty until setOrderBy runs, and sent as the orderBy form field even when empty.
     */
    private var mOrderBy: String = ""
    private var mSearch = ""
    private var mClassId: String = ""

    fun setOrderBy(orderby: String, classId: String) {
        mOrderBy = orderby
        mClassId = classId
        onRefreshing()
    }

    override fun request(isMore: Boolean) {
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("page", mPage.toString())
            .addFormDataPart("orderBy", mOrderBy)
        // Each known home id maps to fixed form fields and is not sent itself; for example,
        // "home92" sends goodsTypeId 92 and sharehid 99, with no classId field.
        when (mClassId) {
            "home92" -> {
                builder.addFormDataPart("goodsTypeId", "92")
                builder.addFormDataPart("sharehid", "99")
            }
            "home94" -> {
                builder.addFormDataPart("goodsTypeId", "94")
            }
            "home8" -> {
                builder.addFormDataPart("flag", "1")
            }
            "home9" -> {
                builder.addFormDataPart("medical", "1")
            }
            else -> {
                builder.addFormDataPart("goodsTypeId", "50")
                // Any unmatched id is passed through unchanged as classId, alongside goodsTypeId
                // 50.
                builder.addFormDataPart("classId", mClassId)
            }
        }
        onLaunch(0) {
            val result = withContext(Dispatchers.IO) {
                VRetrofit.service.getShops(builder.build())
            }
            result.execute({
                if (isMore) moreData.value = result.data
                else {
                    refreshData.value = result.data
                    searchCount.value = result.num
                }
                // fewer than 20 items means this was the last page
                if (result.data.size < 20) noMoreData.value = ErrorBean(0, 0)
                // The page counter advances only on success, so a failed request asks for the same
                // page next time.
                mPage++
                completeData.value = ErrorBean(0, 0)
            }, {
                onFailure(result.msg, result.code, 0)
            })
        }

    }

}
